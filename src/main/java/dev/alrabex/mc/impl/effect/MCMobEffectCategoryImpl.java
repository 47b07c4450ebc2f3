/*
 * Converts effect categories in both directions between the API enum and class_4081, using switch
 * expressions with one case per constant on each side.
 */
package dev.alrabex.mc.impl.effect;

import dev.alrabex.mcapi.effect.MCMobEffectCategory;

/**
 * {@link MCMobEffectCategory} 与 Minecraft 效果类别的双向映射。
 */
public final class MCMobEffectCategoryImpl {

    private MCMobEffectCategoryImpl() {}

    /** Minecraft MobEffectCategory -> API MCMobEffectCategory */
    public static MCMobEffectCategory fromReal(net.minecraft.class_4081 category) {
        // A null input gives NEUTRAL rather than throwing, just as toReal turns null into
        // field_18273, the constant that NEUTRAL maps to.
        if (category == null) return MCMobEffectCategory.NEUTRAL;
        // The switch expression has no default branch, so adding a constant to either enum stops
        // this from compiling until a matching case is added.
        return switch (category) {
            case field_18271 -> MCMobEffectCategory.BENEFICIAL;
            case field_18272 -> MCMobEffectCategory.HARMFUL;
            case field_18273 -> MCMobEffectCategory.NEUTRAL;
        };
    }

    /** API MCMobEffectCategory -> Minecraft MobEffectCategory */
    public static net.minecraft.class_4081 toReal(MCMobEffectCategory category) {
        if (category == null) return net.minecraft.class_4081.field_18273;
        return switch (category) {
            case BENEFICIAL -> net.minecraft.class_4081.field_18271;
            case HARMFUL -> net.minecraft.class_4081.field_18272;
            case NEUTRAL -> net.minecraft.class_4081.field_18273;
        };
    }
}
