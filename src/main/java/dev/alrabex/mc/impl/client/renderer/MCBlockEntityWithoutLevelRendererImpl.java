/*
 * Adapts a class_756 to MCBlockEntityWithoutLevelRenderer. renderByItem receives its four object
 * arguments as Object and narrows each with a pattern match. The int light and overlay values pass
 * through untouched to method_3166 on the wrapped instance.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCBlockEntityWithoutLevelRenderer;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;

public class MCBlockEntityWithoutLevelRendererImpl implements MCBlockEntityWithoutLevelRenderer {

    private final class_756 inner;

    public MCBlockEntityWithoutLevelRendererImpl(class_756 inner) { this.inner = inner; }

    public static MCBlockEntityWithoutLevelRendererImpl fromReal(class_756 inner) {
        return inner == null ? null : new MCBlockEntityWithoutLevelRendererImpl(inner);
    }

    public class_756 inner() { return inner; }

    @Override
    public void renderByItem(Object itemStack, Object transform, Object poseStack,
                             Object bufferSource, int light, int overlay) {
        // All four checks must succeed before anything is drawn. One mismatched or null argument,
        // for example a poseStack that is not a class_4587, turns the whole call into a silent
        // no-op.
        if (itemStack instanceof class_1799 is
                && transform instanceof class_811 tdc
                && poseStack instanceof class_4587 ps
                && bufferSource instanceof class_4597 mbs) {
            inner.method_3166(is, tdc, ps, mbs, light, overlay);
        }
    }
}
