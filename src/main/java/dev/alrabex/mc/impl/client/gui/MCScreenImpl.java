/*
 * Wraps a class_437 for MCScreen, forwarding render, title, close and pause queries to the wrapped
 * screen. render unwraps an MCGuiGraphicsImpl and ignores any other graphics object. init has no
 * effect, and getWidgets hands out a fresh ArrayList per call, so adding to it changes nothing in
 * the screen.
 */
package dev.alrabex.mc.impl.client.gui;

import dev.alrabex.mcapi.client.gui.MCGuiGraphics;
import dev.alrabex.mcapi.client.gui.MCRenderable;
import dev.alrabex.mcapi.client.gui.MCScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_437;

/**
 * MCScreen 的具体实现
 */
public class MCScreenImpl implements MCScreen {
    private final class_437 inner;

    public MCScreenImpl(class_437 inner) {
        this.inner = inner;
    }

    public static MCScreenImpl fromReal(class_437 inner) {
        return inner == null ? null : new MCScreenImpl(inner);
    }

    public class_437 inner() { return inner; }

    @Override
    public void render(MCGuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (graphics instanceof MCGuiGraphicsImpl impl) {
            // As in MCGuiImpl.render, a graphics object that is not an MCGuiGraphicsImpl, or null,
            // is skipped.
            inner.method_25394(impl.inner(), mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void init() {
        // Screen.init() 是 protected，这里不做任何事
    }

    @Override
    public Object getTitle() {
        return inner.method_25440();
    }

    @Override
    public void onClose() {
        // The wrapper keeps its reference to the screen after this call, so later calls still
        // reach the same object.
        inner.method_25419();
    }

    @Override
    public boolean isPauseScreen() {
        return inner.method_25421();
    }

    @Override
    public List<MCRenderable> getWidgets() {
        // Screen 的 renderables 是 protected 字段，这里返回空列表
        return new ArrayList<>();
    }
}
