/*
 * Holds an entity's texture, model and shadow radius, as RegistryBridge.getEntityVisual returns
 * them.
 */
package dev.alrabex.loaderapi;

public record EntityVisualInfo(
    String texture,
    String model,
    float shadowRadius
) {
}
