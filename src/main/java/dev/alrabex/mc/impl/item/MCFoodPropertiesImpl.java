/*
 * Read-only MCFoodProperties view of a class_4174, with each getter forwarding to one of its
 * methods.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.item.MCFoodProperties;

import net.minecraft.class_4174;

public class MCFoodPropertiesImpl implements MCFoodProperties {
    private final class_4174 inner;

    public MCFoodPropertiesImpl(class_4174 inner) { this.inner = inner; }

    /**
     * Returns the wrapped object to implementation code that needs the real type.
     */
    public class_4174 inner() { return inner; }

    @Override public int getNutrition() { return inner.method_19230(); }
    @Override public float getSaturationModifier() { return inner.method_19231(); }
    @Override public boolean isMeat() { return inner.method_19232(); }
    @Override public boolean isFastFood() { return inner.method_19234(); }
    @Override public boolean canAlwaysEat() { return inner.method_19233(); }
}
