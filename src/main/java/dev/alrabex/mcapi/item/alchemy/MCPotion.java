/*
 * Defines the potion abstraction. byName hands both the lookup and the wrapping to the runtime,
 * while fromEffects builds a local potion from a name and an effect list.
 */
package dev.alrabex.mcapi.item.alchemy;

import dev.alrabex.mcapi.MCApiRuntime;

import java.util.Collections;
import java.util.List;

/**
 * Abstract Minecraft potion.
 */
public interface MCPotion {

    String getName(String prefix);

    List<Object> getEffects();

    static MCPotion byName(String name) {
        return (MCPotion) MCApiRuntime.wrapPotion(MCApiRuntime.lookupPotion(name));
    }

    static MCPotion fromEffects(String name, List<Object> effects) {
        // A null effect list becomes an immutable empty list, so getEffects on these potions never
        // returns null.
        final List<Object> eff = effects != null ? effects : Collections.emptyList();
        return new MCPotion() {
            @Override public String getName(String prefix) { return prefix + name; }
            @Override public List<Object> getEffects() { return eff; }
        };
    }
}
