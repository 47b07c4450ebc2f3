// Stand-in for the game's class_4185 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Button: a widget that runs its press action when clicked with the left button or activated by Enter/Space. */
public class class_4185 extends class_339 {
    private final OnPress onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder method_46430(class_2561 message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        press();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // These are the same keys the game accepts (GLFW Enter, Space and keypad Enter), but no
        // click sound plays here, while the game's button plays one before pressing.
        if (field_22763 && field_22764 && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            press();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426();
        int y = method_46427();
        // Draws a flat fill where the game draws a textured button.
        int background = !field_22763 ? 0xFF303030 : method_25367() ? 0xFF808080 : 0xFF505050;
        graphics.method_25294(x, y, x + field_22758, y + field_22759, background);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27534(font, message, x + field_22758 / 2, y + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        method_37021(narration);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(class_4185 button);
    }

    public static final class Builder {
        private final class_2561 message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
