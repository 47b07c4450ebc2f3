// Stand-in for the game's class_1291 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;

    public class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    public class_4081 category() { return category; }
    public int method_5556() { return color; }
    public boolean method_5573() { return category == class_4081.field_18271; }

    /** "effect.namespace.path" from the effect registry, as the description id. */
    public String method_5567() {
        class_2960 id = class_7923.field_41174.method_10221(this);
        return id == null ? "effect.unregistered" : "effect." + id.method_12836() + "." + id.method_12832();
    }

    public boolean method_5561() { return false; }

    /** Whether the effect's tick hook runs at this remaining duration. */
    public boolean method_5552(int duration, int amplifier) { return false; }

    /** Per-tick hook while the effect lasts. */
    public void method_5572(class_1309 entity, int amplifier) {
    }

    /** Hook for an instant effect. */
    public void method_5564(class_1297 source, class_1297 indirectSource, class_1309 entity, int amplifier, double health) {
        method_5572(entity, amplifier);
    }

    /** Called when the effect starts on an entity. */
    public void method_5555(class_1309 entity, class_5131 attributes, int amplifier) {
    }

    /** Called when the effect ends or is removed. */
    public void method_5562(class_1309 entity, class_5131 attributes, int amplifier) {
    }
}
