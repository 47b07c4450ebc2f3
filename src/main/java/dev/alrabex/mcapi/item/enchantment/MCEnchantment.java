/*
 * Declares the enchantment contract: level bounds, a cost range per level, treasure and curse
 * flags, and a check for whether it applies to an item.
 */
package dev.alrabex.mcapi.item.enchantment;

/**
 * Abstract Minecraft enchantment.
 */
public interface MCEnchantment {

    String getDescriptionId();

    int getMaxLevel();

    int getMinLevel();

    int getMinCost(int level);

    int getMaxCost(int level);

    boolean isTreasureOnly();

    boolean isCurse();

    boolean canApply(Object itemStack);
}
