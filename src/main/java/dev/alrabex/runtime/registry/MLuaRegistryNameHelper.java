/*
 * Turns a registry name into a readable title by dropping any namespace prefix, splitting on
 * underscores and capitalizing each word.
 */
package dev.alrabex.runtime.registry;

public final class MLuaRegistryNameHelper {
    private MLuaRegistryNameHelper() {
    }

    public static String displayName(String name) {
        // Only text after the first colon is kept; "mymod:iron_ore" keeps "iron_ore".
        String local = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
        String[] words = local.split("_");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            // Leading, trailing or doubled underscores give empty words, which are skipped, so
            // "iron__ore_x" becomes "Iron Ore X".
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            // Only the first character is uppercased and the rest is kept as written, so "tNT"
            // becomes "TNT".
            if (word.length() == 1) {
                out.append(Character.toUpperCase(word.charAt(0)));
            } else {
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }
}
