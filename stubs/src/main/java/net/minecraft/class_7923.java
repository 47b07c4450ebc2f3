// Stand-in for the game's class_7923 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.List;

/** The built-in registries, empty until the host or the mod registers entries. */
public final class class_7923 {
    private class_7923() {
    }

    private static final class_2960 AIR = new class_2960("minecraft", "air");

    private static <T> class_2378<T> registry(String name, class_2960 defaultId) {
        return new class_2378<>(class_5321.<T>ofRegistry(new class_2960("minecraft", name)), defaultId);
    }

    public static final class_2378<class_3414> field_41172 = registry("sound_event", null);
    /** Fluids: the project reaches them only through fluid states, so the entry type stays open. */
    public static final class_2378<Object> field_41173 = registry("fluid", null);
    public static final class_2378<class_1291> field_41174 = registry("mob_effect", null);
    public static final class_2378<class_2248> field_41175 = registry("block", AIR);
    public static final class_2378<class_1887> field_41176 = registry("enchantment", null);
    public static final class_2378<class_1299<?>> field_41177 = registry("entity_type", null);
    public static final class_2378<class_1792> field_41178 = registry("item", AIR);
    public static final class_2378<class_1842> field_41179 = registry("potion", null);
    public static final class_2378<class_2396<?>> field_41180 = registry("particle_type", null);
    public static final class_2378<class_2591<?>> field_41181 = registry("block_entity_type", null);
    public static final class_2378<class_1320> field_41190 = registry("attribute", null);
    public static final class_2378<class_1761> field_44687 = registry("creative_mode_tab", null);

    public static List<class_2378<?>> all() {
        return List.of(field_41172, field_41173, field_41174, field_41175, field_41176, field_41177,
                field_41178, field_41179, field_41180, field_41181, field_41190, field_44687);
    }

    /** Freezes every built-in registry: later registrations throw. */
    public static void freezeAll() {
        for (class_2378<?> r : all()) r.freeze();
    }
}
