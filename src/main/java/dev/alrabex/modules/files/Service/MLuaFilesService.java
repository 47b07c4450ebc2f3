/*
 * Gives Lua scripts ReadText and WriteText functions that work on UTF-8 text files under the mod's
 * data folder. Both functions pass the script's path through resolve before any disk access.
 * resolve rejects the path unless MLuaPathRules accepts it and the normalized result stays under
 * filesRoot. I/O failures become LuaError messages, so scripts see a Lua error instead of a Java
 * exception.
 */
package dev.alrabex.modules.files.Service;

import dev.alrabex.core.MLuaPathRules;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Scoped ReadText / WriteText implementation. */
public final class MLuaFilesService implements MLuaService, LuaBackedService {
    private final Context context;

    public MLuaFilesService(Context context) { this.context = context; }

    @Override public String name() { return "Files"; }

    @Override
    public LuaTable toLua() {
        LuaTable files = new LuaTable();
        files.set("__type", "Files");
        files.set("__side", "Both");

        files.set("ReadText", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // Argument 2 is the path because a colon call such as Files:ReadText("a.txt")
                // passes the table itself as argument 1. The whole file is returned as one string.
                Path path = resolve(args.checkjstring(2));
                try {
                    return LuaValue.valueOf(Files.readString(path, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new LuaError("[MLua] Failed to read file: " + e.getMessage());
                }
            }
        });
        files.set("WriteText", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                Path path = resolve(args.checkjstring(2));
                try {
                    // Missing folders are created first, so writing "logs/run.txt" works even when
                    // logs does not exist yet. writeString then replaces any existing content.
                    Files.createDirectories(path.getParent());
                    Files.writeString(path, args.checkjstring(3), StandardCharsets.UTF_8);
                    return LuaValue.TRUE;
                } catch (IOException e) {
                    throw new LuaError("[MLua] Failed to write file: " + e.getMessage());
                }
            }
        });
        return files;
    }

    /**
     * The root is filesRoot (already data/<ownerModId>), so each mod sees only its own folder. Path.startsWith
     * compares whole name elements: with root data/modA, "../modB/x.txt" normalizes to
     * data/modB/x.txt and is rejected, and data/modA2 never counts as inside data/modA.
     */
    private Path resolve(String relative) {
        if (!MLuaPathRules.isModDataPath(relative)) {
            throw new LuaError("[MLua] Files path is outside the MLua data folder: " + relative);
        }
        // The root is normalized too, so both sides of startsWith are in the same form. A root
        // holding "." or ".." segments would otherwise reject valid paths.
        Path root = context.mlua().filesRoot().normalize();
        Path path = root.resolve(relative).normalize();
        if (!path.startsWith(root)) {
            throw new LuaError("[MLua] Files path traversal blocked: " + relative);
        }
        return path;
    }
}
