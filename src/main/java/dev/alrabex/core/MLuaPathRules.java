/*
 * Checks whether a string is a relative path that stays inside its base folder once normalized.
 * Null, blank, NUL-containing, colon-containing, absolute and unparsable paths are all rejected.
 */
package dev.alrabex.core;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class MLuaPathRules {
    private MLuaPathRules() {}

    public static boolean isModDataPath(String path) {
        // Rejecting ':' also turns away drive-prefixed forms such as C:x, which isAbsolute does
        // not report as absolute on Windows.
        if (path == null || path.isBlank() || path.indexOf('\0') >= 0 || path.contains(":")) {
            return false;
        }

        try {
            Path candidate = Path.of(path);
            if (candidate.isAbsolute()) {
                return false;
            }

            Path normalized = candidate.normalize();
            // normalize folds ".." segments, e.g. "a/../b" becomes "b" and passes, while
            // "a/../../b" becomes "../b" and fails.
            return !normalized.startsWith("..") && !normalized.toString().equals("..");
        } catch (InvalidPathException ignored) {
            return false;
        }
    }
}
