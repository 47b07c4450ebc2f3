/*
 * Supplies a pack source that offers one generated asset pack under PACK_ID to the client's pack
 * repository, and only while MLuaGeneratedAssetPack reports content. registerResourcePack
 * generates that content and then appends the shared REPOSITORY_SOURCE to the repository's sources
 * through an accessor. withRepositorySource appends the same instance to an array of sources
 * unless it is already there.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.mixin.Service.PackRepositoryAccessor;

import java.util.Arrays;

import net.minecraft.class_2561;
import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

public final class MLuaPackFinder {
    public static final String PACK_ID = "mlua_generated_assets";

    /**
     * A single shared instance, so withRepositorySource can detect it by identity. It emits
     * nothing while there is no generated content, so no empty pack is offered.
     */
    private static final class_3285 REPOSITORY_SOURCE = consumer -> {
        if (!MLuaGeneratedAssetPack.hasGeneratedContent()) {
            return;
        }
        class_3288 profile = class_3288.method_45275(
            PACK_ID,
            class_2561.method_43470("MLua Generated Assets"),
            true,
            ignored -> MLuaGeneratedAssetPack.createPack(),
            class_3264.field_14188,
            class_3288.class_3289.field_14280,
            class_5352.field_25348
        );
        if (profile != null) {
            consumer.accept(profile);
        }
    };

    private MLuaPackFinder() {
    }

    /**
     * Generates the pack and adds the source to the client's pack repository. Errors are logged at
     * debug level and swallowed, so registration continues.
     */
    public static void registerResourcePack() {
        try {
            MLuaGeneratedAssetPack.generate();
            ((PackRepositoryAccessor) MLuaMinecraftClient.instance().method_1520()).mlua$getSources().add(REPOSITORY_SOURCE);
        } catch (Throwable throwable) {
            MLuaLogger.LOGGER.debug("[MLua] Could not generate Fabric resource pack", throwable);
        }
    }

    public static class_3285 repositorySource() {
        return REPOSITORY_SOURCE;
    }

    /**
     * Returns the very same array when REPOSITORY_SOURCE is already present, so repeated calls add
     * no duplicates. Otherwise it returns a copy one element longer with the source last, so 3
     * sources become 4. Null or empty input gives a one-element array.
     */
    public static class_3285[] withRepositorySource(class_3285[] sources) {
        if (sources == null || sources.length == 0) {
            return new class_3285[]{REPOSITORY_SOURCE};
        }
        for (class_3285 source : sources) {
            if (source == REPOSITORY_SOURCE) {
                return sources;
            }
        }
        class_3285[] updated = Arrays.copyOf(sources, sources.length + 1);
        updated[sources.length] = REPOSITORY_SOURCE;
        return updated;
    }
}
