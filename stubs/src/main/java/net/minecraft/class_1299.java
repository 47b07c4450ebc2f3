// Stand-in for the game's class_1299 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1299<T extends class_1297> {
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 level);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 category;
        private class_4048 dimensions = class_4048.method_18384(0.6f, 1.8f);

        private class_1300(class_4049<T> factory, class_1311 category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 category) {
            return new class_1300<>(factory, category);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.method_18384(width, height);
            return this;
        }

        /** Network tracking range: no network here, so only accepted. */
        public class_1300<T> method_27299(int range) {
            return this;
        }

        /** Network update interval: no network here, so only accepted. */
        public class_1300<T> method_27300(int interval) {
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, category, dimensions, id);
        }
    }

    /** Built-in types, by id, for whoever fills the entity type registry. */
    public static final Map<String, class_1299<?>> BUILTIN = new LinkedHashMap<>();

    public static final class_1299<class_1297> field_6112 = builtin("lightning_bolt",
            class_1300.<class_1297>method_5903(class_1297::new, class_1311.field_17715).method_17687(0.0f, 0.0f));
    public static final class_1299<class_1542> ITEM = builtin("item",
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25f, 0.25f));
    public static final class_1299<class_1657> PLAYER = builtin("player",
            class_1300.<class_1657>method_5903((t, l) -> null, class_1311.field_17715).method_17687(0.6f, 1.8f));
    public static final class_1299<class_1314> ZOMBIE = builtin("zombie",
            class_1300.<class_1314>method_5903(class_1314::new, class_1311.field_6302).method_17687(0.6f, 1.95f));
    public static final class_1299<class_1314> PIG = builtin("pig",
            class_1300.<class_1314>method_5903(class_1314::new, class_1311.field_6294).method_17687(0.9f, 0.9f));

    private static <T extends class_1297> class_1299<T> builtin(String name, class_1300<T> builder) {
        class_1299<T> type = builder.method_5905("minecraft:" + name);
        BUILTIN.put("minecraft:" + name, type);
        return type;
    }

    static {
        // The game's zombie also gets a follow range of 35 and a reinforcement-chance attribute;
        // here follow range keeps the mob default of 16.
        ZOMBIE.setDefaultAttributes(class_1308.method_26828().method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 3.0).method_26868(class_5134.field_23724, 2.0).method_26866());
        PIG.setDefaultAttributes(class_1308.method_26828().method_26868(class_5134.field_23716, 10.0)
                .method_26868(class_5134.field_23719, 0.25).method_26866());
        // The game gives the player further attributes, such as luck.
        PLAYER.setDefaultAttributes(class_1309.createLivingAttributes().method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1).add(class_5134.field_23723).method_26866());
    }

    private final class_4049<T> factory;
    private final class_1311 category;
    private final class_4048 dimensions;
    private final String buildId;
    private class_5132 defaultAttributes;

    public class_1299(class_4049<T> factory, class_1311 category, class_4048 dimensions, String buildId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.buildId = buildId;
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T method_5883(class_1937 level) {
        return factory.create(this, level);
    }

    public class_1311 category() { return category; }
    public class_4048 dimensions() { return dimensions; }

    /** Default attributes of the built-in living types (the loader's registry holds the mod's). */
    public class_5132 defaultAttributes() { return defaultAttributes; }
    private void setDefaultAttributes(class_5132 attributes) { this.defaultAttributes = attributes; }

    /** The registry id if registered, else the id the type was built with. */
    public String id() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id != null ? id.toString() : buildId;
    }

    public String method_5882() {
        String id = id();
        return "entity." + (id == null ? "unknown" : id.replace(':', '.'));
    }

    @Override
    public String toString() { return id(); }
}
