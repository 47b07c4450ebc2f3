/*
 * Renders a scripted mob with a class_572 model whose layer, texture and shadow radius come from
 * the visual descriptor registered under the given key, read once when the renderer is built. If
 * no descriptor is registered, each value falls back on its own: the "zombie" model name, the
 * zombie texture path and a 0.5 shadow.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.runtime.registry.MLuaEntityVisualDescriptor;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;

import java.util.Locale;

import net.minecraft.class_1308;
import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_927;

public final class MLuaScriptedEntityRenderer extends class_927<class_1308, class_572<class_1308>> {
    private final class_2960 texture;

    public MLuaScriptedEntityRenderer(class_5617.class_5618 context, String registryKey) {
        // The super call must run before any field is set, so its arguments come from static
        // helpers, and each helper looks the descriptor up separately.
        super(context, new class_572<>(context.method_32167(resolveModelLayer(registryKey))), shadowRadius(registryKey));
        this.texture = resolveTexture(registryKey);
    }

    @Override
    public class_2960 method_3931(class_1308 entity) {
        // Every entity drawn by this renderer gets the texture resolved in the constructor; the
        // registry is not read again here.
        return this.texture;
    }

    private static class_5601 resolveModelLayer(String registryKey) {
        MLuaEntityVisualDescriptor visuals = MLuaLoaderRegistry.getEntityVisual(registryKey);
        String model = visuals != null ? visuals.normalizedModel() : "zombie";
        // Trimming and lower-casing let " Skeleton " match. skeleton, player, player_slim and the
        // two armor names get their own layers, while spider, creeper, villager and any unknown
        // name all get field_27638.
        return switch (model.trim().toLowerCase(Locale.ROOT)) {
            case "skeleton" -> class_5602.field_27599;
            case "spider" -> class_5602.field_27638;
            case "creeper" -> class_5602.field_27638;
            case "villager" -> class_5602.field_27638;
            case "player" -> class_5602.field_27577;
            case "player_slim" -> class_5602.field_27581;
            case "zombie_outer_armor" -> class_5602.field_27643;
            case "zombie_inner_armor" -> class_5602.field_27642;
            default -> class_5602.field_27638;
        };
    }

    private static class_2960 resolveTexture(String registryKey) {
        MLuaEntityVisualDescriptor visuals = MLuaLoaderRegistry.getEntityVisual(registryKey);
        String texture = visuals != null ? visuals.normalizedTexture() : "minecraft:textures/entity/zombie/zombie.png";
        return MLuaResourceLocations.parse(texture);
    }

    private static float shadowRadius(String registryKey) {
        MLuaEntityVisualDescriptor visuals = MLuaLoaderRegistry.getEntityVisual(registryKey);
        return visuals != null ? visuals.shadowRadius() : 0.5F;
    }
}
