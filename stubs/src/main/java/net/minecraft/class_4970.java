// Stand-in for the game's class_4970 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.function.ToIntFunction;

/** What every block shares: its settings and the hooks the level calls on it. */
public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    public class_2251 settings() { return settings; }

    /**
     * This reads the resistance from the settings on each call, so later changes to the settings
     * show up here. The game's block copies the value once, when the block is built.
     */
    public float method_9520() { return settings.resistance; }

    public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** A player uses (right-clicks) the block. */
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** The state was just set at pos, replacing oldState. */
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
    }

    /** The state at pos was just replaced by newState. */
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
    }

    /** A neighbour at fromPos changed (to the given block). */
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 block, class_2338 fromPos, boolean moved) {
    }

    /** A random tick on the server. */
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** An entity is inside the block's space. */
    public void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    }

    /** A projectile hit the block. */
    public void method_19286(class_1937 level, class_2680 state, class_3965 hit, class_1676 projectile) {
    }

    /** Block settings, set through chained calls. */
    public static class class_2251 {
        float hardness;
        float resistance;
        class_2498 sounds = class_2498.field_11544;
        class_3620 mapColor = class_3620.NONE;
        boolean opaque = true;
        boolean randomTicks;
        boolean requiresTool;
        boolean collidable = true;
        boolean air;
        ToIntFunction<class_2680> luminance = state -> 0;
        float slipperiness = 0.6f;
        float velocityMultiplier = 1.0f;
        float jumpVelocityMultiplier = 1.0f;

        public static class_2251 method_9637() { return new class_2251(); }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 from = block.settings;
            class_2251 s = new class_2251();
            s.hardness = from.hardness;
            s.resistance = from.resistance;
            s.sounds = from.sounds;
            s.mapColor = from.mapColor;
            s.opaque = from.opaque;
            s.randomTicks = from.randomTicks;
            s.requiresTool = from.requiresTool;
            s.collidable = from.collidable;
            s.air = from.air;
            s.luminance = from.luminance;
            s.slipperiness = from.slipperiness;
            s.velocityMultiplier = from.velocityMultiplier;
            s.jumpVelocityMultiplier = from.jumpVelocityMultiplier;
            return s;
        }

        public class_2251 method_36557(float hardness) { this.hardness = hardness; return this; }
        public class_2251 method_36558(float resistance) { this.resistance = Math.max(0.0f, resistance); return this; }
        public class_2251 method_9629(float hardness, float resistance) { return method_36557(hardness).method_36558(resistance); }
        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
        public class_2251 method_9618() { return method_9632(0.0f); }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        public class_2251 method_31710(class_3620 color) { this.mapColor = color; return this; }
        public class_2251 method_22488() { this.opaque = false; return this; }
        public class_2251 method_9640() { this.randomTicks = true; return this; }
        public class_2251 method_29292() { this.requiresTool = true; return this; }
        public class_2251 method_9634() { this.collidable = false; this.opaque = false; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_9628(float slipperiness) { this.slipperiness = slipperiness; return this; }
        public class_2251 method_23351(float factor) { this.velocityMultiplier = factor; return this; }
        public class_2251 method_23352(float factor) { this.jumpVelocityMultiplier = factor; return this; }
        /** Marks the block as air (empty space). */
        public class_2251 air() { this.air = true; this.collidable = false; this.opaque = false; return this; }

        public float hardness() { return hardness; }
        public float resistance() { return resistance; }
        public class_2498 sounds() { return sounds; }
        public class_3620 mapColor() { return mapColor; }
        public boolean opaque() { return opaque; }
        public boolean randomTicks() { return randomTicks; }
        public boolean requiresTool() { return requiresTool; }
        public boolean collidable() { return collidable; }
        public boolean isAir() { return air; }
        public int luminance(class_2680 state) { return luminance.applyAsInt(state); }
        public float slipperiness() { return slipperiness; }
        public float velocityMultiplier() { return velocityMultiplier; }
        public float jumpVelocityMultiplier() { return jumpVelocityMultiplier; }
    }
}
