package dev.alrabex.minecraft.animation;

import dev.alrabex.math.MLuaCFrame;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds computed bone transform data and provides APIs for scripts
 * to query and modify bone poses.
 * <p>
 * Bone names follow Minecraft's {@code ModelPart} naming convention:
 * "head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg".
 */
public final class MLuaBonePose {

    /**
     * Maps entityId → (boneName → CFrame).
     */
    private static final ConcurrentHashMap<Integer, Map<String, MLuaCFrame>> POSES =
            new ConcurrentHashMap<>();

    // Standard Minecraft bone names
    public static final String BONE_HEAD       = "head";
    public static final String BONE_BODY       = "body";
    public static final String BONE_RIGHT_ARM  = "rightArm";
    public static final String BONE_LEFT_ARM   = "leftArm";
    public static final String BONE_RIGHT_LEG  = "rightLeg";
    public static final String BONE_LEFT_LEG   = "leftLeg";

    private MLuaBonePose() {}

    /**
     * Sets the pose of a single bone for an entity.
     */
    public static void setPose(int entityId, String bone, MLuaCFrame cframe) {
        // Inner maps are concurrent too, so several threads can set bones of one entity.
        // ConcurrentHashMap rejects nulls, so a null bone or cframe throws NullPointerException.
        POSES.compute(entityId, (k, m) -> {
            Map<String, MLuaCFrame> inner = m != null ? m : new ConcurrentHashMap<>();
            inner.put(bone, cframe);
            return inner;
        });
    }

    /**
     * Gets all bone poses for an entity, or an empty map if none are set.
     */
    public static Map<String, MLuaCFrame> getPose(int entityId) {
        Map<String, MLuaCFrame> pose = POSES.get(entityId);
        // Returns the stored map itself, so later setPose calls show through it. The empty
        // fallback is immutable.
        return pose != null ? pose : Collections.emptyMap();
    }

    /**
     * Gets the pose of a specific bone.
     */
    public static MLuaCFrame getBonePose(int entityId, String bone) {
        Map<String, MLuaCFrame> pose = POSES.get(entityId);
        // Returns null for an unknown entity or an unknown bone.
        return pose != null ? pose.get(bone) : null;
    }

    /**
     * Removes a single bone pose.
     */
    public static void clearBonePose(int entityId, String bone) {
        POSES.computeIfPresent(entityId, (k, pose) -> {
            pose.remove(bone);
            // An entity with no bones left is dropped, so getPose then returns the empty fallback.
            return pose.isEmpty() ? null : pose;
        });
    }

    /**
     * Clears all bone poses for an entity.
     */
    public static void clearPose(int entityId) {
        POSES.remove(entityId);
    }

    /**
     * Clears poses for all entities.
     */
    public static void clearAll() {
        POSES.clear();
    }
}
