/*
 * Builds MCTier wrappers for class_1834 values, and creates six constants once when the class
 * loads.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCTier;

import net.minecraft.class_1834;

/**
 * Vanilla tool tier constants wrapped as {@link MCTier}.
 */
public final class MCTiersImpl {
    private MCTiersImpl() {}

    public static MCTier fromReal(class_1834 tiers) {
        // A null tier gives null. Otherwise each call makes a new MCTierImpl, so
        // fromReal(class_1834.field_8922) is a different object from WOOD.
        if (tiers == null) return null;
        return new MCTierImpl(tiers);
    }

    public static final MCTier WOOD = fromReal(class_1834.field_8922);
    public static final MCTier STONE = fromReal(class_1834.field_8927);
    public static final MCTier IRON = fromReal(class_1834.field_8923);
    public static final MCTier GOLD = fromReal(class_1834.field_8929);
    public static final MCTier DIAMOND = fromReal(class_1834.field_8930);
    public static final MCTier NETHERITE = fromReal(class_1834.field_22033);
}
