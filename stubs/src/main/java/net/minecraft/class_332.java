// Stand-in for the game's class_332 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Locale;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * GUI graphics. Nothing is rasterised: every draw call is printed to standard output as one line
 * starting with "[draw]", with its coordinates passed through the current pose.
 */
public class class_332 {
    private final class_310 client;
    private final class_4597 bufferSource;
    private final class_4587 pose = new class_4587();
    private final int width;
    private final int height;

    public class_332(class_310 client, class_4597 bufferSource) {
        this.client = client;
        this.bufferSource = bufferSource;
        this.width = client.method_22683().method_4486();
        this.height = client.method_22683().method_4502();
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public class_4587 method_51448() { return pose; }

    public class_4597 bufferSource() { return bufferSource; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        emit("fill " + point(x1, y1) + " -> " + point(x2, y2) + " " + argb(color));
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        emit("text " + quote(text) + " " + point(x, y) + " " + rgb(color) + (shadow ? " shadow" : ""));
        return x + font.method_1727(text);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51433(font, text.getString(), x, y, color, true);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        emit("blit " + texture + " " + point(x, y) + " " + w + "x" + h + " uv " + num(u) + "," + num(v) + " tex " + texW + "x" + texH);
    }

    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {
        emit("blit " + texture + " " + point(x, y) + " z " + z + " " + w + "x" + h + " uv " + num(u) + "," + num(v) + " tex " + texW + "x" + texH);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        emit("item " + class_7923.field_41178.method_10221(stack.method_7909()) + " x" + stack.method_7947() + " " + point(x, y));
    }

    /**
     * The game sets a shader colour that tints the draws after it; this stub only prints the four
     * values, and nothing it emits later is tinted.
     */
    public void method_51422(float r, float g, float b, float a) {
        emit("color " + num(r) + "," + num(g) + "," + num(b) + "," + num(a));
    }

    /**
     * The game pushes this rectangle on a scissor stack that clips later draws and intersects
     * nested rectangles; this stub only prints it and clips nothing.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        emit("scissor " + point(x1, y1) + " -> " + point(x2, y2));
    }

    public void method_44380() {
        emit("scissor off");
    }

    private void emit(String call) {
        System.out.println("[draw] " + call);
    }

    private String point(float x, float y) {
        Matrix4f m = pose.method_23760().method_23761();
        Vector3f p = m.transformPosition(new Vector3f(x, y, 0));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\\\"")) + "\"";
    }

    private static String num(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    private static String rgb(int color) {
        return String.format("#%06x", color & 0xFFFFFF);
    }

    private static String argb(int color) {
        int alpha = color >>> 24;
        return alpha == 0xFF ? rgb(color) : String.format("#%08x", color);
    }
}
