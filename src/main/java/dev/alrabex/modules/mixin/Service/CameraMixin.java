package dev.alrabex.modules.mixin.Service;

import dev.alrabex.minecraft.client.MLuaCameraController;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow protected abstract void setRotation(float yRot, float xRot);

    /**
     * Runs after the camera is set up from its entity: in Scriptable mode with a CFrame set, the
     * script's position and angles replace the entity's.
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void mlua$applyScriptableCamera(class_1297 entity, class_5498 type, CallbackInfo ci) {
        class_243 pos = MLuaCameraController.getScriptablePosition();
        if (pos == null) return;
        class_4184 self = (class_4184) (Object) this;
        setRotation(MLuaCameraController.getScriptableYaw(self.method_19330()), MLuaCameraController.getScriptablePitch(self.method_19329()));
        ((CameraInvoker) this).mlua$invokeSetPosition(pos.field_1352, pos.field_1351, pos.field_1350);
    }
}
