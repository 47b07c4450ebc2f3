/*
 * A server-player adapter over class_3222 that inherits player behaviour. It overrides
 * getConnection to return field_13987 without the run-time type check the parent performs.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCServerPlayer;
import dev.alrabex.mcapi.world.MCServerLevel;

/**
 * {@link MCServerPlayer} 的实现，包装 Minecraft 的 ServerPlayer。
 */
public class MCServerPlayerImpl extends MCPlayerImpl implements MCServerPlayer {

    public MCServerPlayerImpl(net.minecraft.class_3222 inner) {
        super(inner);
    }

    private net.minecraft.class_3222 serverPlayer() {
        return (net.minecraft.class_3222) inner;
    }

    public static MCServerPlayerImpl fromReal(net.minecraft.class_3222 inner) {
        return inner == null ? null
                : new MCServerPlayerImpl(inner);
    }

    @Override
    public MCServerLevel serverLevel() {
        return null;
    }

    @Override
    public Object getConnection() {
        // The cast in serverPlayer cannot fail, because every instance is constructed from a
        // class_3222.
        net.minecraft.class_3222 sp = serverPlayer();
        return sp.field_13987;
    }
}
