/*
 * Gives an item type's stack and damage limits, creative tab, description ID, default stack and
 * whether it can be enchanted.
 */
package dev.alrabex.mcapi.item;

public interface MCItem {

    int getMaxStackSize();
    int getMaxDamage();

    boolean isDamageable(MCItemStack stack);

    MCCreativeModeTab getCreativeTab();
    String getDescriptionId();
    MCItemStack getDefaultInstance();

    boolean isEnabledForEnchantment();
}
