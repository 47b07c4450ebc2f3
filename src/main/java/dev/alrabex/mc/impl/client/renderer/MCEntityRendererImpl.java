/*
 * Adapts a class_897 of unknown entity type to MCEntityRenderer. render type-checks the entity,
 * pose stack and buffer source, then forwards them together with yaw, partialTick and light to
 * method_3936.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCEntityRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;

public class MCEntityRendererImpl implements MCEntityRenderer {

    private final class_897<?> inner;

    public MCEntityRendererImpl(class_897<?> inner) { this.inner = inner; }

    public static MCEntityRendererImpl fromReal(class_897<?> inner) {
        return inner == null ? null : new MCEntityRendererImpl(inner);
    }

    public class_897<?> inner() { return inner; }

    /**
     * The wildcard field cannot accept a class_1297 argument, so it is cast to
     * class_897<class_1297>. Because of erasure this cast checks nothing at run time.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void render(Object entity, float yaw, float partialTick,
                       Object poseStack, Object multiBufferSource, int light) {
        // Any argument that is null or of the wrong type skips rendering without signalling.
        if (entity instanceof class_1297 e
                && poseStack instanceof class_4587 ps
                && multiBufferSource instanceof class_4597 mbs) {
            ((class_897<class_1297>) inner).method_3936(e, yaw, partialTick, ps, mbs, light);
        }
    }
}
