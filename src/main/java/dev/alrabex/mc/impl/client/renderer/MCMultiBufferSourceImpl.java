/*
 * Adapts a class_4597 to MCMultiBufferSource. getBuffer accepts either a raw class_1921 or an API
 * render-type token and resolves it to a class_1921 before asking the wrapped source for a buffer.
 * The buffer is returned as Object.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCMultiBufferSource;
import dev.alrabex.mcapi.client.renderer.MCRenderType;

import net.minecraft.class_1921;
import net.minecraft.class_4597;

public class MCMultiBufferSourceImpl implements MCMultiBufferSource {

    private final class_4597 inner;

    public MCMultiBufferSourceImpl(class_4597 inner) { this.inner = inner; }

    public static MCMultiBufferSourceImpl fromReal(class_4597 inner) {
        return inner == null ? null : new MCMultiBufferSourceImpl(inner);
    }

    public class_4597 inner() { return inner; }

    @Override
    public Object getBuffer(Object renderType) {
        // A raw class_1921 is passed through directly, which lets game-side callers skip wrapping
        // it.
        if (renderType instanceof class_1921 rt) {
            return inner.getBuffer(rt);
        }
        // This check must come before the general MCRenderType test, because MCRenderTypeImpl is
        // itself an MCRenderType and would otherwise get the fallback instead of its own type.
        if (renderType instanceof MCRenderTypeImpl wrapper) {
            return inner.getBuffer(wrapper.inner());
        }
        // Any other MCRenderType token is served with the solid render type
        if (renderType instanceof MCRenderType) {
            return inner.getBuffer(class_1921.method_23577()); // default fallback
        }
        // Null or an unrelated object yields null rather than a buffer.
        return null;
    }
}
