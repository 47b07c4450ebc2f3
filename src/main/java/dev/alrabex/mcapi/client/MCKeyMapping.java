/*
 * Describes a key binding by name, category and key code, with its pressed state and click
 * consumption.
 */
package dev.alrabex.mcapi.client;

public interface MCKeyMapping {
    String getName();

    String getCategory();

    boolean isDown();

    boolean consumeClick();

    int getKeyCode();
}
