/*
 * Adapts a class_630 to MCModelPart. render takes loosely typed Object arguments so that callers
 * of the interface need no class_4587 or class_4588 imports, and casts them back before forwarding
 * to method_22699.
 */
package dev.alrabex.mc.impl.client.model;

import dev.alrabex.mcapi.client.model.MCModelPart;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

public class MCModelPartImpl implements MCModelPart {

    private final class_630 inner;

    public MCModelPartImpl(class_630 inner) { this.inner = inner; }

    public static MCModelPartImpl fromReal(class_630 inner) {
        return inner == null ? null : new MCModelPartImpl(inner);
    }

    public class_630 inner() { return inner; }

    @Override
    public void render(Object poseStack, Object vertexConsumer, int light, int overlay,
                       float r, float g, float b, float a) {
        // If either object has the wrong type, including null, the call does nothing and reports
        // no error. Colour and light values are forwarded unchanged.
        if (poseStack instanceof class_4587 ps && vertexConsumer instanceof class_4588 vc) {
            inner.method_22699(ps, vc, light, overlay, r, g, b, a);
        }
    }
}
