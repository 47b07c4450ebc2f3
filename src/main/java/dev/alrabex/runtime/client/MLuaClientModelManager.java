/*
 * Stores per-entity overrides for model parts, set from scripts, and applies them to a model part
 * on the client. State lives in a two-level concurrent map keyed by entity id and canonical part
 * name. Each setter first normalizes the name through an alias table, so spellings like
 * "Right_Arm" and "rarm" share one PartState. applyState copies only the fields that were set onto
 * the part, using reflection for the three scale fields. Entries persist until clearPart,
 * clearEntity or clearAll removes them.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.math.MLuaCFrame;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_630;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaClientModelManager {
    /**
     * Names reported by getPartNames even when no state exists for them.
     */
    private static final Set<String> DEFAULT_PART_NAMES = Set.of(
        "head", "hat", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "jacket",
        "rightSleeve", "leftSleeve", "rightPants", "leftPants", "cloak", "cape", "ear", "ears"
    );

    /**
     * Maps each alias, and the same alias with underscores, hyphens and spaces removed, to a
     * canonical part name.
     */
    private static final Map<String, String> PART_ALIASES = buildAliases();
    /**
     * Maps entity id to canonical part name to state. Inner maps are created on first write, and
     * clearPart removes one once it is empty.
     */
    private static final ConcurrentHashMap<Integer, ConcurrentHashMap<String, PartState>> STATES = new ConcurrentHashMap<>();
    /**
     * The scale fields are resolved reflectively by their generated names, as the other part
     * fields are. If one is absent it stays null, and scaling on that axis is skipped silently.
     */
    private static final Field MODEL_PART_X_SCALE = resolveField("field_37938");
    private static final Field MODEL_PART_Y_SCALE = resolveField("field_37939");
    private static final Field MODEL_PART_Z_SCALE = resolveField("field_37940");

    private MLuaClientModelManager() {}

    public static void setCFrame(int entityId, String partName, MLuaCFrame cframe) {
        state(entityId, normalizePartName(partName)).cframe = cframe;
    }

    public static void setOffset(int entityId, String partName, LuaTable offset) {
        state(entityId, normalizePartName(partName)).offset = offset;
    }

    public static void setScale(int entityId, String partName, LuaTable scale) {
        state(entityId, normalizePartName(partName)).scale = scale;
    }

    public static void setVisible(int entityId, String partName, Boolean visible) {
        state(entityId, normalizePartName(partName)).visible = visible;
    }

    /**
     * Returns null when the entity or part has no state; unlike the setters, it does not create
     * one.
     */
    public static PartState getPartState(int entityId, String partName) {
        Map<String, PartState> entityStates = STATES.get(entityId);
        return entityStates == null ? null : entityStates.get(normalizePartName(partName));
    }

    /**
     * The result is a read-only view of the live inner map, so it reflects later setter calls; it
     * is empty when the entity has no state.
     */
    public static Map<String, PartState> getState(int entityId) {
        Map<String, PartState> entityStates = STATES.get(entityId);
        return entityStates == null ? Collections.emptyMap() : Collections.unmodifiableMap(entityStates);
    }

    /**
     * Default names come first, in Set.of iteration order, followed by stored names not already
     * present. A part set under an unknown name such as "wing" is appended.
     */
    public static Iterable<String> getPartNames(int entityId) {
        LinkedHashSet<String> names = new LinkedHashSet<>(DEFAULT_PART_NAMES);
        Map<String, PartState> entityStates = STATES.get(entityId);
        if (entityStates != null) {
            names.addAll(entityStates.keySet());
        }
        return names;
    }

    public static void clearPart(int entityId, String partName) {
        Map<String, PartState> entityStates = STATES.get(entityId);
        if (entityStates == null) {
            return;
        }
        entityStates.remove(normalizePartName(partName));
        if (entityStates.isEmpty()) {
            STATES.remove(entityId);
        }
    }

    public static void clearEntity(int entityId) {
        STATES.remove(entityId);
    }

    public static void clearAll() {
        STATES.clear();
    }

    /**
     * A null or blank name means "body". Lookup is exact first, then with underscores, hyphens and
     * spaces removed, and it stays case-sensitive. "right-arm" collapses to "rightarm" and maps to
     * "rightArm", while "RIGHT ARM" collapses to "RIGHTARM", matches nothing and is returned
     * unchanged.
     */
    public static String normalizePartName(String partName) {
        if (partName == null || partName.isBlank()) {
            return "body";
        }
        String direct = PART_ALIASES.get(partName);
        if (direct != null) {
            return direct;
        }
        String collapsed = partName.replace("_", "").replace("-", "").replace(" ", "");
        direct = PART_ALIASES.get(collapsed);
        return direct != null ? direct : partName;
    }

    /**
     * Null fields in the state leave the part's current values as they are, so a part changes only
     * in the aspects a script set.
     */
    public static void applyState(class_630 part, PartState state) {
        if (part == null || state == null) {
            return;
        }
        if (state.cframe != null) {
            // The three Euler angles are written to three fields of the part in X, Y, Z order.
            double[] euler = state.cframe.toEulerAnglesXYZ();
            part.field_3654 = (float) euler[0];
            part.field_3675 = (float) euler[1];
            part.field_3674 = (float) euler[2];
        }
        if (state.offset != null) {
            // The offset is written as absolute values that replace the part's own. A missing
            // component becomes 0, so {x = 2} gives 2, 0, 0.
            part.field_3657 = (float) component(state.offset, "X");
            part.field_3656 = (float) component(state.offset, "Y");
            part.field_3655 = (float) component(state.offset, "Z");
        }
        if (state.visible != null) {
            part.field_3665 = state.visible;
        }
        if (state.scale != null) {
            // Missing scale components also become 0, so {X = 2} sets the Y and Z scale to 0.
            applyScale(part, (float) component(state.scale, "X"), (float) component(state.scale, "Y"), (float) component(state.scale, "Z"));
        }
    }

    /**
     * Tries the uppercase key, then the lowercase one; nil in both yields 0.0 through optdouble.
     */
    private static double component(LuaTable table, String name) {
        LuaValue value = table.get(name);
        if (value.isnil()) {
            value = table.get(name.toLowerCase());
        }
        return value.optdouble(0.0);
    }

    private static void applyScale(class_630 part, float x, float y, float z) {
        trySet(MODEL_PART_X_SCALE, part, x);
        trySet(MODEL_PART_Y_SCALE, part, y);
        trySet(MODEL_PART_Z_SCALE, part, z);
    }

    /**
     * Skips an axis whose field could not be resolved; an access failure is ignored and leaves the
     * old value in place.
     */
    private static void trySet(Field field, class_630 part, float value) {
        if (field == null) {
            return;
        }
        try {
            field.setFloat(part, value);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * Returns null when the field does not exist, so the class still loads; setAccessible lets the
     * later setFloat calls write it.
     */
    private static Field resolveField(String name) {
        try {
            Field field = class_630.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Creates the inner map and the PartState on first use; computeIfAbsent keeps concurrent
     * writers on one shared instance.
     */
    private static PartState state(int entityId, String partName) {
        return STATES
            .computeIfAbsent(entityId, ignored -> new ConcurrentHashMap<>())
            .computeIfAbsent(partName, ignored -> new PartState());
    }

    private static Map<String, String> buildAliases() {
        Map<String, String> aliases = new LinkedHashMap<>();
        alias(aliases, "head", "head", "Head");
        alias(aliases, "hat", "hat", "Hat", "headwear", "Headwear");
        alias(aliases, "body", "body", "Body", "torso", "Torso", "chest", "Chest");
        alias(aliases, "rightArm", "rightArm", "RightArm", "right_arm", "Right_Arm", "rarm", "RArm", "rightHand", "RightHand");
        alias(aliases, "leftArm", "leftArm", "LeftArm", "left_arm", "Left_Arm", "larm", "LArm", "leftHand", "LeftHand");
        alias(aliases, "rightLeg", "rightLeg", "RightLeg", "right_leg", "Right_Leg", "rleg", "RLeg", "rightFoot", "RightFoot");
        alias(aliases, "leftLeg", "leftLeg", "LeftLeg", "left_leg", "Left_Leg", "lleg", "LLeg", "leftFoot", "LeftFoot");
        alias(aliases, "jacket", "jacket", "Jacket", "bodyLayer", "BodyLayer", "body_overlay", "BodyOverlay");
        alias(aliases, "rightSleeve", "rightSleeve", "RightSleeve", "right_sleeve", "Right_Sleeve", "rightArmLayer", "RightArmLayer");
        alias(aliases, "leftSleeve", "leftSleeve", "LeftSleeve", "left_sleeve", "Left_Sleeve", "leftArmLayer", "LeftArmLayer");
        alias(aliases, "rightPants", "rightPants", "RightPants", "right_pants", "Right_Pants", "rightLegLayer", "RightLegLayer");
        alias(aliases, "leftPants", "leftPants", "LeftPants", "left_pants", "Left_Pants", "leftLegLayer", "LeftLegLayer");
        alias(aliases, "cloak", "cloak", "Cloak", "cape", "Cape");
        alias(aliases, "ear", "ear", "Ear");
        alias(aliases, "ears", "ears", "Ears");
        return aliases;
    }

    /**
     * Collapsed forms are added too, so "right_arm" also registers "rightarm". A later alias call
     * with the same key would overwrite the canonical name.
     */
    private static void alias(Map<String, String> aliases, String canonical, String... names) {
        for (String name : names) {
            aliases.put(name, canonical);
            aliases.put(name.replace("_", "").replace("-", "").replace(" ", ""), canonical);
        }
    }

    /**
     * Mutable holder written only through the manager's setters; a null field means that aspect is
     * not overridden.
     */
    public static final class PartState {
        private MLuaCFrame cframe;
        private LuaTable offset;
        private LuaTable scale;
        private Boolean visible;

        public MLuaCFrame cframe() { return cframe; }
        public LuaTable offset() { return offset; }
        public LuaTable scale() { return scale; }
        public Boolean visible() { return visible; }
    }
}
