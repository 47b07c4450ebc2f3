/*
 * Wraps a map colour, exposing its id from field_16021 and its RGB value from field_16011.
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCMapColor;

import net.minecraft.class_3620;

public class MCMapColorImpl implements MCMapColor {
    private final class_3620 inner;

    public MCMapColorImpl(class_3620 inner) {
        this.inner = inner;
    }

    public static MCMapColorImpl fromReal(class_3620 inner) {
        return inner == null ? null : new MCMapColorImpl(inner);
    }
    public class_3620 inner() { return inner; }

    /**
     * Both getters read fields directly, so a wrapper built with null throws on either one.
     */
    @Override public int getId() { return inner.field_16021; }
    @Override public int getRGB() { return inner.field_16011; }
}
