/*
 * Builds textured cubes and flat two-sided squares from one shared face routine. That routine
 * emits four white vertices with a fixed UV square, so each face shows the whole texture. The
 * three renderCube overloads narrow down to the last one: the first draws all six faces, the
 * second draws chosen faces with one light value, and the last takes both a face mask and a light
 * for each face. renderItemCube centres a unit cube on the current origin, and renderItemQuad
 * draws a square whose side is twice itemWidth. textureOrFallback swaps a null texture for
 * DEFAULT_TEXTURE.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.MLuaResourceLocations;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class MLuaRenderHelper {
    /**
     * Returned in place of a null texture by textureOrFallback.
     */
    private static final class_2960 DEFAULT_TEXTURE = MLuaResourceLocations.build("minecraft", "textures/block/stone.png");

    private MLuaRenderHelper() {
    }

    static class_2960 fallbackTexture() {
        return DEFAULT_TEXTURE;
    }

    static void renderCube(class_4587 poseStack,
                           class_4597 buffer,
                           class_2960 texture,
                           int light,
                           int overlay,
                           float size) {
        // Enables all six faces, and every face gets the same light.
        renderCube(poseStack, buffer, texture, light, overlay, size, true, true, true, true, true, true);
    }

    static void renderCube(class_4587 poseStack,
                           class_4597 buffer,
                           class_2960 texture,
                           int light,
                           int overlay,
                           float size,
                           boolean northFace,
                           boolean southFace,
                           boolean eastFace,
                           boolean westFace,
                           boolean topFace,
                           boolean bottomFace) {
        // Passes light as baseLight and as each per-face light, so every enabled face shares it.
        renderCube(poseStack, buffer, texture, light, overlay, size,
            northFace, southFace, eastFace, westFace, topFace, bottomFace,
            light, light, light, light, light, light);
    }

    /**
     * The cube spans 0 to size on each axis with one corner at the current origin, not centred, so
     * size 1 covers 0 to 1. Each enabled face is lit with its own per-face value. All faces go
     * through one consumer taken from the texture's layer.
     */
    static void renderCube(class_4587 poseStack,
                           class_4597 buffer,
                           class_2960 texture,
                           int baseLight,
                           int overlay,
                           float size,
                           boolean northFace,
                           boolean southFace,
                           boolean eastFace,
                           boolean westFace,
                           boolean topFace,
                           boolean bottomFace,
                           int northLight,
                           int southLight,
                           int eastLight,
                           int westLight,
                           int topLight,
                           int bottomLight) {
        class_4587.class_4665 pose = poseStack.method_23760();
        Matrix4f poseMatrix = pose.method_23761();
        Matrix3f normalMatrix = pose.method_23762();
        class_4588 consumer = buffer.getBuffer(class_1921.method_23578(texture));

        // With size 2, every corner coordinate is either 0 or 2.
        float minBounds = 0.0f;
        float maxBounds = size;

        // Each face below lists its corners so that (b - a) × (c - a) points along the given
        // normal. For this face, (1,0,0), (0,0,0), (0,1,0) gives (0,0,-1) at size 1.
        if (northFace) {
            face(consumer, poseMatrix, normalMatrix, northLight, overlay,
                    0.0F, 0.0F, -1.0F,
                    maxBounds, minBounds, minBounds,
                    minBounds, minBounds, minBounds,
                    minBounds, maxBounds, minBounds,
                    maxBounds, maxBounds, minBounds);
        }

        if (southFace) {
            face(consumer, poseMatrix, normalMatrix, southLight, overlay,
                    0.0F, 0.0F, 1.0F,
                    minBounds, minBounds, maxBounds,
                    maxBounds, minBounds, maxBounds,
                    maxBounds, maxBounds, maxBounds,
                    minBounds, maxBounds, maxBounds);
        }

        if (bottomFace) {
            face(consumer, poseMatrix, normalMatrix, bottomLight, overlay,
                    0.0F, -1.0F, 0.0F,
                    minBounds, minBounds, minBounds,
                    maxBounds, minBounds, minBounds,
                    maxBounds, minBounds, maxBounds,
                    minBounds, minBounds, maxBounds);
        }

        if (topFace) {
            face(consumer, poseMatrix, normalMatrix, topLight, overlay,
                    0.0F, 1.0F, 0.0F,
                    minBounds, maxBounds, maxBounds,
                    maxBounds, maxBounds, maxBounds,
                    maxBounds, maxBounds, minBounds,
                    minBounds, maxBounds, minBounds);
        }

        if (westFace) {
            face(consumer, poseMatrix, normalMatrix, westLight, overlay,
                    -1.0F, 0.0F, 0.0F,
                    minBounds, minBounds, minBounds,
                    minBounds, minBounds, maxBounds,
                    minBounds, maxBounds, maxBounds,
                    minBounds, maxBounds, minBounds);
        }

        if (eastFace) {
            face(consumer, poseMatrix, normalMatrix, eastLight, overlay,
                    1.0F, 0.0F, 0.0F,
                    maxBounds, minBounds, maxBounds,
                    maxBounds, minBounds, minBounds,
                    maxBounds, maxBounds, minBounds,
                    maxBounds, maxBounds, maxBounds);
        }
    }

    /**
     * Shifts by -0.5 on each axis before drawing a size-1 cube, so the cube spans -0.5 to 0.5
     * around the current origin. method_22903 and method_22909 bracket the shift, so the caller's
     * pose is unchanged afterwards.
     */
    static void renderItemCube(class_4587 poseStack, class_4597 buffer, class_2960 texture, int light, int overlay) {
        poseStack.method_22903();
        poseStack.method_22904(-0.5D, -0.5D, -0.5D);
        renderCube(poseStack, buffer, texture, light, overlay, 1.0F);
        poseStack.method_22909();
    }

    /**
     * itemWidth acts as a half-extent: the square spans -itemWidth to itemWidth in x and y at z 0,
     * so 0.5 gives a 1 by 1 square.
     */
    static void renderItemQuad(class_4587 poseStack,
                               class_4597 buffer,
                               class_2960 texture,
                               int light,
                               int overlay,
                               float itemWidth) {
        class_4587.class_4665 pose = poseStack.method_23760();
        Matrix4f poseMatrix = pose.method_23761();
        Matrix3f normalMatrix = pose.method_23762();
        class_4588 consumer = buffer.getBuffer(class_1921.method_23578(texture));
        float h = itemWidth;
        // Both faces below lie in the z = 0 plane. The back face mirrors the corner order and
        // flips the normal to -z, so the square shows from either side.
        float min = -h;

        // Front face
        face(consumer, poseMatrix, normalMatrix, light, overlay,
            0.0F, 0.0F, 1.0F,
            min, min, 0.0F,
            h, min, 0.0F,
            h, h, 0.0F,
            min, h, 0.0F);

        // Back face
        face(consumer, poseMatrix, normalMatrix, light, overlay,
            0.0F, 0.0F, -1.0F,
            h, min, 0.0F,
            min, min, 0.0F,
            min, h, 0.0F,
            h, h, 0.0F);
    }

    /**
     * Emits one quad as the four vertices a, b, c, d in the given order, mapped to UVs (0,0),
     * (1,0), (1,1), (0,1). The whole texture is therefore stretched over the face whatever its
     * size. Every vertex gets opaque white colour and the same light, overlay and normal. The
     * caller's corner order alone sets the winding.
     */
    private static void face(class_4588 consumer,
                             Matrix4f poseMatrix,
                             Matrix3f normalMatrix,
                             int light,
                             int overlay,
                             float nx,
                             float ny,
                             float nz,
                             float ax,
                             float ay,
                             float az,
                             float bx,
                             float by,
                             float bz,
                             float cx,
                             float cy,
                             float cz,
                             float dx,
                             float dy,
                             float dz) {
        consumer.method_22918(poseMatrix, ax, ay, az)
            .method_22915(1.0F, 1.0F, 1.0F, 1.0F)
            .method_22913(0.0F, 0.0F)
            .method_22922(overlay)
            .method_22916(light)
            .method_23763(normalMatrix, nx, ny, nz)
            .method_1344();
        consumer.method_22918(poseMatrix, bx, by, bz)
            .method_22915(1.0F, 1.0F, 1.0F, 1.0F)
            .method_22913(1.0F, 0.0F)
            .method_22922(overlay)
            .method_22916(light)
            .method_23763(normalMatrix, nx, ny, nz)
            .method_1344();
        consumer.method_22918(poseMatrix, cx, cy, cz)
            .method_22915(1.0F, 1.0F, 1.0F, 1.0F)
            .method_22913(1.0F, 1.0F)
            .method_22922(overlay)
            .method_22916(light)
            .method_23763(normalMatrix, nx, ny, nz)
            .method_1344();
        consumer.method_22918(poseMatrix, dx, dy, dz)
            .method_22915(1.0F, 1.0F, 1.0F, 1.0F)
            .method_22913(0.0F, 1.0F)
            .method_22922(overlay)
            .method_22916(light)
            .method_23763(normalMatrix, nx, ny, nz)
            .method_1344();
    }

    /**
     * Null maps to DEFAULT_TEXTURE, and any non-null texture is returned unchanged.
     */
    static class_2960 textureOrFallback(class_2960 texture) {
        return texture != null ? texture : fallbackTexture();
    }
}
