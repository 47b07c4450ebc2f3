// Stand-in for the game's class_3675 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Input helper: key objects by type and code, and the key state the host sets. */
public class class_3675 {
    public static final class_306 field_16237 = new class_306(class_307.field_1668, -1);

    private static final Set<Integer> DOWN_KEYS = new HashSet<>();

    /** Parses the form class_306.toString() gives ("key.keyboard.65", "key.mouse.0"). */
    public static class_306 getKey(String name) {
        // Only numeric codes parse here, so a keyboard name in the game's word form, such as
        // key.keyboard.a, fails parseInt and ends in IllegalArgumentException.
        if (name == null) throw new IllegalArgumentException("null key name");
        for (class_307 type : class_307.values()) {
            String prefix = type.prefix + ".";
            if (name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                if (rest.equals("unknown")) return field_16237;
                try {
                    return type.getOrCreate(Integer.parseInt(rest));
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Host side: sets whether a keyboard key (GLFW code) is held. */
    public static synchronized void setKeyDown(int code, boolean down) {
        if (down) DOWN_KEYS.add(code); else DOWN_KEYS.remove(code);
    }

    /**
     * Reads only what setKeyDown recorded, while the game's check asks GLFW for the window's live
     * key state.
     */
    public static synchronized boolean isKeyDown(int code) {
        return DOWN_KEYS.contains(code);
    }

    public static final class class_306 {
        private final class_307 type;
        private final int value;

        private class_306(class_307 type, int value) {
            this.type = type;
            this.value = value;
        }

        public int method_1444() { return value; }

        public int getValue() { return value; }

        public class_307 getType() { return type; }

        @Override
        public String toString() {
            return type.prefix + "." + (value < 0 ? "unknown" : String.valueOf(value));
        }
    }

    public enum class_307 {
        field_1668("key.keyboard"),
        field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        class_307(String prefix) {
            this.prefix = prefix;
        }

        public class_306 getOrCreate(int code) {
            if (code < 0 && this == field_1668) return field_16237;
            return keys.computeIfAbsent(code, c -> new class_306(this, c));
        }
    }
}
