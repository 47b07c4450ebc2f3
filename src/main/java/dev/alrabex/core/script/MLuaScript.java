/*
 * One discovered script file together with its source text.
 */
package dev.alrabex.core.script;

import dev.alrabex.common.enums.ScriptType;

import java.nio.file.Path;

public record MLuaScript(
    String ownerModId,
    ScriptType type,
    Path root,
    Path path,
    String moduleId,
    String source
) {
    public String displayName() {
        // With owner demo, root /a and path /a/x/y.lua, the result is demo:x/y.lua, with
        // separators normalised to slashes.
        return ownerModId + ":" + root.relativize(path).toString().replace(root.getFileSystem().getSeparator(), "/");
    }
}
