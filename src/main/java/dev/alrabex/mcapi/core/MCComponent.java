package dev.alrabex.mcapi.core;

/**
 * A chat/title/name text component mirroring
 * {@code net.minecraft.network.chat.Component} at the basic level:
 * literal content, the vanilla JSON serialization, and the
 * {@code Component.literal} helper.
 */
public interface MCComponent {

    /** Returns the literal string content. */
    String getString();

    /** Creates a component from literal text ({@code Component.literal}). */
    static MCMutableComponent literal(String text) {
        return new MCMutableComponent() {
            private String value = text;

            @Override
            public String getString() {
                return value;
            }

            @Override
            public void setString(String text) {
                value = text;
            }
        };
    }

    /** Serializes in the vanilla literal shape {@code {"text":"..."}}. */
    static String toJson(MCComponent component) {
        // Backslashes are escaped before quotes, so the backslash added for a quote is not doubled
        // again. a"b becomes {"text":"a\"b"}. Other control characters pass through unescaped.
        return "{\"text\":\"" + component.getString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    /**
     * Reconstructs a literal component from the vanilla literal shape. Malformed
     * or non-literal JSON is treated as literal text.
     */
    static MCMutableComponent fromJson(String json) {
        // Null, empty or blank input yields an empty literal instead of throwing.
        if (json == null || json.trim().isEmpty()) {
            return literal("");
        }
        String trimmed = json.trim();
        if (trimmed.startsWith("{\"text\":") && trimmed.endsWith("}")) {
            // Adding 8 skips the eight characters "text":". If that key is missing, indexOf
            // returns -1 and start becomes 7, which the check below rejects.
            int start = trimmed.indexOf("\"text\":\"") + 8;
            // The last quote in the string is taken as the closing one. Each \" and \\ escape
            // inside is reduced to the character it escapes; other escapes are kept as-is.
            int end = trimmed.lastIndexOf("\"");
            if (start > 7 && end > start) {
                return literal(trimmed.substring(start, end).replaceAll("\\\\([\"\\\\])", "$1"));
            }
        }
        // Any other shape, such as {"text":123}, becomes the whole trimmed string as literal text.
        return literal(trimmed);
    }
}
