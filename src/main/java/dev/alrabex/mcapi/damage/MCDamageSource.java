package dev.alrabex.mcapi.damage;

import dev.alrabex.mcapi.entity.MCEntity;

/** The cause of a hit, mirroring {@code net.minecraft.world.damagesource.DamageSource}. */
public interface MCDamageSource {

    /** The entity responsible, e.g. the shooter of an arrow; null when there is none. */
    MCEntity getEntity();

    /** The entity that dealt the hit itself, e.g. the arrow; null when there is none. */
    MCEntity getDirectEntity();

    boolean isProjectile();

    boolean isExplosion();

    boolean isFall();

    boolean isFire();

    boolean isMagic();
}
