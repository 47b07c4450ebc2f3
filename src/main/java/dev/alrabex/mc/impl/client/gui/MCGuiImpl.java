/*
 * Wraps a class_329 for MCGui. render forwards only when given an MCGuiGraphicsImpl, which it
 * unwraps to the underlying class_332. clear has no effect, and getTitle builds a new text from an
 * empty string on each call rather than reading the wrapped object.
 */
package dev.alrabex.mc.impl.client.gui;

import dev.alrabex.mcapi.client.gui.MCGui;
import dev.alrabex.mcapi.client.gui.MCGuiGraphics;

import net.minecraft.class_2561;
import net.minecraft.class_329;

/**
 * MCGui 的具体实现
 */
public class MCGuiImpl implements MCGui {
    private final class_329 inner;

    public MCGuiImpl(class_329 inner) {
        this.inner = inner;
    }

    public static MCGuiImpl fromReal(class_329 inner) {
        return inner == null ? null : new MCGuiImpl(inner);
    }

    public class_329 inner() { return inner; }

    @Override
    public void render(MCGuiGraphics graphics, float partialTick) {
        // Any other MCGuiGraphics implementation, or null, is skipped without drawing.
        if (graphics instanceof MCGuiGraphicsImpl impl) {
            inner.method_1753(impl.inner(), partialTick);
        }
    }

    @Override
    public void clear() {
        // 不做任何事
    }

    @Override
    public Object getTitle() {
        return class_2561.method_43470("");
    }
}
