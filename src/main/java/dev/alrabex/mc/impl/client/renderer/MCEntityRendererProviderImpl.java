/*
 * Adapts a class_5617 to MCEntityRendererProvider. create checks that the supplied object is a
 * class_5617.class_5618 context, asks the wrapped factory for a class_897, and wraps that in
 * MCEntityRendererImpl, so each call can yield a new renderer wrapper.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCEntityRenderer;
import dev.alrabex.mcapi.client.renderer.MCEntityRendererProvider;

import net.minecraft.class_5617;
import net.minecraft.class_897;

public class MCEntityRendererProviderImpl implements MCEntityRendererProvider {

    private final class_5617<?> inner;

    public MCEntityRendererProviderImpl(class_5617<?> inner) { this.inner = inner; }

    public static MCEntityRendererProviderImpl fromReal(class_5617<?> inner) {
        return inner == null ? null : new MCEntityRendererProviderImpl(inner);
    }

    public class_5617<?> inner() { return inner; }

    @Override
    public MCEntityRenderer create(Object entityRendererManager) {
        // Anything other than a class_5617.class_5618, including null, returns null without
        // calling the factory. A null renderer from the factory is also turned into null by
        // fromReal.
        if (entityRendererManager instanceof class_5617.class_5618 context) {
            class_897<?> renderer = inner.create(context);
            return MCEntityRendererImpl.fromReal(renderer);
        }
        return null;
    }
}
