/*
 * Gives Lua scripts a client-tagged TextureService table whose functions register, look up,
 * remove, list and clear named textures. Each name maps to a resource location built from the
 * owner mod's id and a path the script supplies. These are stored in one map per mod, which every
 * service instance of that mod shares, so a change made through one instance is seen by all of
 * them. Results go back to Lua as TextureInstance tables, and each function runs through fn so
 * Java exceptions surface as Lua errors.
 */
package dev.alrabex.modules.texture.Binding;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_2960;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaTextureService implements MLuaService, LuaBackedService {

    private final Context context;
    /** Each mod's textures by name, shared by the service instances of that mod. */
    private static final Map<String, Map<String, class_2960>> TEXTURES_BY_MOD = new ConcurrentHashMap<>();
    private final Map<String, class_2960> textures;

    public MLuaTextureService(Context context) {
        this.context = context;
        // computeIfAbsent creates the mod's map only once, even when several instances start at
        // the same time.
        this.textures = TEXTURES_BY_MOD.computeIfAbsent(context.mlua().ownerModId(), k -> new ConcurrentHashMap<>());
    }

    @Override public String name() { return "TextureService"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "TextureService");
        t.set("__side", "Client");

        t.set("RegisterTexture", fn(args -> {
            // Index 1 is skipped, as in a colon call where it holds the service table; a missing
            // or non-string argument raises a Lua error.
            String name = args.checkjstring(2);
            String path = args.checkjstring(3);

            if (name.isBlank()) {
                throw new LuaError("[MLua] RegisterTexture requires a non-empty name");
            }

            if (path.isBlank()) {
                throw new LuaError("[MLua] RegisterTexture requires a non-empty path");
            }

            class_2960 location = MLuaResourceLocations.build(context.mlua().ownerModId(), path);
            // Registering a name that already exists replaces its location.
            textures.put(name, location);

            return new MLuaTextureInstance(name, location).toLua();
        }));

        t.set("GetTexture", fn(args -> {
            String name = args.checkjstring(2);
            class_2960 location = textures.get(name);

            if (location == null) {
                return LuaValue.NIL;
            }

            return new MLuaTextureInstance(name, location).toLua();
        }));

        t.set("RemoveTexture", fn(args -> {
            String name = args.checkjstring(2);
            class_2960 removed = textures.remove(name);

            // True only when a mapping existed and was removed.
            return LuaValue.valueOf(removed != null);
        }));

        t.set("HasTexture", fn(args -> {
            String name = args.checkjstring(2);
            return LuaValue.valueOf(textures.containsKey(name));
        }));

        t.set("GetRegisteredTextures", fn(args -> {
            LuaTable list = new LuaTable();

            for (Map.Entry<String, class_2960> entry : textures.entrySet()) {
                // Entries are keyed by texture name, not by index, so Lua must walk this table
                // with pairs.
                list.set(entry.getKey(),
                        new MLuaTextureInstance(entry.getKey(), entry.getValue()).toLua());
            }

            return list;
        }));

        t.set("ClearTextures", fn(args -> {
            // Empties the map shared by the whole mod, not just this instance's view of it.
            textures.clear();
            return LuaValue.NONE;
        }));

        return t;
    }

    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        // LuaErrors pass through unchanged; any other exception becomes a LuaError carrying its
        // message after the [MLua] prefix.
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try { return body.apply(args); }
                catch (LuaError e) { throw e; }
                catch (Exception e) { throw new LuaError("[MLua] " + e.getMessage()); }
            }
        };
    }
}
