// Stand-in for the game's class_7924 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Keys naming registries that levels reach through their registry set. */
public final class class_7924 {
    private class_7924() {
    }

    public static final class_5321<class_2378<class_1959>> field_41236 =
            class_5321.ofRegistry(new class_2960("minecraft", "worldgen/biome"));
    /** Damage types; the entry type stays open so any damage-type object can be looked up. */
    public static final class_5321<class_2378<Object>> field_42534 =
            class_5321.ofRegistry(new class_2960("minecraft", "damage_type"));
}
