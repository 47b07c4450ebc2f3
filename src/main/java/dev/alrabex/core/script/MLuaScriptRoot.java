package dev.alrabex.core.script;

import java.nio.file.Path;

/**
 * A directory scanned for scripts, tagged with the mod id that owns them.
 */
public record MLuaScriptRoot(String modId, Path path) {
}
