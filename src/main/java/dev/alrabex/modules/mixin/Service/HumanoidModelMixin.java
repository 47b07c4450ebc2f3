/*
 * After each setupAnim of class_572 finishes, replaces the rotation angles of the model's parts
 * with script-supplied bone poses for that entity. Poses come from MLuaBonePose by entity id, as a
 * map from bone names such as "head" or "leftLeg" to CFrames. Each part gets its bone's CFrame
 * turned into XYZ Euler angles. Because this runs at TAIL, those angles overwrite what the vanilla
 * animation set, but only for bones present in the map.
 */
package dev.alrabex.modules.mixin.Service;

import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.animation.MLuaBonePose;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class HumanoidModelMixin {

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void mlua$applyBonePoses(class_1309 entity, float limbSwing, float limbSwingAmount,
                                      float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity == null) return;
        int entityId = entity.method_5628();
        Map<String, MLuaCFrame> pose = MLuaBonePose.getPose(entityId);
        if (pose == null || pose.isEmpty()) return;

        class_572<?> self = (class_572<?>)(Object) this;

        // The "head" CFrame is applied to both field_3398 and field_3394, so both parts turn
        // together.
        applyPose(self.field_3398, pose.get("head"));
        applyPose(self.field_3394, pose.get("head"));
        applyPose(self.field_3391, pose.get("body"));

        applyPose(self.field_3401, pose.get("rightArm"));
        applyPose(self.field_27433, pose.get("leftArm"));

        applyPose(self.field_3392, pose.get("rightLeg"));
        applyPose(self.field_3397, pose.get("leftLeg"));

        // Overlay layers are looked up by name since they are not declared on every humanoid model
        applyReflectivePose(self, pose, "jacket", "body");
        applyReflectivePose(self, pose, "rightSleeve", "rightArm");
        applyReflectivePose(self, pose, "leftSleeve", "leftArm");
        applyReflectivePose(self, pose, "rightPants", "rightLeg");
        applyReflectivePose(self, pose, "leftPants", "leftLeg");
    }

    /**
     * Missing parts or bones are skipped, so a map holding only "head" changes just those two
     * parts and leaves the rest as animated.
     */
    private static void applyPose(class_630 part, MLuaCFrame cframe) {
        if (part == null || cframe == null) return;
        double[] euler = cframe.toEulerAnglesXYZ();
        part.field_3654 = (float) euler[0];
        part.field_3675 = (float) euler[1];
        part.field_3674 = (float) euler[2];
    }

    private static void applyReflectivePose(class_572<?> self,
                                             Map<String, MLuaCFrame> pose,
                                             String fieldName, String boneName) {
        try {
            // getField finds only public fields, including inherited ones; if the field is absent
            // or unreadable, the exception is swallowed and that layer keeps its vanilla angles.
            Field field = class_572.class.getField(fieldName);
            Object part = field.get(self);
            if (part instanceof class_630 mp) {
                applyPose(mp, pose.get(boneName));
            }
        } catch (Exception ignored) {}
    }
}
