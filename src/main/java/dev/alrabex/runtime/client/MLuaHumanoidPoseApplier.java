/*
 * Copies a per-entity bone pose and per-part model states onto a humanoid model's parts. Rotations
 * from MLuaBonePose go onto seven directly held parts, and onto extra parts found by field name
 * that reuse a matching bone, such as jacket taking body. States from MLuaClientModelManager are
 * applied after all poses, to the same parts, to further named fields, and to any other part names
 * the manager lists for the entity, so state changes land last.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.animation.MLuaBonePose;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_572;
import net.minecraft.class_630;

public final class MLuaHumanoidPoseApplier {

    private MLuaHumanoidPoseApplier() {
    }

    public static void apply(class_572<?> self, int entityId) {
        // With no pose (an empty map) the parts keep their rotations; model states still apply.
        Map<String, MLuaCFrame> pose = MLuaBonePose.getPose(entityId);

        applyPose(self.field_3398,       pose.get("head"));
        // The hat takes the head bone's rotation so the two move together.
        applyPose(self.field_3394,       pose.get("head"));
        applyPose(self.field_3391,       pose.get("body"));
        applyPose(self.field_3401,       pose.get("rightArm"));
        applyPose(self.field_27433,      pose.get("leftArm"));
        applyPose(self.field_3392,       pose.get("rightLeg"));
        applyPose(self.field_3397,       pose.get("leftLeg"));

        // Each field is looked up by name on the runtime class and its superclasses; if none
        // exists, that part is skipped.
        applyReflectivePose(self, pose, "jacket", "body");
        applyReflectivePose(self, pose, "rightSleeve", "rightArm");
        applyReflectivePose(self, pose, "leftSleeve", "leftArm");
        applyReflectivePose(self, pose, "rightPants", "rightLeg");
        applyReflectivePose(self, pose, "leftPants", "leftLeg");

        applyModelState(self.field_3398, entityId, "head");
        // The hat's state is read under "hat" even though its pose came from "head".
        applyModelState(self.field_3394, entityId, "hat");
        applyModelState(self.field_3391, entityId, "body");
        applyModelState(self.field_3401, entityId, "rightArm");
        applyModelState(self.field_27433, entityId, "leftArm");
        applyModelState(self.field_3392, entityId, "rightLeg");
        applyModelState(self.field_3397, entityId, "leftLeg");

        applyReflectiveState(self, entityId, "jacket");
        applyReflectiveState(self, entityId, "rightSleeve");
        applyReflectiveState(self, entityId, "leftSleeve");
        applyReflectiveState(self, entityId, "rightPants");
        applyReflectiveState(self, entityId, "leftPants");
        applyReflectiveState(self, entityId, "cloak");
        applyReflectiveState(self, entityId, "ear");
        applyReflectiveState(self, entityId, "ears");

        for (String partName : MLuaClientModelManager.getPartNames(entityId)) {
            // Names already handled above are skipped so their state is not applied twice; any
            // other listed name is treated as a field name and resolved by reflection.
            if ("head".equals(partName)
                    || "hat".equals(partName)
                    || "body".equals(partName)
                    || "rightArm".equals(partName)
                    || "leftArm".equals(partName)
                    || "rightLeg".equals(partName)
                    || "leftLeg".equals(partName)
                    || "jacket".equals(partName)
                    || "rightSleeve".equals(partName)
                    || "leftSleeve".equals(partName)
                    || "rightPants".equals(partName)
                    || "leftPants".equals(partName)
                    || "cloak".equals(partName)
                    || "ear".equals(partName)
                    || "ears".equals(partName)) {
                continue;
            }
            applyReflectiveState(self, entityId, partName);
        }
    }

    private static void applyPose(class_630 part, MLuaCFrame cframe) {
        // A missing bone leaves the part as it is. Otherwise the three fields are overwritten, not
        // added to, with the X, Y and Z Euler angles.
        if (part == null || cframe == null) {
            return;
        }
        double[] euler = cframe.toEulerAnglesXYZ();
        part.field_3654 = (float) euler[0];
        part.field_3675 = (float) euler[1];
        part.field_3674 = (float) euler[2];
    }

    private static void applyReflectivePose(class_572<?> self,
                                            Map<String, MLuaCFrame> pose,
                                            String fieldName,
                                            String boneName) {
        class_630 part = resolveReflectivePart(self, fieldName);
        if (part == null) {
            return;
        }
        applyPose(part, pose.get(boneName));
    }

    private static void applyModelState(class_630 part, int entityId, String partName) {
        MLuaClientModelManager.applyState(part, MLuaClientModelManager.getPartState(entityId, partName));
    }

    private static void applyReflectiveState(class_572<?> self, int entityId, String fieldName) {
        class_630 part = resolveReflectivePart(self, fieldName);
        if (part == null) {
            return;
        }
        applyModelState(part, entityId, fieldName);
    }

    /**
     * Walks from the runtime class up through every superclass and returns the first field of that
     * name holding a part. A field of another type, or any lookup or access failure, moves the
     * search on to the next superclass. Nothing is cached, so each call repeats the search.
     */
    private static class_630 resolveReflectivePart(class_572<?> self, String fieldName) {
        for (Class<?> type = self.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object part = field.get(self);
                if (part instanceof class_630 modelPart) {
                    return modelPart;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
