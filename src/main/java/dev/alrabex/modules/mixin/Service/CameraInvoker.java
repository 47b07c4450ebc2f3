/*
 * Invoker interface that lets other code call class_4184's setPosition with three double
 * coordinates by casting an instance to this type.
 */
package dev.alrabex.modules.mixin.Service;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4184.class)
public interface CameraInvoker {
    @Invoker("setPosition")
    void mlua$invokeSetPosition(double x, double y, double z);
}
