/*
 * Hooks the renderer's FOV lookup so the value the game computed passes through
 * MLuaCameraController before it is returned.
 */
package dev.alrabex.modules.mixin.Service;

import dev.alrabex.minecraft.client.MLuaCameraController;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /** The game's FOV goes through the script's override and multiplier. */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void mlua$applyFovOverride(CallbackInfoReturnable<Double> cir) {
        // Reads the computed FOV as a primitive double, and the controller's result becomes the
        // return value. Replacing the value requires the cancellable flag on the injection.
        cir.setReturnValue(MLuaCameraController.applyFovOverride(cir.getReturnValueD()));
    }
}
