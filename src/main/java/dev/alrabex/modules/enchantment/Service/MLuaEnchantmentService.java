/*
 * Exposes enchantment registry lookups and item enchantment editing to Lua, with every function
 * wrapped by fn so that failures reach Lua as LuaError. Item arguments are Lua tables carrying the
 * stack as userdata under __item_stack, which extractItemStack unwraps. RemoveEnchantment,
 * GetEnchantments and HasEnchantment walk the item's "Enchantments" tag list directly and match
 * entries by their stored id string. GetEnchantment and AddEnchantment instead resolve ids through
 * the registry at class_7923.field_41176.
 */
package dev.alrabex.modules.enchantment.Service;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.Iterator;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaEnchantmentService implements MLuaService, LuaBackedService {

    /**
     * The context is ignored; with no fields, every call works from its arguments and the registry
     * alone.
     */
    public MLuaEnchantmentService(Context ctx) {}

    @Override public String name() { return "Enchantment"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "Enchantment");
        t.set("__side", "Both");

        t.set("GetEnchantment", fn(args -> {
            // Argument 2 is the id because a colon call passes the service table as argument 1;
            // unknown ids raise through resolveEnchantment.
            String id = args.checkjstring(2);
            return enchantmentTable(id);
        }));

        t.set("GetAllEnchantments", fn(args -> {
            LuaTable list = new LuaTable();
            int i = 1;
            // Entries without a registry key are skipped without using up an index, which keeps
            // the result a gapless 1-based array of Id and Name pairs. Details such as levels come
            // from GetEnchantment.
            for (Iterator<class_1887> iter = class_7923.field_41176.iterator(); iter.hasNext();) {
                class_1887 ench = iter.next();
                class_2960 key = class_7923.field_41176.method_10221(ench);
                if (key != null) {
                    LuaTable entry = new LuaTable();
                    entry.set("Id", LuaValue.valueOf(key.toString()));
                    entry.set("Name", LuaValue.valueOf(ench.method_8184()));
                    list.set(i++, entry);
                }
            }
            return list;
        }));

        t.set("AddEnchantment", fn(args -> {
            class_1799 stack = extractItemStack(args.arg(2));
            class_1887 ench = resolveEnchantment(args.checkjstring(3));
            // Level defaults to 1 when argument 4 is absent. The function returns true once
            // method_7978 returns, without checking the outcome.
            int level = args.optint(4, 1);
            stack.method_7978(ench, level);
            return LuaValue.TRUE;
        }));

        t.set("RemoveEnchantment", fn(args -> {
            class_1799 stack = extractItemStack(args.arg(2));
            String enchId = args.checkjstring(3);
            // Proceeds only when the stack has a tag and that tag holds an Enchantments entry of
            // type 9; otherwise false is returned and nothing is written.
            if (stack.method_7985() && stack.method_7969().method_10573("Enchantments", 9)) {
                class_2499 enchList = stack.method_7969().method_10554("Enchantments", 10);
                // The list is rebuilt rather than edited during the loop, keeping every entry
                // whose id string differs from enchId. The match is exact, so
                // "minecraft:sharpness" and "sharpness" count as different ids here.
                class_2499 newList = new class_2499();
                for (int i = 0; i < enchList.size(); i++) {
                    class_2487 entry = enchList.method_10602(i);
                    if (!entry.method_10558("id").equals(enchId)) {
                        newList.add(entry);
                    }
                }
                stack.method_7969().method_10566("Enchantments", newList);
                // Returns true whenever the list existed, even if no entry matched and nothing was
                // dropped.
                return LuaValue.TRUE;
            }
            return LuaValue.FALSE;
        }));

        t.set("GetEnchantments", fn(args -> {
            class_1799 stack = extractItemStack(args.arg(2));
            LuaTable result = new LuaTable();
            if (stack.method_7985() && stack.method_7969().method_10573("Enchantments", 9)) {
                class_2499 enchList = stack.method_7969().method_10554("Enchantments", 10);
                for (int i = 0; i < enchList.size(); i++) {
                    class_2487 entry = enchList.method_10602(i);
                    String id = entry.method_10558("id");
                    int level = entry.method_10550("lvl");
                    // Results are keyed by id string, not indexed. A repeated id keeps the level
                    // of its last entry: two "minecraft:sharpness" entries with lvl 1 then 3 yield
                    // 3.
                    result.set(id, LuaValue.valueOf(level));
                }
            }
            return result;
        }));

        t.set("HasEnchantment", fn(args -> {
            class_1799 stack = extractItemStack(args.arg(2));
            String enchId = args.checkjstring(3);
            if (stack.method_7985() && stack.method_7969().method_10573("Enchantments", 9)) {
                class_2499 enchList = stack.method_7969().method_10554("Enchantments", 10);
                for (int i = 0; i < enchList.size(); i++) {
                    class_2487 entry = enchList.method_10602(i);
                    // Uses the same exact string comparison as RemoveEnchantment; the first match
                    // ends the scan.
                    if (entry.method_10558("id").equals(enchId)) return LuaValue.TRUE;
                }
            }
            return LuaValue.FALSE;
        }));

        return t;
    }

    public static void DestroyAll() {}

    // ── Helpers ─────────────────────────────────────────────────────

    private static LuaTable enchantmentTable(String id) {
        class_1887 ench = resolveEnchantment(id);
        class_2960 key = class_7923.field_41176.method_10221(ench);
        LuaTable t = new LuaTable();
        // Reports the registry key when one exists, and otherwise the id as the caller gave it.
        t.set("Id", LuaValue.valueOf(key != null ? key.toString() : id));
        t.set("Name", LuaValue.valueOf(ench.method_8184()));
        t.set("MinLevel", LuaValue.valueOf(ench.method_8187()));
        t.set("MaxLevel", LuaValue.valueOf(ench.method_8183()));
        t.set("Rarity", LuaValue.valueOf(ench.method_8186().name()));
        t.set("IsTreasure", LuaValue.valueOf(ench.method_8193()));
        t.set("IsCurse", LuaValue.valueOf(ench.method_8195()));
        t.set("IsTradeable", LuaValue.valueOf(ench.method_25949()));
        t.set("IsDiscoverable", LuaValue.valueOf(ench.method_25950()));
        return t;
    }

    private static class_1799 extractItemStack(LuaValue val) {
        // checktable raises a Lua argument error for non-tables. A table without a stack userdata
        // under __item_stack gets the "Expected an Item table" error.
        LuaTable t = val.checktable();
        LuaValue stackObj = t.get("__item_stack");
        if (stackObj.isuserdata(class_1799.class)) {
            return ((class_1799) stackObj.checkuserdata(class_1799.class));
        }
        throw new LuaError("[MLua] Expected an Item table");
    }

    private static class_1887 resolveEnchantment(String id) {
        class_2960 loc = MLuaResourceLocations.parse(id);
        class_1887 ench = class_7923.field_41176.method_10223(loc);
        // A null lookup becomes a LuaError naming the requested id.
        if (ench == null) throw new LuaError("[MLua] Unknown enchantment: " + id);
        return ench;
    }

    /**
     * Adapts a lambda to a Lua function. A null result becomes no return values, and a LuaError
     * passes through unchanged. Any other exception is rethrown as a LuaError carrying its
     * toString with an "[MLua] " prefix, so no other exception type escapes the Lua call.
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    LuaValue result = body.apply(args);
                    return result != null ? result : LuaValue.NONE;
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.toString());
                }
            }
        };
    }
}
