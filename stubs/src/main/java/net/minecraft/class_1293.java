// Stand-in for the game's class_1293 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1293 {
    private final class_1291 effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public class_1293(class_1291 effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public class_1293(class_1291 effect, int duration) {
        this(effect, duration, 0);
    }

    public class_1291 method_5579() { return effect; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_5591() { return ambient; }
    public boolean method_5581() { return visible; }
    public boolean method_5592() { return showIcon; }

    /** One tick on an entity: runs the effect's tick hook when due, counts down; false once it has run out. */
    public boolean tick(class_1309 entity) {
        if (duration > 0) {
            if (effect.method_5552(duration, amplifier)) effect.method_5572(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.method_5567() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
