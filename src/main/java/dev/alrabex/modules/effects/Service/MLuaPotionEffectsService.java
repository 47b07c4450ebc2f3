/*
 * Exposes registered potion effects to Lua as a table of functions, and supplies static helpers
 * that describe, resolve and apply them. Every lookup goes through resolve, which adds the
 * "minecraft:" namespace to bare ids before querying the registry at class_7923.field_41174.
 * resolveOrThrow turns a failed lookup into a LuaError. effectTable builds the description table
 * that Get and GetAll return. resolveFromLua accepts either such a table or an id string, so a
 * table from Get can be passed straight back to giveEffect.
 */
package dev.alrabex.modules.effects.Service;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.scripted.MLuaScriptedMobEffect;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaPotionEffectsService implements MLuaService, LuaBackedService {

    /**
     * The context is accepted but not kept; with no fields, the service reads the registry afresh
     * on every call.
     */
    public MLuaPotionEffectsService(Context ctx) {
    }

    @Override
    public String name() {
        return "PotionEffects";
    }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "PotionEffects");
        t.set("__side", "Both");
        t.set("Get", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Index 2 is used because a colon call such as PotionEffects:Get("speed") passes
                // the service table as argument 1; an unknown id raises a LuaError.
                return effectTable(args.checkjstring(2));
            }
        });
        t.set("Exists", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Uses the non-throwing resolve, so a malformed or unknown id yields false instead
                // of an error.
                return LuaValue.valueOf(resolve(args.checkjstring(2)) != null);
            }
        });
        t.set("GetAll", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaTable result = new LuaTable();
                int index = 1;
                // Builds a 1-based Lua array in registry iteration order; effects without a
                // registry key are skipped and do not use up an index.
                for (class_1291 effect : class_7923.field_41174) {
                    class_2960 key = class_7923.field_41174.method_10221(effect);
                    if (key == null) {
                        continue;
                    }
                    // Passing the key string and the effect itself avoids resolving the effect
                    // again by id.
                    result.set(index++, effectTable(key.toString(), effect));
                }
                return result;
            }
        });
        return t;
    }

    /**
     * An unknown id raises a LuaError through resolveOrThrow before any table is built.
     */
    public static LuaTable effectTable(String id) {
        class_1291 effect = resolveOrThrow(id);
        return effectTable(id, effect);
    }

    public static LuaTable effectTable(String id, class_1291 effect) {
        class_2960 key = class_7923.field_41174.method_10221(effect);
        // Prefers the registry key, so a bare id is reported in full form: "speed" becomes
        // "minecraft:speed". The caller's id is kept only when the effect has no key.
        String normalizedId = key == null ? id : key.toString();
        LuaTable t = new LuaTable();
        t.set("Id", normalizedId);
        // Name is the translated text of the key from method_5567, while TranslationKey and
        // DescriptionId both carry that raw key.
        t.set("Name", class_2561.method_43471(effect.method_5567()).getString());
        t.set("TranslationKey", effect.method_5567());
        t.set("DescriptionId", effect.method_5567());
        t.set("Color", effect.method_5556());
        t.set("IsBeneficial", LuaValue.valueOf(effect.method_5573()));
        t.set("IsInstant", LuaValue.valueOf(effect.method_5561()));
        // Icon is set only for scripted effects whose icon texture is non-null; other effects have
        // no Icon field.
        if (effect instanceof MLuaScriptedMobEffect scriptedEffect && scriptedEffect.getIconTexture() != null) {
            t.set("Icon", scriptedEffect.getIconTexture().toString());
        }
        return t;
    }

    /**
     * Reads arguments in the Lua call's numbering: 2 is the effect as an id string or table, 3
     * duration (default 600), 4 amplifier (default 0), 5 ambient (false), 6 particles (true), 7
     * icon (true). A call giving only the effect applies duration 600 at amplifier 0.
     */
    public static LuaValue giveEffect(class_1309 entity, Varargs args) {
        class_1291 effect = resolveFromLua(args.arg(2));
        int duration = args.optint(3, 600);
        int amplifier = args.optint(4, 0);
        boolean ambient = args.optboolean(5, false);
        boolean showParticles = args.optboolean(6, true);
        boolean showIcon = args.optboolean(7, true);
        boolean added = entity.method_6092(new class_1293(effect, duration, amplifier, ambient, showParticles, showIcon));
        // Returns whatever method_6092 reported for the new instance, as a Lua boolean.
        return LuaValue.valueOf(added);
    }

    public static LuaTable effectsTable(class_1309 entity) {
        LuaTable result = new LuaTable();
        int index = 1;
        // Each active instance becomes one entry of a 1-based array; Id falls back to "unknown"
        // when the effect has no registry key.
        for (class_1293 instance : entity.method_6026()) {
            LuaTable entry = new LuaTable();
            class_1291 effect = instance.method_5579();
            class_2960 key = class_7923.field_41174.method_10221(effect);
            entry.set("Id", key != null ? key.toString() : "unknown");
            entry.set("Duration", instance.method_5584());
            entry.set("Amplifier", instance.method_5578());
            entry.set("Ambient", instance.method_5591() ? LuaValue.TRUE : LuaValue.FALSE);
            entry.set("ShowParticles", instance.method_5581() ? LuaValue.TRUE : LuaValue.FALSE);
            result.set(index++, entry);
        }
        return result;
    }

    public static class_1291 resolveFromLua(LuaValue value) {
        // A table is read by its Id field first, and by Name only when Id is nil. A table from
        // effectTable therefore resolves through its normalized Id.
        if (value.istable()) {
            LuaValue id = value.checktable().get("Id");
            if (id.isnil()) {
                id = value.checktable().get("Name");
            }
            if (id.isnil()) {
                throw new LuaError("[MLua] Potion effect table must contain an 'Id' or 'Name' field");
            }
            return resolveOrThrow(id.checkjstring());
        }
        // Any non-table value must pass checkjstring, or Lua receives an argument error.
        return resolveOrThrow(value.checkjstring());
    }

    private static class_1291 resolveOrThrow(String id) {
        class_1291 effect = resolve(id);
        if (effect == null) {
            throw new LuaError("[MLua] Unknown potion effect: " + id);
        }
        return effect;
    }

    private static class_1291 resolve(String id) {
        // Ids without a colon get the "minecraft:" prefix, so "speed" and "minecraft:speed"
        // resolve alike. A string that does not parse gives null rather than an exception.
        class_2960 key = MLuaResourceLocations.tryParseOrNull(id.contains(":") ? id : "minecraft:" + id);
        return key == null ? null : class_7923.field_41174.method_10223(key);
    }
}
