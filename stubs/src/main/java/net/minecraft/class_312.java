// Stand-in for the game's class_312 (intermediary name); plain state, not the game's code.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;

/**
 * Mouse handler: the cursor position (window pixels), the buttons held and whether the mouse is
 * grabbed. It installs its own GLFW button and scroll callbacks on the client's window; those
 * pass events to the open screen, or to the key mappings when no screen is open.
 */
public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private final boolean[] held = new boolean[8];
    private boolean grabbed;

    public class_312(class_310 client) {
        this.client = client;
    }

    public double method_1603() { return x; }

    public double method_1604() { return y; }

    public boolean method_1608() { return held[GLFW.GLFW_MOUSE_BUTTON_LEFT]; }

    public boolean isHeld(int button) { return button >= 0 && button < held.length && held[button]; }

    /** Releases the cursor. */
    public void method_1610() { grabbed = false; }

    public void grab() { grabbed = true; }

    public boolean isGrabbed() { return grabbed; }

    /** Installs this handler's callbacks on the window (done by the client when it opens the window). */
    void install(long window) {
        GLFW.glfwSetMouseButtonCallback(window, this::onButton);
        GLFW.glfwSetScrollCallback(window, this::onScroll);
    }

    /** Moves the cursor; with the left button held over a screen this is a drag. */
    public void moveTo(double newX, double newY) {
        double dx = newX - x;
        double dy = newY - y;
        x = newX;
        y = newY;
        class_437 screen = client.field_1755;
        if (screen != null && method_1608()) {
            screen.method_25403(scaledX(), scaledY(), GLFW.GLFW_MOUSE_BUTTON_LEFT, dx * scale(), dy * scale());
        }
    }

    public void onButton(long window, int button, int action, int mods) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (button >= 0 && button < held.length) held[button] = press;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (press) screen.method_25402(scaledX(), scaledY(), button);
            else screen.method_25406(scaledX(), scaledY(), button);
            return;
        }
        if (press && !grabbed) grabbed = true;
        class_304.onKey(class_3675.class_307.field_1672.getOrCreate(button), press);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25401(scaledX(), scaledY(), yOffset);
    }

    /** Host side: a press and a release of the button at the given window position, through GLFW's callback. */
    public void click(double atX, double atY, int button) {
        moveTo(atX, atY);
        deliverButton(button, GLFW.GLFW_PRESS);
        deliverButton(button, GLFW.GLFW_RELEASE);
    }

    /** Host side: one press or release, through the callback GLFW holds for the window. */
    public void deliverButton(int button, int action) {
        long window = client.method_22683().method_4490();
        if (window == 0L) {
            onButton(0L, button, action, 0);
            return;
        }
        GLFWMouseButtonCallback current = GLFW.glfwSetMouseButtonCallback(window, null);
        GLFW.glfwSetMouseButtonCallback(window, current);
        if (current != null) current.invoke(window, button, action, 0);
    }

    /** Host side: a scroll at the given window position, through the callback GLFW holds for the window. */
    public void scroll(double atX, double atY, double yOffset) {
        moveTo(atX, atY);
        long window = client.method_22683().method_4490();
        if (window == 0L) {
            onScroll(0L, 0.0, yOffset);
            return;
        }
        GLFWScrollCallback current = GLFW.glfwSetScrollCallback(window, null);
        GLFW.glfwSetScrollCallback(window, current);
        if (current != null) current.invoke(window, 0.0, yOffset);
    }

    private double scale() {
        class_310.Window w = client.method_22683();
        return (double) w.method_4486() / w.method_4489();
    }

    private double scaledX() { return x * scale(); }

    private double scaledY() {
        class_310.Window w = client.method_22683();
        return y * w.method_4502() / w.method_4506();
    }
}
