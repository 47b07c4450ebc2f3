// Stand-in for the game's class_1928 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

/** A level's game rules: one value per registered rule key. */
public class class_1928 {
    /**
     * Rules are kept and visited in registration order, while the game keeps its rule types sorted
     * by rule name.
     */
    private static final Map<class_4313<?>, class_4314<?>> RULE_TYPES = new LinkedHashMap<>();

    public static final class_4313<class_4310> DO_DAYLIGHT_CYCLE = register("doDaylightCycle", class_4310.create(true));
    public static final class_4313<class_4310> DO_WEATHER_CYCLE = register("doWeatherCycle", class_4310.create(true));
    public static final class_4313<class_4310> KEEP_INVENTORY = register("keepInventory", class_4310.create(false));
    public static final class_4313<class_4310> DO_MOB_SPAWNING = register("doMobSpawning", class_4310.create(true));
    public static final class_4313<class_4310> MOB_GRIEFING = register("mobGriefing", class_4310.create(true));
    public static final class_4313<class_4310> DO_TILE_DROPS = register("doTileDrops", class_4310.create(true));
    public static final class_4313<class_4310> NATURAL_REGENERATION = register("naturalRegeneration", class_4310.create(true));
    public static final class_4313<class_4312> RANDOM_TICK_SPEED = register("randomTickSpeed", class_4312.create(3));

    private final Map<class_4313<?>, class_4315<?>> values = new LinkedHashMap<>();

    public class_1928() {
        for (Map.Entry<class_4313<?>, class_4314<?>> e : RULE_TYPES.entrySet()) {
            values.put(e.getKey(), e.getValue().create());
        }
    }

    public static synchronized <T extends class_4315<T>> class_4313<T> register(String name, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name);
        if (RULE_TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        RULE_TYPES.put(key, type);
        return key;
    }

    /** Shows every registered rule key with its type to the visitor. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void method_20744(class_4311 visitor) {
        for (Map.Entry<class_4313<?>, class_4314<?>> e : RULE_TYPES.entrySet()) {
            // Only the generic visit runs here; the game's visitor also gets a per-type callback
            // (boolean or integer) for each rule, which this interface lacks.
            visitor.method_20762((class_4313) e.getKey(), (class_4314) e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) {
        return (T) values.get(key);
    }

    public boolean getBoolean(class_4313<class_4310> key) { return method_20746(key).method_20753(); }

    public int getInt(class_4313<class_4312> key) { return method_20746(key).method_20763(); }

    /** Sees each rule key with its type. */
    public interface class_4311 {
        default <T extends class_4315<T>> void method_20762(class_4313<T> key, class_4314<T> type) {
        }
    }

    /** A rule key: the rule's name. */
    public static final class class_4313<T extends class_4315<T>> {
        private final String name;

        public class_4313(String name) {
            this.name = name;
        }

        public String method_20771() { return name; }

        @Override
        public boolean equals(Object o) { return o instanceof class_4313<?> k && k.name.equals(name); }

        @Override
        public int hashCode() { return name.hashCode(); }

        @Override
        public String toString() { return name; }
    }

    /** A rule type: makes the value a new rule set starts with. */
    public static final class class_4314<T extends class_4315<T>> {
        private final Function<class_4314<T>, T> factory;

        public class_4314(Function<class_4314<T>, T> factory) {
            this.factory = factory;
        }

        public T create() { return factory.apply(this); }
    }

    /** A rule's current value. */
    public abstract static class class_4315<T extends class_4315<T>> {
        protected final class_4314<T> type;

        protected class_4315(class_4314<T> type) {
            this.type = type;
        }
    }

    /** A true/false rule. */
    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        public class_4310(class_4314<class_4310> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static class_4314<class_4310> create(boolean initial) {
            return new class_4314<>(type -> new class_4310(type, initial));
        }

        public boolean method_20753() { return value; }

        /**
         * The server argument is ignored, so no change callback runs; the game's rule notifies its
         * type's change callback with the server after setting the value.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return Boolean.toString(value); }
    }

    /** A whole-number rule. */
    public static class class_4312 extends class_4315<class_4312> {
        private int value;

        public class_4312(class_4314<class_4312> type, int value) {
            super(type);
            this.value = value;
        }

        public static class_4314<class_4312> create(int initial) {
            return new class_4314<>(type -> new class_4312(type, initial));
        }

        public int method_20763() { return value; }

        /**
         * As with the true/false rule, the server is ignored and no change callback runs.
         */
        public void method_35236(int value, MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return Integer.toString(value); }
    }
}
