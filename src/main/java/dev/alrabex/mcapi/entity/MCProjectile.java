/*
 * Marks an entity as a projectile; it adds nothing to MCEntity.
 */
package dev.alrabex.mcapi.entity;

public interface MCProjectile extends MCEntity {
}
