/*
 * Holds a class_4608 behind MCOverlayTexture and exposes it again only through inner(). fromReal
 * maps null to null.
 */
package dev.alrabex.mc.impl.client.renderer;

import dev.alrabex.mcapi.client.renderer.MCOverlayTexture;

import net.minecraft.class_4608;

public class MCOverlayTextureImpl implements MCOverlayTexture {

    private final class_4608 inner;

    public MCOverlayTextureImpl(class_4608 inner) { this.inner = inner; }

    public static MCOverlayTextureImpl fromReal(class_4608 inner) {
        return inner == null ? null : new MCOverlayTextureImpl(inner);
    }

    public class_4608 inner() { return inner; }
}
