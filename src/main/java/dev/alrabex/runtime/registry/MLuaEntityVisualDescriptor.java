/*
 * Holds an entity's texture, model and shadow radius; a null or blank model or texture falls back
 * to zombie defaults.
 */
package dev.alrabex.runtime.registry;

public record MLuaEntityVisualDescriptor(String texture, String model, float shadowRadius) {
    public String normalizedModel() {
        return model == null || model.isBlank() ? "zombie" : model;
    }

    public String normalizedTexture() {
        return texture == null || texture.isBlank() ? "minecraft:textures/entity/zombie/zombie.png" : texture;
    }
}
