/*
 * Links two hooks on class_591 through one per-instance field. setupAnim records the entity id it
 * animated and hands the model to MLuaHumanoidPoseApplier. The later renderToBuffer call uses that
 * id to decide whether to cancel drawing. Rendering therefore relies on setupAnim having run first
 * for the same entity.
 */
package dev.alrabex.modules.mixin.Service;

import dev.alrabex.runtime.client.MLuaClientRenderManager;
import dev.alrabex.runtime.client.MLuaHumanoidPoseApplier;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_572;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering of the built-in player model when a custom entity model
 * replaces the player. Also applies CFrame-based bone poses
 * on top of vanilla animation for player entities.
 */
@Mixin(class_591.class)
public abstract class PlayerModelMixin {

    /**
     * Starts at -1 until setupAnim first runs, so a render before any animation queries
     * hasEntityModel with -1.
     */
    private int mlua$entityId = -1;

    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true)
    private void mlua$hideReplacedPlayer(class_4587 poseStack, class_4588 vertexConsumer,
                                          int packedLight, int packedOverlay, int color,
                                          CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla draw for this call.
        if (MLuaClientRenderManager.hasEntityModel(mlua$entityId)) {
            ci.cancel();
        }
    }

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void mlua$applyPlayerBonePoses(class_1309 player, float limbSwing,
                                            float limbSwingAmount, float ageInTicks,
                                            float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (player == null) return;
        mlua$entityId = player.method_5628();
        MLuaHumanoidPoseApplier.apply((class_572) (Object) this, player.method_5628());
    }
}
