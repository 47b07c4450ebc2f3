// Stand-in for the game's class_1101 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Locale;

/** Sound instance: a sound event with volume, pitch, position and flags, ticked while it plays. */
public class class_1101 implements class_1113 {
    protected final class_3414 soundEvent;
    protected final class_3419 soundCategory;
    protected final class_5819 random;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    protected boolean field_18936;
    private boolean stopped;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        this.soundEvent = sound;
        this.soundCategory = category;
        this.random = random;
    }

    @Override public class_3414 sound() { return soundEvent; }

    @Override public class_3419 category() { return soundCategory; }

    @Override public double x() { return field_5439; }

    @Override public double y() { return field_5450; }

    @Override public double z() { return field_5449; }

    @Override public float volume() { return field_5442; }

    @Override public float pitch() { return field_5441; }

    @Override public boolean looping() { return field_5446; }

    @Override public boolean relative() { return field_18936; }

    @Override
    public void method_16896() {
    }

    /** Asks the sound manager to stop this sound on its next tick. */
    protected final void method_24876() {
        stopped = true;
    }

    @Override
    public boolean isStopped() { return stopped; }

    @Override
    public String toString() {
        String where = field_18936 ? "relative" : String.format(Locale.ROOT, "at %.2f,%.2f,%.2f", field_5439, field_5450, field_5449);
        return soundEvent.method_14833() + " " + where + String.format(Locale.ROOT, " volume %.2f pitch %.2f", field_5442, field_5441)
            + (field_5446 ? " looping" : "");
    }
}
