// Stand-in for the game's class_1259 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.UUID;

/** A boss bar: id, title, progress, colour, style and flags. */
public abstract class class_1259 {
    private final UUID id;
    protected class_2561 name;
    protected float progress = 1.0f;
    protected class_1260 color;
    protected class_1261 style;

    protected class_1259(UUID id, class_2561 name, class_1260 color, class_1261 style) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.style = style;
    }

    public UUID method_5407() { return id; }

    public class_2561 method_5414() { return name; }

    public void method_5413(class_2561 name) { this.name = name; }

    public float method_5412() { return progress; }

    /** Sets the filled part, kept within 0 to 1. */
    public void method_5408(float progress) { this.progress = Math.max(0.0f, Math.min(1.0f, progress)); }

    public class_1260 method_5420() { return color; }

    public void method_5416(class_1260 color) { this.color = color; }

    public class_1261 method_5415() { return style; }

    public void method_5409(class_1261 style) { this.style = style; }

    /** Bar colours. */
    public enum class_1260 {
        field_5788,
        field_5780,
        field_5784,
        field_5785,
        field_5782,
        field_5783,
        field_5786
    }

    /** Bar styles: one piece, or 6, 10, 12 or 20 notches. */
    public enum class_1261 {
        field_5795,
        field_5796,
        field_5791,
        field_5793,
        field_5790
    }
}
