/*
 * Marker interface with no methods, used as the element type of a screen's widget list.
 */
package dev.alrabex.mcapi.client.gui;

public interface MCRenderable {
}
