package dev.alrabex.mcapi.effect;

import java.util.HashMap;
import java.util.Map;

/**
 * Effect type with display colour and a beneficial flag; instances are looked up by runtime ID
 * through the shared registry.
 */
public interface MCMobEffect {

    String getDescriptionId();

    int getColor();

    boolean isBeneficial();

    /** Retrieves an effect by its runtime ID, or null if not found. */
    static MCMobEffect byId(int rawId) { return registry.get(rawId); }

    /** Registers an effect under its runtime ID. */
    static void register(int rawId, MCMobEffect effect) { registry.put(rawId, effect); }

    /**
     * Interface fields are implicitly public static final, so every caller shares this one map;
     * register replaces any effect already held under that ID.
     */
    Map<Integer, MCMobEffect> registry = new HashMap<>();
}
