/*
 * Adapts a class_1842 to MCPotion, forwarding each call to the object fixed at construction.
 */
package dev.alrabex.mc.impl.item.alchemy;

import dev.alrabex.mcapi.item.alchemy.MCPotion;

import java.util.List;

import net.minecraft.class_1842;

public class MCPotionImpl implements MCPotion {
    private final class_1842 inner;

    public MCPotionImpl(class_1842 inner) {
        this.inner = inner;
    }

    public class_1842 inner() { return inner; }

    @Override
    public String getName(String prefix) {
        return inner.method_8051(prefix);
    }

    @Override
    public List<Object> getEffects() {
        // List.copyOf returns an unmodifiable snapshot, so callers cannot change the list taken
        // from the wrapped object, and a null element throws NullPointerException.
        return List.copyOf(inner.method_8049());
    }
}
