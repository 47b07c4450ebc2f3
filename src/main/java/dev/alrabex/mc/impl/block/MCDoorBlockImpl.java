/*
 * Extends the block wrapper for doors, reading the open flag from a state and passing open changes
 * to the native door with the level and position converted.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.MCDoorBlock;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.world.MCLevel;

import net.minecraft.class_1937;
import net.minecraft.class_2323;
import net.minecraft.class_2338;

public class MCDoorBlockImpl extends MCBlockImpl implements MCDoorBlock {
    /**
     * Keeps a door-typed reference alongside the superclass field so method_10033 can be called
     * without a cast.
     */
    private final class_2323 inner;

    public MCDoorBlockImpl(class_2323 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public boolean isOpen(MCBlockState state) {
        // DoorBlock.OPEN property
        return ((MCBlockStateImpl) state).inner().method_11654(class_2323.field_10945);
    }

    @Override
    public void setOpen(MCLevel level, MCBlockState state, MCBlockPos pos, boolean open) {
        class_1937 world = ((MCLevelImpl) level).inner();
        // Copies the three coordinates into a new native position.
        class_2338 p = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        // The first argument is passed as null. The level must be an MCLevelImpl and the state an
        // MCBlockStateImpl, or the casts throw.
        inner.method_10033(null, world, ((MCBlockStateImpl) state).inner(), p, open);
    }
}
