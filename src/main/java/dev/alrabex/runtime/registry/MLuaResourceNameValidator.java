/*
 * Checks that a resource path is non-empty and uses only lowercase letters, digits, underscore,
 * dot, slash and hyphen.
 */
package dev.alrabex.runtime.registry;

import java.util.regex.Pattern;

public final class MLuaResourceNameValidator {
    private static final Pattern PART = Pattern.compile("[a-z0-9_./-]+");

    private MLuaResourceNameValidator() {
    }

    public static void validate(String path) {
        // Null and blank are caught before the matcher runs; "blocks/ruby" passes, while "a..b" or
        // "../x" fail on the ".." check even though each character is allowed.
        if (path == null || path.isBlank() || !PART.matcher(path).matches() || path.contains("..")) {
            throw new IllegalArgumentException("[MLua] Invalid resource name: " + path);
        }
    }
}
