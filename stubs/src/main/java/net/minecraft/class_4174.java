// Stand-in for the game's class_4174 (intermediary name); plain state, not the game's code.
package net.minecraft;

/**
 * Unlike the game's food component, this stub keeps no status effects, and its builder has no way
 * to add them.
 */
public class class_4174 {
    private final int nutrition;
    private final float saturation;
    private final boolean meat;
    private final boolean alwaysEat;
    private final boolean fast;

    private class_4174(int nutrition, float saturation, boolean meat, boolean alwaysEat, boolean fast) {
        this.nutrition = nutrition;
        this.saturation = saturation;
        this.meat = meat;
        this.alwaysEat = alwaysEat;
        this.fast = fast;
    }

    public int method_19230() { return nutrition; }
    public float method_19231() { return saturation; }
    public boolean method_19232() { return meat; }
    public boolean method_19233() { return alwaysEat; }
    public boolean method_19234() { return fast; }

    public static class class_4175 {
        private int nutrition;
        private float saturation;
        private boolean meat;
        private boolean alwaysEat;
        private boolean fast;

        public class_4175 method_19238(int nutrition) { this.nutrition = nutrition; return this; }
        public class_4175 method_19237(float saturation) { this.saturation = saturation; return this; }
        public class_4175 method_19236() { this.meat = true; return this; }
        public class_4175 method_19240() { this.alwaysEat = true; return this; }
        public class_4175 method_19241() { this.fast = true; return this; }
        public class_4174 method_19242() { return new class_4174(nutrition, saturation, meat, alwaysEat, fast); }
    }
}
