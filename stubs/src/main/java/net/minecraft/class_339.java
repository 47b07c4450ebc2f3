// Stand-in for the game's class_339 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Widget: a rectangle with a message, active/visible flags, hover and focus state. */
public abstract class class_339 {
    private int x;
    private int y;
    public int field_22758;
    public int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected class_2561 message;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public class_2561 getMessage() { return message; }

    public void setMessage(class_2561 message) { this.message = message; }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (!field_22764) return;
        hovered = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void method_47399(class_6382 narration);

    protected void method_37021(class_6382 narration) {
        narration.add("title", message == null ? "" : message.getString());
    }

    /** Hovered (as of the last render) or focused. */
    public boolean method_25367() { return hovered || focused; }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /**
     * The game's widget also plays the button click sound before calling onClick; this stub plays
     * no sound.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25405(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double delta) { return false; }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char c) { return false; }

    public void method_25365(boolean focused) { this.focused = focused; }

    public boolean method_25370() { return focused; }
}
