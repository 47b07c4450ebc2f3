// Stand-in for the game's class_2390 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Locale;
import org.joml.Vector3f;

/** Dust particle options: a colour (0..1 channels) and a size. */
public class class_2390 implements class_2394 {
    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    public Vector3f color() { return new Vector3f(color); }

    public float scale() { return scale; }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "dust(%.2f,%.2f,%.2f size %.2f)", color.x, color.y, color.z, scale);
    }
}
