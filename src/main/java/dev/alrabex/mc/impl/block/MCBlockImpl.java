/*
 * Wraps a block object behind MCBlock, routing default state, sound type and registry name lookups
 * through the sibling wrappers. fromReal picks the door subclass, so code that needs MCDoorBlock
 * methods should obtain blocks through it rather than through the constructor.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.block.MCBlock;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.MCSoundType;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * fromReal maps null to null, and a door to MCDoorBlockImpl, which extends this wrapper.
 */
public class MCBlockImpl implements MCBlock {
    private final class_2248 inner;

    public MCBlockImpl(class_2248 inner) {
        this.inner = inner;
    }

    public static MCBlockImpl fromReal(class_2248 inner) {
        if (inner instanceof class_2323 door) {
            return new MCDoorBlockImpl(door);
        }
        return inner == null ? null : new MCBlockImpl(inner);
    }
    public class_2248 inner() { return inner; }

    @Override
    public MCBlockState defaultBlockState() {
        return MCBlockStateImpl.fromReal(inner.method_9564());
    }

    @Override
    public String getDescriptionId() {
        return inner.method_9539();
    }

    @Override
    public MCResourceLocation getRegistryName() {
        // Looks the block up in the registry held by class_7923.field_41175; a null key becomes a
        // null location rather than a wrapper around null.
        class_2960 key = class_7923.field_41175.method_10221(inner);
        return key == null ? null : MCResourceLocationImpl.fromReal(key);
    }

    @Override
    public MCSoundType getSoundType() {
        // The sound type is requested for the block's default state only.
        return MCSoundTypeImpl.fromReal(inner.method_9573(inner.method_9564()));
    }

    @Override
    public boolean isEnabledForEnchantment() {
        // 默认返回 true
        return true;
    }

    @Override
    public float getExplosionResistance() {
        return inner.method_9520();
    }
}
