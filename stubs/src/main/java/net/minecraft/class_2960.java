// Stand-in for the game's class_2960 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A namespaced id "namespace:path"; lowercase letters, digits and _ - . (and / in the path). */
public class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        if (!validNamespace(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!validPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public class_2960(String id) {
        this(namespaceOf(id, ':'), pathOf(id, ':'));
    }

    private static String namespaceOf(String id, char separator) {
        int i = id.indexOf(separator);
        return i > 0 ? id.substring(0, i) : "minecraft";
    }

    private static String pathOf(String id, char separator) {
        int i = id.indexOf(separator);
        return i >= 0 ? id.substring(i + 1) : id;
    }

    public static boolean validNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean validPath(String s) {
        // An empty path, as in "ns:", is refused in this stub; the game's identifier checks only
        // the characters, so it accepts an empty path.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** Splits at the separator; no separator means the "minecraft" namespace. Throws on bad characters. */
    public static class_2960 method_12838(String id, char separator) {
        return new class_2960(namespaceOf(id, separator), pathOf(id, separator));
    }

    /** Parses "ns:path" or "path", giving null when the id is not valid. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        try {
            return new class_2960(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(class_2960 o) {
        // This stub orders by the whole "ns:path" text; the game's identifier compares paths first
        // and namespaces only on a tie.
        return toString().compareTo(o.toString());
    }
}
