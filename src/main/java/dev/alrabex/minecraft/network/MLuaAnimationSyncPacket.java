/*
 * Serializes one entity's bone rotations: encode writes the entity id, the pose count, then each
 * entry's bone name (32-character limit) and its x, y and z floats. The buffer constructor reads
 * the same fields back in the same order, so any change to one side must be made to the other.
 */
package dev.alrabex.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;

/**
 * One pose snapshot for an animation-driven entity body.
 */
public record MLuaAnimationSyncPacket(int entityId, List<BonePoseEntry> poses) {
    public MLuaAnimationSyncPacket(class_2540 buf) {
        this(buf.method_10816(), readPoses(buf));
    }

    public void encode(class_2540 buf) {
        buf.method_10804(entityId);
        buf.method_10804(poses.size());
        for (BonePoseEntry entry : poses) {
            entry.encode(buf);
        }
    }

    /**
     * Called from the canonical-constructor delegation, so the count check runs before the list is
     * allocated. For example, a count of 500 with 40 readable bytes throws
     * IllegalArgumentException instead of trying to read 500 entries.
     */
    private static List<BonePoseEntry> readPoses(class_2540 buf) {
        int count = buf.method_10816();
        // Every entry takes at least one byte per field, so the count can never exceed the bytes left.
        if (count < 0 || count > buf.readableBytes()) {
            throw new IllegalArgumentException("[MLua] Invalid animation pose count: " + count);
        }
        List<BonePoseEntry> poses = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            poses.add(new BonePoseEntry(buf));
        }
        return poses;
    }

    public record BonePoseEntry(String boneName, float xRot, float yRot, float zRot) {
        public BonePoseEntry(class_2540 buf) {
            // Java evaluates these arguments left to right (name, then x, y, z), which matches the
            // write order in encode.
            this(buf.method_10800(32), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        public void encode(class_2540 buf) {
            buf.method_10788(boneName, 32);
            buf.writeFloat(xRot);
            buf.writeFloat(yRot);
            buf.writeFloat(zRot);
        }
    }
}
