// Stand-in for the game's class_4048 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_4048 {
    public final float field_18067;
    public final float field_18068;
    public final boolean fixed;

    public class_4048(float width, float height, boolean fixed) {
        this.field_18067 = width;
        this.field_18068 = height;
        this.fixed = fixed;
    }

    public static class_4048 method_18384(float width, float height) { return new class_4048(width, height, false); }

}
