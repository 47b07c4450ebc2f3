/*
 * Wraps a class_2591 so API code can read its registry key and build block entities of that type.
 * create turns the API position and state into their native forms, passes them to the wrapped
 * object, and wraps the result in MCBlockEntityImpl, giving null when nothing was built.
 */
package dev.alrabex.mc.impl.block.entity;

import dev.alrabex.mc.impl.block.MCBlockStateImpl;
import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.entity.MCBlockEntity;
import dev.alrabex.mcapi.block.entity.MCBlockEntityType;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MCBlockEntityTypeImpl implements MCBlockEntityType {
    private final class_2591<?> inner;

    public MCBlockEntityTypeImpl(class_2591<?> inner) {
        this.inner = inner;
    }

    public class_2591<?> inner() {
        return inner;
    }

    @Override
    public MCResourceLocation getRegistryName() {
        // When the registry has no key for this type, the method returns null rather than a
        // wrapped location.
        class_2960 key = class_7923.field_41181.method_10221(inner);
        return key == null ? null : MCResourceLocationImpl.fromReal(key);
    }

    /**
     * The caller chooses T and the cast is unchecked, so a mismatched T only shows up as
     * ClassCastException where the result is used. The state must be an MCBlockStateImpl, and the
     * position is copied coordinate by coordinate into a new class_2338.
     */
    @Override @SuppressWarnings("unchecked")
    public <T extends MCBlockEntity> T create(MCBlockPos pos, MCBlockState state) {
        class_2586 be = inner.method_11032(new class_2338(pos.getX(), pos.getY(), pos.getZ()),
                ((MCBlockStateImpl) state).inner());
        return (T) (be == null ? null : new MCBlockEntityImpl(be));
    }
}
