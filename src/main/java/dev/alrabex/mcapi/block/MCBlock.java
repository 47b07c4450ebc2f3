/*
 * Describes a block type, which supplies a default block state along with its naming, sound,
 * enchantment and explosion-resistance values.
 */
package dev.alrabex.mcapi.block;

import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCBlock {
    MCBlockState defaultBlockState();

    String getDescriptionId();

    MCResourceLocation getRegistryName();

    MCSoundType getSoundType();

    boolean isEnabledForEnchantment();

    float getExplosionResistance();
}
