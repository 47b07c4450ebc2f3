/*
 * Registers client entity renderers for every entity type in MLuaLoaderRegistry whose handle
 * currently yields a type. Each gets a MLuaScriptedEntityRenderer bound to its registry id, and
 * the shared projectile renderer is added afterwards if its type is available.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectile;
import dev.alrabex.minecraft.scripted.MLuaScriptedProjectileType;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1299;

public final class MLuaClientModels {
    private MLuaClientModels() {}

    public static void registerEntityRenderers() {
        Map<String, RegistryHandle<?>> registeredEntities = MLuaLoaderRegistry.getRegisteredHandles(RegistryKind.ENTITY);
        for (var entry : registeredEntities.entrySet()) {
            RegistryHandle<?> handle = entry.getValue();
            @SuppressWarnings("rawtypes")
            class_1299<?> entityType = (class_1299) handle.get();
            // Handles that yield null are skipped, so those types get no renderer from this call.
            if (entityType == null) {
                continue;
            }
            String typeId = entry.getKey();
            // The registry key is captured so each renderer knows which scripted type it draws.
            EntityRendererRegistry.register(entityType, ctx -> new MLuaScriptedEntityRenderer(ctx, typeId));
        }

        // Register the shared projectile renderer
        class_1299<MLuaScriptedProjectile> projType =
            MLuaScriptedProjectileType.get();
        if (projType != null) {
            EntityRendererRegistry.register(projType, MLuaProjectileRenderer::new);
        }
    }
}
