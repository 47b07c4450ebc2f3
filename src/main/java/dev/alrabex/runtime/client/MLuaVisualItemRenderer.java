/*
 * Draws registry-defined items with MLuaRenderHelper. A stack whose item is a class_1747 becomes a
 * cube textured from the block descriptor, and any other item becomes a flat quad textured from
 * the item descriptor. One shared instance is built lazily from the client's block entity
 * dispatcher and entity model set. Each render resolves the texture, picks a light value, applies
 * an optional held-item offset from MLuaCameraController and then a per-context pose, all inside
 * one push/pop pair.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.client.MLuaCameraController;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.runtime.registry.MLuaAssetResolver;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;
import dev.alrabex.runtime.registry.MLuaTextureDescriptor;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5599;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_824;

public final class MLuaVisualItemRenderer extends class_756 {
    private static MLuaVisualItemRenderer INSTANCE;

    public static MLuaVisualItemRenderer instance() {
        // The instance is created once and reused, so later calls keep the dispatcher and model
        // set fetched on that first call.
        if (INSTANCE == null) {
            class_310 mc = MLuaMinecraftClient.instance();
            class_824 dispatcher = mc.method_31975();
            class_5599 models = mc.method_31974();
            INSTANCE = new MLuaVisualItemRenderer(dispatcher, models);
        }
        return INSTANCE;
    }

    private MLuaVisualItemRenderer(class_824 blockEntityRenderDispatcher, class_5599 entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void method_3166(class_1799 stack, class_811 displayContext, class_4587 poseStack, class_4597 buffer, int light, int overlay) {
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        // Items with no registry id draw nothing, and returning before the push keeps the pose
        // stack balanced.
        if (itemId == null) {
            return;
        }
        class_2960 texture = resolveTexture(stack, itemId);
        // In the field_4317, field_4318 and field_4319 contexts the given light is replaced by
        // 0xF000F0, which puts 240 in both 16-bit halves of the packed value, so those views are
        // drawn at full brightness.
        int renderLight = displayContext == class_811.field_4317
                || displayContext == class_811.field_4318
                || displayContext == class_811.field_4319 ? 0xF000F0 : light;
        poseStack.method_22903();
        // The held-item offset is applied before the context transforms, so it moves and turns the
        // item in the outer frame.
        applyViewmodelOffset(poseStack, displayContext);

        if (stack.method_7909() instanceof class_1747) {
            if (displayContext == class_811.field_4317
                    || displayContext == class_811.field_4318
                    || displayContext == class_811.field_4319) {
                // The cube is shifted half a unit on each axis, tilted 30 degrees, turned 225
                // degrees and scaled to 0.625, so a unit cube ends up 0.625 wide.
                poseStack.method_22904(0.5, 0.5, 0.5);
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(30.0F));
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(225.0F));
                poseStack.method_22905(0.625F, 0.625F, 0.625F);
            } else if (displayContext == class_811.field_4323
                    || displayContext == class_811.field_4320) {
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(20.0F));
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(45.0F));
                poseStack.method_22905(0.65F, 0.65F, 0.65F);
            } else if (displayContext == class_811.field_4321
                    || displayContext == class_811.field_4322) {
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(10.0F));
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(45.0F));
                poseStack.method_22905(0.7F, 0.7F, 0.7F);
            } else {
                // Any other context gets only the 0.7 scale, with no rotation.
                poseStack.method_22905(0.7F, 0.7F, 0.7F);
            }
            MLuaRenderHelper.renderItemCube(poseStack, buffer, texture, renderLight, overlay);
        } else {
            if (displayContext == class_811.field_4317
                    || displayContext == class_811.field_4318
                    || displayContext == class_811.field_4319) {
                // The quad is shifted half a unit and scaled by 0.85. renderItemQuad receives 0.45
                // here and 0.42 in every other context.
                poseStack.method_22904(0.5, 0.5, 0.5);
                poseStack.method_22905(0.85F, 0.85F, 0.85F);
                MLuaRenderHelper.renderItemQuad(poseStack, buffer, texture, renderLight, overlay, 0.45F);
            } else {
                // The other contexts turn the quad 180 degrees, then tilt it 35, before the 0.7
                // scale.
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
                poseStack.method_22907(class_7833.field_40714.rotationDegrees(35.0F));
                poseStack.method_22905(0.7F, 0.7F, 0.7F);
                MLuaRenderHelper.renderItemQuad(poseStack, buffer, texture, renderLight, overlay, 0.42F);
            }
        }

        poseStack.method_22909();
    }

    private void applyViewmodelOffset(class_4587 poseStack, class_811 context) {
        MLuaCFrame offset;
        // field_4321 and field_4323 read the left offset, and field_4322 and field_4320 read the
        // main one. Every other context gets no offset, and a null offset also leaves the pose
        // unchanged.
        boolean leftHand = (context == class_811.field_4321 || context == class_811.field_4323);
        if (leftHand) {
            offset = MLuaCameraController.getHeldItemLeftOffset();
        } else if (context == class_811.field_4322 || context == class_811.field_4320) {
            offset = MLuaCameraController.getHeldItemOffset();
        } else {
            return;
        }
        if (offset == null) {
            return;
        }
        poseStack.method_22904(offset.x(), offset.y(), offset.z());
        // The angles go to rotation rather than rotationDegrees, so they are taken as radians, and
        // they are applied in index order 0, 1, 2. A zero angle is skipped because it would only
        // add an identity rotation.
        double[] euler = offset.toEulerAnglesXYZ();
        if (euler[0] != 0) {
            poseStack.method_22907(class_7833.field_40714.rotation((float) euler[0]));
        }
        if (euler[1] != 0) {
            poseStack.method_22907(class_7833.field_40716.rotation((float) euler[1]));
        }
        if (euler[2] != 0) {
            poseStack.method_22907(class_7833.field_40718.rotation((float) euler[2]));
        }
    }

    private class_2960 resolveTexture(class_1799 stack, class_2960 itemId) {
        String namespace = MLuaResourceLocations.namespace(itemId);
        String path = MLuaResourceLocations.path(itemId);
        MLuaTextureDescriptor descriptor;
        if (stack.method_7909() instanceof class_1747) {
            descriptor = MLuaLoaderRegistry.getBlockTexture(namespace, path);
            // An empty descriptor defers to the copied id, and that resolved location is returned
            // without the presence check that explicit references get below.
            if (descriptor.isEmpty()) {
                String copyId = MLuaLoaderRegistry.getBlockCopy(namespace, path);
                if (copyId != null && !copyId.isBlank()) {
                    return MLuaAssetResolver.resolveTextureFile(namespace, copyId, "block");
                }
            }
        } else {
            descriptor = MLuaLoaderRegistry.getItemTexture(namespace, path);
            if (descriptor.isEmpty()) {
                String copyId = MLuaLoaderRegistry.getItemCopy(namespace, path);
                if (copyId != null && !copyId.isBlank()) {
                    return MLuaAssetResolver.resolveTextureFile(namespace, copyId, "item");
                }
            }
        }
        // The shared "all" reference is used first, then the first face value, and the fallback
        // texture if neither exists.
        String textureRef = descriptor.all();
        if (textureRef == null) {
            textureRef = descriptor.faces().values().stream().findFirst().orElse(null);
        }
        if (textureRef == null) {
            return MLuaRenderHelper.fallbackTexture();
        }
        class_2960 resolved = MLuaAssetResolver.resolveTextureFile(namespace, textureRef,
                stack.method_7909() instanceof class_1747 ? "block" : "item");
        // An explicit reference whose resolved resource is not found also falls back, for example
        // a descriptor naming a texture file the client's lookup cannot find.
        return MLuaMinecraftClient.instance().method_1478().method_14486(resolved).isPresent()
                ? resolved
                : MLuaRenderHelper.fallbackTexture();
    }
}
