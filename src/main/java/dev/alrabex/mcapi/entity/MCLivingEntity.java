/*
 * Adds health, damage, effects, equipment slots and attributes to the base entity contract, so
 * callers can query and change a living entity without knowing the backing implementation.
 */
package dev.alrabex.mcapi.entity;

import dev.alrabex.mcapi.damage.MCDamageSource;
import dev.alrabex.mcapi.effect.MCMobEffect;
import dev.alrabex.mcapi.effect.MCMobEffectInstance;
import dev.alrabex.mcapi.entity.attributes.MCAttribute;
import dev.alrabex.mcapi.entity.attributes.MCAttributeInstance;
import dev.alrabex.mcapi.item.MCItemStack;

public interface MCLivingEntity extends MCEntity {

    float getHealth();
    void setHealth(float health);

    float getMaxHealth();
    float getArmorValue();

    boolean hurt(MCDamageSource source, float amount);

    /**
     * Effects are added as full instances, such as those from MCMobEffectInstance.of, but are
     * removed and checked by the bare MCMobEffect.
     */
    boolean addEffect(MCMobEffectInstance effect);
    boolean removeEffect(MCMobEffect effect);
    boolean hasEffect(MCMobEffect effect);
    boolean removeAllEffects();

    MCItemStack getMainHandItem();
    MCItemStack getOffhandItem();
    MCItemStack getItemBySlot(MCEquipmentSlot slot);

    MCAttributeInstance getAttribute(MCAttribute attribute);

    @Override
    boolean isAlive();

    Iterable<MCItemStack> getArmorSlots();
    Iterable<MCItemStack> getAllSlots();
}
