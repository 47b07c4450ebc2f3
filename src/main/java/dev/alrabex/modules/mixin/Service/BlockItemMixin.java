/*
 * Hooks the place method of class_1747 at entry and at return. On entry it stores
 * context.method_8036() in the dispatcher's PLACER so callbacks that run during placement can read
 * it. On return it fires a block-place event with three context values, but only when four
 * conditions hold: the returned class_1269 is non-null, it passes method_23665, method_8036() is
 * non-null, and a Fabric loader provider exists.
 */
package dev.alrabex.modules.mixin.Service;

import dev.alrabex.loader.impl.fabric.FabricLoaderProvider;
import dev.alrabex.loader.impl.fabric.MLuaFabricMod;
import dev.alrabex.minecraft.scripted.MLuaBlockCallbackDispatcher;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1747.class)
public abstract class BlockItemMixin {
    /** The placed block's onPlace runs during the placement, with this player. */
    @Inject(method = "place", at = @At("HEAD"))
    private void mlua$beforePlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        MLuaBlockCallbackDispatcher.PLACER.set(context.method_8036());
    }

    @Inject(method = "place", at = @At("RETURN"))
    private void mlua$afterPlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        // PLACER is cleared first, before the result is inspected, so the value does not outlive
        // this call even when no event fires.
        MLuaBlockCallbackDispatcher.PLACER.remove();
        class_1269 result = cir.getReturnValue();
        FabricLoaderProvider provider = MLuaFabricMod.provider();
        if (result != null && result.method_23665()
                && context.method_8036() != null
                && provider != null) {
            provider.fabricEvents().fireBlockPlace(
                    context.method_8036(),
                    context.method_8045(),
                    context.method_8037()
            );
        }
    }
}
