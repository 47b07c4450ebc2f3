/*
 * Exposes client settings: GUI scale, mouse sensitivity, render distance and untyped key mappings.
 */
package dev.alrabex.mcapi.client;

import java.util.Collection;

public interface MCOptions {
    int guiScale();
    double getMouseSensitivity();

    int getRenderDistance();

    Collection<Object> getKeyMappings();
}
