/*
 * Adapts a class_332 drawing context to MCGuiGraphics. Drawing methods take raw Object arguments
 * and draw only when those are the expected game types, otherwise doing nothing without error.
 * Size queries and pose() forward directly, with pose() handing back the raw object.
 */
package dev.alrabex.mc.impl.client.gui;

import dev.alrabex.mcapi.client.gui.MCGuiGraphics;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * MCGuiGraphics 的具体实现
 */
public class MCGuiGraphicsImpl implements MCGuiGraphics {
    private final class_332 inner;

    public MCGuiGraphicsImpl(class_332 inner) {
        this.inner = inner;
    }

    public static MCGuiGraphicsImpl fromReal(class_332 inner) {
        return inner == null ? null : new MCGuiGraphicsImpl(inner);
    }

    public class_332 inner() { return inner; }

    @Override
    public void drawString(Object font, Object text, int x, int y, int color) {
        // Both font and text must match their types; if either does not, including null, nothing
        // is drawn.
        if (font instanceof class_327 realFont && text instanceof class_2561 realText) {
            inner.method_27535(realFont, realText, x, y, color);
        }
    }

    @Override
    public void fill(int x1, int y1, int x2, int y2, int color) {
        inner.method_25294(x1, y1, x2, y2, color);
    }

    @Override
    public void blit(Object texture, int x, int y, int width, int height) {
        if (texture instanceof class_2960 realTexture) {
            // width and height are passed twice, after a 0 and two 0.0f offsets: blit(t, 10, 20,
            // 16, 16) becomes (t, 10, 20, 0, 0.0f, 0.0f, 16, 16, 16, 16).
            inner.method_25291(realTexture, x, y, 0, 0.0f, 0.0f, width, height, width, height);
        }
    }

    @Override
    public void blit(Object texture, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
        if (texture instanceof class_2960 realTexture) {
            // Arguments pass through in the same order; a texture that is not a class_2960 is
            // ignored.
            inner.method_25290(realTexture, x, y, uOffset, vOffset, width, height, textureWidth, textureHeight);
        }
    }

    @Override
    public int guiWidth() {
        return inner.method_51421();
    }

    @Override
    public int guiHeight() {
        return inner.method_51443();
    }

    @Override
    public Object pose() {
        return inner.method_51448();
    }
}
