/*
 * Wraps class_1921 values for the MCRenderType API. It offers static factories that each build a
 * new wrapper around a class_1921 obtained from a class_1921 static method.
 * MCMultiBufferSourceImpl unwraps these wrappers again through inner().
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.client.renderer.MCRenderType;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_1921;

public class MCRenderTypeImpl implements MCRenderType {

    private final class_1921 inner;

    public MCRenderTypeImpl(class_1921 inner) { this.inner = inner; }

    public static MCRenderTypeImpl fromReal(class_1921 inner) {
        return inner == null ? null : new MCRenderTypeImpl(inner);
    }

    public class_1921 inner() { return inner; }

    /**
     * Each factory creates a new wrapper per call, so two results can wrap the same class_1921 yet
     * be different objects, and they are not equal by identity.
     */
    public static MCRenderType solid() {
        return new MCRenderTypeImpl(class_1921.method_23577());
    }

    public static MCRenderType cutout() {
        return new MCRenderTypeImpl(class_1921.method_23581());
    }

    public static MCRenderType cutoutMipped() {
        return new MCRenderTypeImpl(class_1921.method_23579());
    }

    public static MCRenderType translucent() {
        return new MCRenderTypeImpl(class_1921.method_23583());
    }

    /**
     * Only an MCResourceLocationImpl can supply the class_1921 texture argument. The boolean false
     * is passed unchanged to method_24294.
     */
    public static MCRenderType entityTranslucent(MCResourceLocation texture) {
        if (texture instanceof MCResourceLocationImpl impl) {
            return new MCRenderTypeImpl(class_1921.method_24294(impl.inner(), false));
        }
        // Any other location, including null, falls back to the same value that solid() wraps, so
        // the texture is ignored rather than rejected.
        return new MCRenderTypeImpl(class_1921.method_23577());
    }
}
