/*
 * Adapts a class_761 to MCLevelRenderer. renderLevel takes five of its arguments as Object, so
 * that the interface does not depend on game classes or on JOML, and narrows them here. The
 * primitive partialTick, nanoTime and renderBlockOutline values go to method_22710 as they are.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCLevelRenderer;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;

public class MCLevelRendererImpl implements MCLevelRenderer {

    private final class_761 inner;

    public MCLevelRendererImpl(class_761 inner) { this.inner = inner; }

    public static MCLevelRendererImpl fromReal(class_761 inner) {
        return inner == null ? null : new MCLevelRendererImpl(inner);
    }

    public class_761 inner() { return inner; }

    @Override
    public void renderLevel(Object poseStack, float partialTick, long nanoTime,
                            boolean renderBlockOutline, Object camera,
                            Object gameRenderer, Object lightTexture, Object projectionMatrix) {
        // The projection matrix must be a JOML Matrix4f. Every one of the five pattern checks has
        // to pass, and a single failure skips the whole level render with no error.
        if (poseStack instanceof class_4587 ps
                && camera instanceof class_4184 c
                && gameRenderer instanceof class_757 gr
                && lightTexture instanceof class_765 lt
                && projectionMatrix instanceof Matrix4f pm) {
            inner.method_22710(ps, partialTick, nanoTime, renderBlockOutline, c, gr, lt, pm);
        }
    }
}
