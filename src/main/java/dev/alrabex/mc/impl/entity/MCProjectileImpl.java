/*
 * A projectile adapter that adds a null-safe factory and a typed accessor to MCEntityImpl and
 * otherwise inherits all entity behaviour.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCProjectile;

/**
 * {@link MCProjectile} 的实现，包装 Minecraft 的 Projectile。
 */
public class MCProjectileImpl extends MCEntityImpl implements MCProjectile {

    public MCProjectileImpl(net.minecraft.class_1676 inner) {
        super(inner);
    }

    /**
     * Casts the inherited inner field, which the constructor guarantees holds a class_1676.
     */
    private net.minecraft.class_1676 projectile() {
        return (net.minecraft.class_1676) inner;
    }

    public static MCProjectileImpl fromReal(net.minecraft.class_1676 inner) {
        return inner == null ? null
                : new MCProjectileImpl(inner);
    }
}
