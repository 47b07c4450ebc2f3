/*
 * Holds block settings in a fluent builder. Properties.of() starts from defaults: destroy time
 * 1.5, explosion resistance 6.0, friction 0.6, speed and jump factors 1.0, light level 0, every
 * flag false, and sound and map color null. Each setter changes the same instance and returns it
 * so calls chain, and matching no-argument accessors read the values back. Implementations of the
 * interface hand out their settings through getProperties().
 */
package dev.alrabex.mcapi.block;

public interface MCBlockBehaviour {
    Properties getProperties();

    /**
     * Final with a private constructor, so instances come only from of() and the class cannot be
     * subclassed.
     */
    final class Properties {
        private float destroyTime = 1.5f;
        private float explosionResistance = 6.0f;
        /**
         * Stays null until sound(...) is called, because of() sets no default sound or map color.
         */
        private MCSoundType soundType;
        private MCMapColor mapColor;
        private boolean isNoOcclusion;
        private boolean isInstabreak;
        private boolean isRandomTicks;
        private boolean isRequiresCorrectToolForDrops;
        private boolean isNoCollision;
        private int lightLevel;
        private float friction = 0.6f;
        private float speedFactor = 1.0f;
        private float jumpFactor = 1.0f;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /**
         * Overwrites both values together. A later destroyTime or explosionResistance call
         * replaces only its own field, so the last call wins.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties sound(MCSoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties mapColor(MCMapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        /**
         * This flag and the four like it can only be switched on, because no setter clears them
         * once set.
         */
        public Properties noOcclusion() {
            this.isNoOcclusion = true;
            return this;
        }

        /**
         * Also forces destroy time to 0, so call order matters. For example,
         * of().instabreak().destroyTime(2f) ends with isInstabreak true but destroyTime 2.
         */
        public Properties instabreak() {
            this.isInstabreak = true;
            this.destroyTime = 0.0f;
            return this;
        }

        public Properties randomTicks() {
            this.isRandomTicks = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.isRequiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollision() {
            this.isNoCollision = true;
            return this;
        }

        /**
         * Stored as given with no range check, and left at 0 unless set.
         */
        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties speedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public Properties jumpFactor(float jumpFactor) {
            this.jumpFactor = jumpFactor;
            return this;
        }

        /**
         * Each accessor has the same name as its setter and takes no argument.
         */
        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public MCSoundType sound() {
            return soundType;
        }

        public MCMapColor mapColor() {
            return mapColor;
        }

        public boolean isNoOcclusion() {
            return isNoOcclusion;
        }

        public boolean isInstabreak() {
            return isInstabreak;
        }

        public boolean isRandomTicks() {
            return isRandomTicks;
        }

        public boolean isRequiresCorrectToolForDrops() {
            return isRequiresCorrectToolForDrops;
        }

        public boolean isNoCollision() {
            return isNoCollision;
        }

        public int lightLevel() {
            return lightLevel;
        }

        public float friction() {
            return friction;
        }

        public float speedFactor() {
            return speedFactor;
        }

        public float jumpFactor() {
            return jumpFactor;
        }
    }
}
