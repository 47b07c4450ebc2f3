/*
 * Accessor interface that returns the "sources" field of class_3283, a set of class_3285, when an
 * instance is cast to this type.
 */
package dev.alrabex.modules.mixin.Service;

import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3283.class)
public interface PackRepositoryAccessor {
    @Accessor("sources")
    Set<class_3285> mlua$getSources();
}
