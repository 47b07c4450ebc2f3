/*
 * A client-side player adapter that adds only a null-safe factory and a typed accessor to
 * MCPlayerImpl; all other behaviour is inherited.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCLocalPlayer;

/**
 * {@link MCLocalPlayer} 的实现，包装 Minecraft 的 LocalPlayer。
 * <p>
 * 这只在客户端可用。
 */
public class MCLocalPlayerImpl extends MCPlayerImpl implements MCLocalPlayer {

    public MCLocalPlayerImpl(net.minecraft.class_746 inner) {
        super(inner);
    }

    /**
     * The cast cannot fail, because the only constructor accepts a class_746 and stores it in the
     * inherited field.
     */
    private net.minecraft.class_746 localPlayer() {
        return (net.minecraft.class_746) inner;
    }

    public static MCLocalPlayerImpl fromReal(net.minecraft.class_746 inner) {
        return inner == null ? null
                : new MCLocalPlayerImpl(inner);
    }

}
