/*
 * Tool tier values: level, uses, speed, damage bonus, enchantability and an untyped tag.
 */
package dev.alrabex.mcapi.item;

public interface MCTier {

    int getLevel();
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
    int getEnchantmentValue();
    Object getTag();
}
