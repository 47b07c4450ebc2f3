/*
 * Draws a block entity as one textured cube, taking its texture from the block's registered
 * descriptor. The texture comes from the descriptor's shared entry, then its first face entry,
 * then the block it copies, and falls back to a default when none resolves to a present resource.
 * Each face then gets its own visibility and light from its neighbouring position, and
 * MLuaRenderHelper.renderCube draws them inside a pushed pose.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.runtime.registry.MLuaAssetResolver;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;
import dev.alrabex.runtime.registry.MLuaTextureDescriptor;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_7923;
import net.minecraft.class_827;

public final class MLuaVisualBlockEntityRenderer<T extends class_2586> implements class_827<T> {
    @Override
    public void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 buffer, int light, int overlay) {
        class_2680 state = blockEntity.method_11010();
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        // A block with no registry id is not drawn, and the pose stack is left untouched.
        if (blockId == null) {
            return;
        }
        String namespace = MLuaResourceLocations.namespace(blockId);
        String path = MLuaResourceLocations.path(blockId);
        MLuaTextureDescriptor texture = MLuaLoaderRegistry.getBlockTexture(namespace, path);
        String sharedTexture = texture.all();
        if (sharedTexture == null) {
            // With no "all" entry, the first value in the faces map's iteration order is used for
            // every side.
            sharedTexture = texture.faces().values().stream().findFirst().orElse(null);
        }
        // Starting from the fallback means a reference whose resource is missing still draws
        // something.
        class_2960 renderTexture = MLuaRenderHelper.fallbackTexture();
        if (sharedTexture == null) {
            // The copy id is tried only when the descriptor names no texture, so an explicit
            // texture always takes priority over a copy.
            String copyId = MLuaLoaderRegistry.getBlockCopy(namespace, path);
            if (copyId != null && !copyId.isBlank()) {
                class_2960 copyTexture = MLuaAssetResolver.resolveTextureFile(namespace, copyId, "block");
                if (MLuaMinecraftClient.instance().method_1478().method_14486(copyTexture).isPresent()) {
                    renderTexture = copyTexture;
                }
            }
        }
        if (sharedTexture != null) {
            class_2960 explicitTexture = MLuaAssetResolver.resolveTextureFile(namespace, sharedTexture, "block");
            if (MLuaMinecraftClient.instance().method_1478().method_14486(explicitTexture).isPresent()) {
                renderTexture = explicitTexture;
            }
        }
        // This push pairs with the pop after renderCube, so pose changes stay local to this block.
        poseStack.method_22903();
        poseStack.method_22904(0.0, 0.0, 0.0);
        class_1937 level = blockEntity.method_10997();
        class_2338 pos = blockEntity.method_11016();
        // Each face is sampled separately, so a side against a covering neighbour is skipped and
        // each visible side is lit by the space in front of it.
        boolean renderNorth = shouldRenderFace(level, pos, class_2350.field_11043);
        boolean renderSouth = shouldRenderFace(level, pos, class_2350.field_11035);
        boolean renderEast = shouldRenderFace(level, pos, class_2350.field_11034);
        boolean renderWest = shouldRenderFace(level, pos, class_2350.field_11039);
        boolean renderUp = shouldRenderFace(level, pos, class_2350.field_11036);
        boolean renderDown = shouldRenderFace(level, pos, class_2350.field_11033);
        int northLight = faceLight(level, pos, class_2350.field_11043, light);
        int southLight = faceLight(level, pos, class_2350.field_11035, light);
        int eastLight = faceLight(level, pos, class_2350.field_11034, light);
        int westLight = faceLight(level, pos, class_2350.field_11039, light);
        int upLight = faceLight(level, pos, class_2350.field_11036, light);
        int downLight = faceLight(level, pos, class_2350.field_11033, light);
        MLuaRenderHelper.renderCube(
                poseStack,
                buffer,
                renderTexture,
                light,
                overlay,
                1.0F,
                renderNorth,
                renderSouth,
                renderEast,
                renderWest,
                renderUp,
                renderDown,
                northLight,
                southLight,
                eastLight,
                westLight,
                upLight,
                downLight
        );
        poseStack.method_22909();
    }

    private static boolean shouldRenderFace(class_1937 level, class_2338 pos, class_2350 direction) {
        // With no level there is no neighbour to test, so every face is drawn.
        if (level == null) {
            return true;
        }
        class_2338 neighborPos = pos.method_10093(direction);
        class_2680 neighbor = level.method_8320(neighborPos);
        // A face is drawn when the neighbour is air, or when the neighbour's side facing back
        // toward this block (from method_10153) fails the method_26206 check.
        return neighbor.method_26215() || !neighbor.method_26206(level, neighborPos, direction.method_10153());
    }

    private static int faceLight(class_1937 level, class_2338 pos, class_2350 direction, int fallback) {
        if (level == null) {
            // With no level, that face reuses the light passed into the render call.
            return fallback;
        }
        return class_761.method_23794(level, pos.method_10093(direction));
    }
}
