/*
 * Declares the client-side hooks a loader supplies: overlays with callbacks, key bindings, model
 * layers for block entity types, and input handlers.
 */
package dev.alrabex.loaderapi;

import java.util.function.Consumer;

public interface ClientBridge {
    void registerOverlay(String id, Consumer<Object> callback);
    void registerKeyBinding(Object binding);
    void registerModelLayer(Object layer, Object blockEntityType);
    void registerInputHandlers();
}
