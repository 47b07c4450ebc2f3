/*
 * Exposes game and project enums to Lua scripts and converts script values back to game enum
 * values. Table builders delegate to MLuaEnumValue.enumConstants, and game constants are named
 * after their counterparts in the project's wrapper enums. Weather has no enum here, so it is
 * modelled as tables tagged through a metatable. Resolvers accept a string or a registered enum
 * constant, try the string branch first, and raise a LuaError for anything else, while the reverse
 * helpers prefer the registered constant. All methods are static, and the class keeps no state of
 * its own.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.common.enums.CoreGuiType;
import dev.alrabex.common.enums.RenderLayer;
import dev.alrabex.common.enums.ResampleMode;
import dev.alrabex.common.enums.ScaleType;
import dev.alrabex.common.enums.TextXAlignment;
import dev.alrabex.common.enums.TextYAlignment;
import dev.alrabex.common.enums.ZIndexBehavior;
import dev.alrabex.mc.impl.core.MCDirectionImpl;
import dev.alrabex.mc.impl.entity.MCEquipmentSlotImpl;
import dev.alrabex.mc.impl.sound.MCSoundSourceImpl;
import dev.alrabex.mc.impl.world.MCDifficultyImpl;
import dev.alrabex.mc.impl.world.MCGameTypeImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.mcapi.entity.MCEquipmentSlot;
import dev.alrabex.mcapi.sound.MCSoundSource;
import dev.alrabex.mcapi.world.MCInteractionHand;
import dev.alrabex.modules.enums.MLuaEnumValue;

import net.minecraft.class_1267;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1934;
import net.minecraft.class_2350;
import net.minecraft.class_3419;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaMinecraftEnums {
    private MLuaMinecraftEnums() {
    }

    // ---- Enum tables (creation) -------------------------------------------

    public static LuaTable gameModeTable() {
        // The mapper turns each class_1934 constant into the name of the MCGameTypeImpl value
        // returned by fromReal, so scripts see that name and not the game constant's.
        return MLuaEnumValue.enumConstants(class_1934.class, null, m -> MCGameTypeImpl.fromReal(m).name());
    }

    public static LuaTable difficultyTable() {
        return MLuaEnumValue.enumConstants(class_1267.class, null, d -> MCDifficultyImpl.fromReal(d).name());
    }

    public static LuaTable directionTable() {
        // Directions are named by the wrapper's getName and not by name(), unlike the other game
        // enums.
        return MLuaEnumValue.enumConstants(class_2350.class, null, d -> MCDirectionImpl.fromReal(d).getName());
    }

    public static LuaTable handTable() {
        return MLuaEnumValue.enumConstants(class_1268.class, null, h -> MCInteractionHandImpl.fromReal(h).name());
    }

    public static LuaTable equipmentSlotTable() {
        return MLuaEnumValue.enumConstants(class_1304.class, null, s -> MCEquipmentSlotImpl.fromReal(s).name());
    }

    public static LuaTable soundCategoryTable() {
        return MLuaEnumValue.enumConstants(class_3419.class, null, c -> MCSoundSourceImpl.fromReal(c).name());
    }

    public static LuaTable coreGuiTypeTable() {
        // Project enums need no mapper, so the two-argument overload is used.
        return MLuaEnumValue.enumConstants(CoreGuiType.class, null);
    }

    public static LuaTable renderLayerTable() {
        return MLuaEnumValue.enumConstants(RenderLayer.class, null);
    }

    public static LuaTable zIndexBehaviorTable() {
        return MLuaEnumValue.enumConstants(ZIndexBehavior.class, null);
    }

    public static LuaTable resampleModeTable() {
        return MLuaEnumValue.enumConstants(ResampleMode.class, null);
    }

    public static LuaTable scaleTypeTable() {
        return MLuaEnumValue.enumConstants(ScaleType.class, null);
    }

    public static LuaTable textXAlignmentTable() {
        return MLuaEnumValue.enumConstants(TextXAlignment.class, null);
    }

    public static LuaTable textYAlignmentTable() {
        return MLuaEnumValue.enumConstants(TextYAlignment.class, null);
    }

    // Weather constants are synthetic tables tagged through their metatable.
    public static LuaTable weatherTable() {
        // New entry tables are built on every call, so entries from two calls are never the same
        // table; weatherToJava reads the tag, which both carry.
        LuaTable t = new LuaTable();
        LuaTable clear = weatherEntry("Clear");
        LuaTable rain = weatherEntry("Rain");
        LuaTable thunder = weatherEntry("Thunder");
        t.set("Clear", clear);
        t.set("Rain", rain);
        t.set("Thunder", thunder);
        return t;
    }

    private static LuaTable weatherEntry(String name) {
        LuaTable entry = new LuaTable();
        entry.set("Name", name);
        LuaTable meta = new LuaTable();
        // weatherToJava reads __weatherName from here, not the Name field, so a plain table
        // holding only Name is not treated as weather.
        meta.set("__isWeather", LuaValue.TRUE);
        meta.set("__weatherName", name);
        entry.setmetatable(meta);
        return entry;
    }

    /**
     * Example: the Rain entry gives Rain, the string thunder is passed through unchanged, a number
     * gives its text, and nil, booleans or untagged tables give clear. Tagged entries therefore
     * come back capitalized, while the default is lowercase.
     */
    public static String weatherToJava(LuaValue v) {
        if (v.istable()) {
            LuaTable t = v.checktable();
            LuaValue mt = t.getmetatable();
            if (mt != null && mt.istable()) {
                LuaValue name = mt.checktable().get("__weatherName");
                if (!name.isnil()) return name.tojstring();
            }
        }
        return v.isstring() ? v.tojstring() : "clear";
    }

    // ---- Conversion helpers (Lua -> Java) ---------------------------------

    public static class_1934 resolveGameMode(LuaValue v) {
        // LuaJ numbers also pass isstring, so a number such as 1 reaches method_8378 as the text
        // 1.
        if (v.isstring()) {
            // A null result from method_8378, whose second argument is null here, becomes an
            // Unknown game mode error instead of being returned.
            class_1934 mode = class_1934.method_8378(v.tojstring(), null);
            if (mode != null) return mode;
            throw new LuaError("[MLua] Unknown game mode: " + v.tojstring());
        }
        // Only a table registered as a class_1934 constant converts; any other value, or a
        // conversion that yields null, falls through to the generic error.
        if (MLuaEnumValue.isEnum(v, class_1934.class)) {
            class_1934 mode = MLuaEnumValue.toJava(v, class_1934.class);
            if (mode != null) return mode;
        }
        throw new LuaError("[MLua] GameMode must be a GameMode constant or string");
    }

    public static class_1267 resolveDifficulty(LuaValue v) {
        if (v.isstring()) {
            // As with game modes, a null from method_16691 means the text matched no difficulty.
            class_1267 d = class_1267.method_16691(v.tojstring());
            if (d != null) return d;
            throw new LuaError("[MLua] Unknown difficulty: " + v.tojstring());
        }
        if (MLuaEnumValue.isEnum(v, class_1267.class)) {
            class_1267 d = MLuaEnumValue.toJava(v, class_1267.class);
            if (d != null) return d;
        }
        throw new LuaError("[MLua] Difficulty must be a Difficulty constant or string");
    }

    // ---- Conversion helpers (Java -> Lua) ---------------------------------
    //
    // Prefer the registered enum constant; fall back to the numeric id.

    public static LuaValue gameModeOf(class_1934 mode) {
        // forJava gives null when no Lua constant is registered for this value, and the numeric
        // fallback is used in that case.
        LuaTable constant = MLuaEnumValue.forJava(mode);
        return constant != null ? constant : LuaValue.valueOf(mode.method_8381());
    }

    public static LuaValue difficultyOf(class_1267 d) {
        LuaTable constant = MLuaEnumValue.forJava(d);
        return constant != null ? constant : LuaValue.valueOf(d.method_5460());
    }

    // ---- Single-arg enum resolvers (Direction, Hand, EquipmentSlot, …) ----

    public static class_2350 resolveDirection(LuaValue v) {
        // Strings are matched, ignoring case, against readable names: the direction's own name
        // here, the constant names of the project's mcapi enums in the resolvers below (the game's
        // constants carry intermediary names). A numeric string is reported as unknown.
        if (v.isstring()) {
            // A miss throws IllegalArgumentException, which is rethrown as
            // LuaError so the script sees a Lua error.
            try { return java.util.Arrays.stream(class_2350.values()).filter(d -> d.method_10151().equalsIgnoreCase(v.tojstring())).findFirst().orElseThrow(IllegalArgumentException::new); }
            catch (IllegalArgumentException e) {
                throw new LuaError("[MLua] Unknown direction: " + v.tojstring());
            }
        }
        // Non-string input is accepted only as a registered class_2350 constant; a null conversion
        // falls through to the error.
        if (MLuaEnumValue.isEnum(v, class_2350.class)) {
            class_2350 dir = MLuaEnumValue.toJava(v, class_2350.class);
            if (dir != null) return dir;
        }
        throw new LuaError("[MLua] Direction must be a Direction constant or string");
    }

    public static class_1268 resolveHand(LuaValue v) {
        if (v.isstring()) {
            // Example: the text offhand becomes OFFHAND before MCInteractionHand.valueOf. That
            // lookup needs an exact constant name, and toUpperCase uses the default locale, so
            // separators and spelling must match the constant.
            try { return MCInteractionHandImpl.toReal(MCInteractionHand.valueOf(v.tojstring().toUpperCase())); }
            catch (IllegalArgumentException e) {
                // Raised for any text that is not a constant name of MCInteractionHand after
                // upper-casing, numbers included.
                throw new LuaError("[MLua] Unknown hand: " + v.tojstring());
            }
        }
        if (MLuaEnumValue.isEnum(v, class_1268.class)) {
            class_1268 h = MLuaEnumValue.toJava(v, class_1268.class);
            if (h != null) return h;
        }
        throw new LuaError("[MLua] Hand must be a Hand constant or string");
    }

    public static class_1304 resolveSlot(LuaValue v) {
        if (v.isstring()) {
            // Follows the same path as resolveHand, going through MCEquipmentSlot and then
            // MCEquipmentSlotImpl.toReal.
            try { return MCEquipmentSlotImpl.toReal(MCEquipmentSlot.valueOf(v.tojstring().toUpperCase())); }
            catch (IllegalArgumentException e) {
                throw new LuaError("[MLua] Unknown slot: " + v.tojstring());
            }
        }
        if (MLuaEnumValue.isEnum(v, class_1304.class)) {
            class_1304 s = MLuaEnumValue.toJava(v, class_1304.class);
            if (s != null) return s;
        }
        throw new LuaError("[MLua] EquipmentSlot must be a EquipmentSlot constant or string");
    }

    public static class_3419 resolveSoundCategory(LuaValue v) {
        if (v.isstring()) {
            // Follows the same path, going through MCSoundSource and then
            // MCSoundSourceImpl.toReal; the MLuaEnumValue branch below accepts class_3419
            // constants as registered.
            try { return MCSoundSourceImpl.toReal(MCSoundSource.valueOf(v.tojstring().toUpperCase())); }
            catch (IllegalArgumentException e) {
                throw new LuaError("[MLua] Unknown sound category: " + v.tojstring());
            }
        }
        if (MLuaEnumValue.isEnum(v, class_3419.class)) {
            class_3419 s = MLuaEnumValue.toJava(v, class_3419.class);
            if (s != null) return s;
        }
        // Reached for nil, booleans, functions and tables that are not registered class_3419
        // constants.
        throw new LuaError("[MLua] SoundCategory must be a SoundCategory constant or string");
    }
}
