/*
 * Wraps a class_1761 as an MCCreativeModeTab. The display name is the string form of method_7737,
 * and getRegistryName always returns null.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mcapi.core.MCResourceLocation;
import dev.alrabex.mcapi.item.MCCreativeModeTab;

import net.minecraft.class_1761;

public class MCCreativeModeTabImpl implements MCCreativeModeTab {
    private final class_1761 inner;

    public MCCreativeModeTabImpl(class_1761 inner) { this.inner = inner; }

    @Override public String getDisplayName() { return inner.method_7737().getString(); }
    @Override public MCResourceLocation getRegistryName() { return null; }
}
