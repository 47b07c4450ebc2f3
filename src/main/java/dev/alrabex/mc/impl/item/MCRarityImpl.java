/*
 * Converts rarities between class_1814 and MCRarity in both directions.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCRarity;

import net.minecraft.class_1814;

/**
 * Maps between {@link class_1814} and {@link MCRarity}.
 */
public final class MCRarityImpl {
    private MCRarityImpl() {}

    public static MCRarity fromReal(class_1814 rarity) {
        // Null falls back to COMMON here, and toReal falls back to field_8906, the constant COMMON
        // maps to.
        if (rarity == null) return MCRarity.COMMON;
        // Four pairs with no default mirror toReal, so field_8903 becomes RARE and RARE goes back
        // to field_8903.
        return switch (rarity) {
            case field_8906 -> MCRarity.COMMON;
            case field_8907 -> MCRarity.UNCOMMON;
            case field_8903 -> MCRarity.RARE;
            case field_8904 -> MCRarity.EPIC;
        };
    }

    public static class_1814 toReal(MCRarity rarity) {
        if (rarity == null) return class_1814.field_8906;
        return switch (rarity) {
            case COMMON -> class_1814.field_8906;
            case UNCOMMON -> class_1814.field_8907;
            case RARE -> class_1814.field_8903;
            case EPIC -> class_1814.field_8904;
        };
    }
}
