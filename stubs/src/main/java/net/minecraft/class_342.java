// Stand-in for the game's class_342 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Edit box: a one-line text value with a cursor, a filter and a responder told of every change. */
public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int cursor;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int ticks;
    private int maxLength = 32;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1852(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String method_1882() { return value; }

    public void method_1890(Predicate<String> filter) { this.filter = filter; }

    /** Longest text the box holds; longer text set or typed is cut. */
    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1863(Consumer<String> responder) { this.responder = responder; }

    public void method_1856(boolean bordered) { this.bordered = bordered; }

    public void method_1888(boolean editable) { this.editable = editable; }

    public void method_1868(int color) { this.textColor = color; }

    public int textColor() { return textColor; }

    public void method_1865() { ticks++; }

    public int cursor() { return cursor; }

    /** Inserts text at the cursor, if the box is editable and the filter accepts the result. */
    public void insertText(String text) {
        if (!editable) return;
        String next = value.substring(0, cursor) + text + value.substring(cursor);
        // The game cuts the inserted text down to the room left under the maximum length and
        // replaces any selection; this stub has no selection and drops the whole insert when it
        // would be too long.
        if (next.length() > maxLength || !filter.test(next)) return;
        value = next;
        cursor += text.length();
        changed();
    }

    @Override
    public boolean charTyped(char c) {
        if (!method_25370() || !editable || c < 32 || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370()) return false;
        // Only these six keys are handled and modifiers are ignored; the game's box also selects
        // with shift, moves by word with control and handles select-all, copy, cut and paste.
        switch (keyCode) {
            case 259 -> { // backspace
                if (editable && cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                return true;
            }
            case 261 -> { // delete
                if (editable && cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                return true;
            }
            case 263 -> { cursor = Math.max(0, cursor - 1); return true; }
            case 262 -> { cursor = Math.min(value.length(), cursor + 1); return true; }
            case 268 -> { cursor = 0; return true; }
            case 269 -> { cursor = value.length(); return true; }
            default -> { return false; }
        }
    }

    private void edit(String next, int nextCursor) {
        if (!filter.test(next)) return;
        value = next;
        cursor = nextCursor;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int column = (int) ((mouseX - method_46426() - (bordered ? 4 : 0)) / class_327.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), column));
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = method_46426();
        int y = method_46427();
        if (bordered) {
            graphics.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (field_22759 - 8) / 2 : y;
        graphics.method_51433(font, value, textX, textY, editable ? textColor : 0x707070, true);
    }

    @Override
    protected void method_47399(class_6382 narration) {
        narration.add("title", message == null ? "" : message.getString());
        narration.add("value", value);
    }
}
