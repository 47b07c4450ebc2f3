/*
 * Converts between class_1836 and the two MCTooltipFlag values.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCTooltipFlag;

import net.minecraft.class_1836;

/**
 * Maps between {@link class_1836} and {@link MCTooltipFlag}.
 */
public final class MCTooltipFlagImpl {
    private MCTooltipFlagImpl() {}

    public static MCTooltipFlag fromReal(class_1836 flag) {
        if (flag == null) return MCTooltipFlag.NORMAL;
        // When method_8035 is true the result is ADVANCED; otherwise it is NORMAL, the same as for
        // null.
        return flag.method_8035() ? MCTooltipFlag.ADVANCED : MCTooltipFlag.NORMAL;
    }

    public static class_1836 toReal(MCTooltipFlag flag) {
        if (flag == null) return class_1836.class_1837.field_41070;
        // isAdvanced picks field_41071; otherwise the result is field_41070, which is also the
        // null fallback.
        return flag.isAdvanced() ? class_1836.class_1837.field_41071 : class_1836.class_1837.field_41070;
    }
}
