// Stand-in for the game's class_8103 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Damage type tags: each constant names one tag a damage source can carry. */
public final class class_8103 {
    public static final class_8103 field_42246 = new class_8103("is_fire");
    public static final class_8103 field_42247 = new class_8103("is_projectile");
    public static final class_8103 field_42248 = new class_8103("magic");
    public static final class_8103 field_42249 = new class_8103("is_explosion");
    public static final class_8103 field_42250 = new class_8103("is_fall");

    private final String name;

    private class_8103(String name) { this.name = name; }

    @Override
    public String toString() { return "#minecraft:" + name; }
}
