// Stand-in for the game's class_437 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen: a title, a size and a list of widgets. The client calls attach (which calls method_25426)
 * when the screen is set, method_25394 each rendered frame and method_25393 each tick; mouse and
 * key events go to the widgets.
 */
public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when this screen is set or the window is resized. */
    public final void attach(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        for (class_339 widget : new ArrayList<>(children)) {
            widget.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void method_25420(class_332 graphics) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25393() {
    }

    public class_2561 method_25440() { return field_22785; }

    public boolean method_25421() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(null);
    }

    public void method_25432() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    public List<class_339> method_25396() {
        return children;
    }

    public void method_25395(class_339 widget) {
        if (focused != null && focused != widget) focused.method_25365(false);
        focused = widget;
        if (widget != null) widget.method_25365(true);
    }

    public class_339 focusedWidget() { return focused; }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : new ArrayList<>(children)) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                if (children.contains(widget)) method_25395(widget);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        dragging = false;
        for (class_339 widget : new ArrayList<>(children)) {
            if (widget.method_25406(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging && focused != null && focused.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean method_25401(double mouseX, double mouseY, double delta) {
        for (class_339 widget : new ArrayList<>(children)) {
            if (widget.method_25405(mouseX, mouseY) && widget.method_25401(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The focused widget sees keys before Escape here, so it can swallow Escape; the game's
        // screen checks Escape first and also moves focus with Tab and the arrow keys, which this
        // stub does not.
        if (focused != null && focused.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == 256 && shouldCloseOnEsc()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }
}
