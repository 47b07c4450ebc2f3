/*
 * Holds food settings assembled by a mutable builder: the numeric setters take values, the flag
 * methods only switch a flag on, and build snapshots all five into a new immutable instance.
 */
package dev.alrabex.mcapi.item;

public interface MCFoodProperties {

    int getNutrition();
    float getSaturationModifier();
    boolean isMeat();
    boolean isFastFood();
    boolean canAlwaysEat();

    static Builder builder() { return new Builder(); }

    class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat;
        private boolean fastFood;
        private boolean canAlwaysEat;

        public Builder nutrition(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder saturationModifier(float s) { this.saturationModifier = s; return this; }
        /**
         * Flags start false and can only be turned on; the builder has no way to turn them back
         * off.
         */
        public Builder meat() { this.meat = true; return this; }
        public Builder fastFood() { this.fastFood = true; return this; }
        public Builder canAlwaysEat() { this.canAlwaysEat = true; return this; }

        /**
         * Copies the fields into locals first, so the returned instance keeps its values when the
         * builder is reused; for example, after nutrition(4).build() then nutrition(6), the first
         * result still reports 4.
         */
        public MCFoodProperties build() {
            int n = nutrition;
            float s = saturationModifier;
            boolean m = meat;
            boolean f = fastFood;
            boolean c = canAlwaysEat;
            return new MCFoodProperties() {
                @Override public int getNutrition() { return n; }
                @Override public float getSaturationModifier() { return s; }
                @Override public boolean isMeat() { return m; }
                @Override public boolean isFastFood() { return f; }
                @Override public boolean canAlwaysEat() { return c; }
            };
        }
    }
}
