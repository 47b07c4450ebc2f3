/*
 * Adapts a class_927 with two unknown type parameters to MCMobRenderer. It differs from
 * MCEntityRendererImpl in requiring a class_1309 entity and in forwarding to method_4054, which
 * receives the same yaw, partialTick and light values.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCMobRenderer;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_927;

public class MCMobRendererImpl implements MCMobRenderer {

    private final class_927<?, ?> inner;

    public MCMobRendererImpl(class_927<?, ?> inner) { this.inner = inner; }

    public static MCMobRendererImpl fromReal(class_927<?, ?> inner) {
        return inner == null ? null : new MCMobRendererImpl(inner);
    }

    public class_927<?, ?> inner() { return inner; }

    /**
     * The cast fixes only the first type parameter so that the call compiles with a class_1309.
     * Because of erasure the cast performs no run-time check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void render(Object entity, float yaw, float partialTick,
                       Object poseStack, Object multiBufferSource, int light) {
        // A null or mismatched entity, pose stack or buffer source makes render return without
        // drawing.
        if (entity instanceof class_1309 e
                && poseStack instanceof class_4587 ps
                && multiBufferSource instanceof class_4597 mbs) {
            ((class_927<class_1309, ?>) inner).method_4054(e, yaw, partialTick, ps, mbs, light);
        }
    }
}
