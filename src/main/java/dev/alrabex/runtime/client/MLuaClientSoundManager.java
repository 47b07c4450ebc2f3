/*
 * Plays sounds by id and keeps each started instance in a map under an increasing integer id, so
 * scripts can query, adjust or stop it later. play parses and looks up the id, builds a
 * ManagedSoundInstance, and picks one of three placements: following, a fixed position or
 * UI-relative. It then registers the instance and hands it to method_4873. Entries leave the map
 * through stop, when isActive or tick find the sound has ended or been stopped, or when the
 * instance removes itself in method_16896. Callers get -1 or false when nothing was played.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public final class MLuaClientSoundManager {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ConcurrentHashMap<Integer, ManagedSoundInstance> SOUNDS = new ConcurrentHashMap<>();

    private MLuaClientSoundManager() {
    }

    public static boolean playLocal(String soundId, float volume, float pitch) {
        // No coordinates and no follow id are given, so play takes the setRelativeUi branch.
        return play(soundId, volume, pitch, false, null, null, null, null, class_3419.field_15248, 0.0d, 0.0d, 0.0d) >= 0;
    }

    public static boolean playAtPlayer(String soundId, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        // Returns false without playing when field_1724 is null. Otherwise the sound is fixed at
        // that position at the moment of the call and does not move afterwards.
        if (mc.field_1724 == null) {
            return false;
        }
        return play(
                soundId,
                volume,
                pitch,
                false,
                mc.field_1724.method_23317(),
                mc.field_1724.method_23318(),
                mc.field_1724.method_23321(),
                null,
                class_3419.field_15248,
                0.0d,
                0.0d,
                0.0d
        ) >= 0;
    }

    public static int play(
            String soundId,
            float volume,
            float pitch,
            boolean loop,
            Double x,
            Double y,
            Double z,
            Integer followEntityId,
            class_3419 category,
            double followOffsetX,
            double followOffsetY,
            double followOffsetZ
    ) {
        // A malformed id and an unregistered one both return -1, so every valid handle is 1 or
        // more.
        class_2960 location = MLuaResourceLocations.tryParseOrNull(soundId);
        if (location == null) {
            return -1;
        }
        class_3414 sound = class_7923.field_41172.method_10223(location);
        if (sound == null) {
            return -1;
        }
        ManagedSoundInstance instance = new ManagedSoundInstance(sound, category, volume, pitch);
        instance.setLoopingValue(loop);
        instance.setFollowOffset(followOffsetX, followOffsetY, followOffsetZ);
        // Following takes priority over coordinates, and coordinates are used only when all three
        // are non-null; otherwise setRelativeUi places the sound. The follow offset is stored in
        // every case but read only while following.
        if (followEntityId != null) {
            instance.followEntity(followEntityId);
        } else if (x != null && y != null && z != null) {
            instance.setPosition(x, y, z);
        } else {
            instance.setRelativeUi();
        }

        // The id is set on the instance, and the instance is put in SOUNDS, before method_4873 is
        // called, because method_16896 removes the entry from SOUNDS by this id.
        int id = NEXT_ID.getAndIncrement();
        instance.id = id;
        SOUNDS.put(id, instance);
        class_310.method_1551().method_1483().method_4873(instance);
        return id;
    }

    public static ManagedSoundInstance get(int id) {
        return SOUNDS.get(id);
    }

    public static boolean isActive(int id) {
        ManagedSoundInstance instance = SOUNDS.get(id);
        if (instance == null) {
            return false;
        }
        // Also prunes: a sound that has ended or been stopped is removed here. The two-argument
        // remove deletes the entry only if it still maps to this instance.
        boolean active = class_310.method_1551().method_1483().method_4877(instance) && !instance.isMarkedStopped();
        if (!active) {
            SOUNDS.remove(id, instance);
        }
        return active;
    }

    public static void stop(int id) {
        // Removing first means an unknown or already removed id does nothing; markStopped then
        // ends playback through method_24876.
        ManagedSoundInstance instance = SOUNDS.remove(id);
        if (instance != null) {
            instance.markStopped();
        }
    }

    public static void clearAll() {
        // Removing entries through stop while iterating a ConcurrentHashMap key set does not throw
        // ConcurrentModificationException.
        for (Integer id : SOUNDS.keySet()) {
            stop(id);
        }
        SOUNDS.clear();
    }

    public static void tick() {
        class_1144 soundManager = class_310.method_1551().method_1483();
        SOUNDS.forEach((id, instance) -> {
            // Prunes entries that are marked stopped or for which method_4877 reports false, using
            // the same two-argument remove as isActive.
            if (instance.isMarkedStopped() || !soundManager.method_4877(instance)) {
                SOUNDS.remove(id, instance);
            }
        });
    }

    /**
     * A sound instance with extra follow state; it writes the playback fields inherited from
     * class_1101 directly. A null followEntityId means the sound is fixed or UI-relative.
     */
    public static final class ManagedSoundInstance extends class_1101 {
        private int id;
        private Integer followEntityId;
        private double followOffsetX;
        private double followOffsetY;
        private double followOffsetZ;
        private boolean markedStopped;

        private ManagedSoundInstance(class_3414 sound, class_3419 category, float volume, float pitch) {
            // Volume goes to field_5442 and pitch to field_5441, which volumeValue and pitchValue
            // read back. Looping starts off, field_5451 is zero, and field_5440 is field_5476
            // until setRelativeUi changes it.
            super(sound, category, class_5819.method_43047());
            this.field_5442 = volume;
            this.field_5441 = pitch;
            this.field_5446 = false;
            this.field_5451 = 0;
            this.field_5440 = class_1113.class_1114.field_5476;
        }

        /**
         * Fixing a position cancels following, so the two never stay in effect together.
         */
        public void setPosition(double x, double y, double z) {
            this.field_5439 = x;
            this.field_5450 = y;
            this.field_5449 = z;
            this.field_18936 = false;
            this.followEntityId = null;
        }

        public void followEntity(Integer entityId) {
            this.followEntityId = entityId;
            // The position fields are not touched here; method_16896 fills them from the target on
            // its next run.
            this.field_18936 = false;
        }

        public Integer followEntityId() {
            return this.followEntityId;
        }

        public boolean loopingValue() {
            return this.field_5446;
        }

        public float volumeValue() {
            return this.field_5442;
        }

        public float pitchValue() {
            return this.field_5441;
        }

        public double xPos() {
            return this.field_5439;
        }

        public double yPos() {
            return this.field_5450;
        }

        public double zPos() {
            return this.field_5449;
        }

        public boolean isMarkedStopped() {
            return this.markedStopped;
        }

        public void setLoopingValue(boolean loop) {
            this.field_5446 = loop;
        }

        public void setVolumeValue(float volume) {
            this.field_5442 = volume;
        }

        public void setPitchValue(float pitch) {
            this.field_5441 = pitch;
        }

        /**
         * Sets field_18936 to true and field_5440 to field_5478, the reverse of what the
         * constructor, setPosition and followEntity set, and drops any follow target.
         */
        public void setRelativeUi() {
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
            this.followEntityId = null;
        }

        public void setFollowOffset(double x, double y, double z) {
            this.followOffsetX = x;
            this.followOffsetY = y;
            this.followOffsetZ = z;
        }

        public double followOffsetX() {
            return this.followOffsetX;
        }

        public double followOffsetY() {
            return this.followOffsetY;
        }

        public double followOffsetZ() {
            return this.followOffsetZ;
        }

        /**
         * The flag lets isActive, tick and method_16896 drop the entry even before method_4877
         * reports that the sound has ended.
         */
        public void markStopped() {
            this.markedStopped = true;
            this.method_24876();
        }

        @Override
        public void method_16896() {
            // Once marked, the instance removes its own entry and makes no further updates.
            if (this.markedStopped) {
                SOUNDS.remove(this.id);
                return;
            }
            if (this.followEntityId == null) {
                return;
            }
            class_310 mc = class_310.method_1551();
            // With field_1687 null, the sound is ended but not flagged or removed; the entry stays
            // until tick, isActive or stop removes it.
            if (mc.field_1687 == null) {
                this.method_24876();
                return;
            }
            class_1297 entity = mc.field_1687.method_8469(this.followEntityId);
            // A null lookup or a false method_5805 ends the sound for good: it is stopped, flagged
            // and removed, so it does not resume if the id can be found again later.
            if (entity == null || !entity.method_5805()) {
                this.method_24876();
                this.markedStopped = true;
                SOUNDS.remove(this.id);
                return;
            }
            // write the position directly so the entity stays followed
            this.field_5439 = entity.method_23317() + this.followOffsetX;
            this.field_5450 = entity.method_23318() + this.followOffsetY;
            this.field_5449 = entity.method_23321() + this.followOffsetZ;
        }
    }
}
