/*
 * Exposes a Lua table of functions that read and change the container of a class_1657 resolved
 * from a Lua argument. toLua builds a fresh table on each call. Each function runs through fn,
 * which lets LuaError pass unchanged and wraps any other exception in a LuaError prefixed with
 * "[MLua] ". Each function finds its target through player(), and the changing ones call
 * ensureServer first, so nothing is modified off the server side. The shared Context supplies the
 * current side and, when present, the server used for name and UUID lookups.
 */
package dev.alrabex.modules.inventory.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.mc.impl.container.MCContainerImpl;
import dev.alrabex.minecraft.binding.MLuaContainer;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;

import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaInventoryService implements MLuaService, LuaBackedService {
    private final Context context;

    public MLuaInventoryService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "InventoryService";
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "InventoryService");
        table.set("__side", "Both");
        // Argument 1 is the service table under colon-call syntax, so the target is argument 2.
        // The flag passed to containerTable is true only on the server side.
        table.set("GetPlayerInventory", fn(args -> MLuaContainer.containerTable(MCContainerImpl.fromReal(player(args.arg(2)).method_31548()), context.mlua().side() == Side.SERVER)));
        table.set("GetEnderChest", fn(args -> MLuaContainer.containerTable(MCContainerImpl.fromReal(player(args.arg(2)).method_7274()), context.mlua().side() == Side.SERVER)));
        table.set("GetSlot", fn(args -> {
            class_1657 player = player(args.arg(2));
            // Lua slots are 1-based, so slot 1 becomes index 0. Anything outside 0 to
            // method_5439()-1 yields nil instead of an error.
            int slot = args.checkint(3) - 1;
            if (slot < 0 || slot >= player.method_31548().method_5439()) {
                return LuaValue.NIL;
            }
            class_1799 stack = player.method_31548().method_5438(slot);
            return stack.method_7960() ? LuaValue.NIL : MLuaItemWrapper.itemTable(stack);
        }));
        table.set("SetSlot", fn(args -> {
            ensureServer();
            class_1657 player = player(args.arg(2));
            int slot = args.checkint(3) - 1;
            if (slot < 0 || slot >= player.method_31548().method_5439()) {
                return LuaValue.FALSE;
            }
            // A nil fourth argument stores class_1799.field_8037. Out-of-range slots have already
            // returned false above without touching the container.
            player.method_31548().method_5447(slot, args.arg(4).isnil() ? class_1799.field_8037 : MLuaItemWrapper.toItemStack(args.arg(4)));
            return LuaValue.TRUE;
        }));
        table.set("AddItem", fn(args -> {
            ensureServer();
            return LuaValue.valueOf(player(args.arg(2)).method_31548().method_7394(MLuaItemWrapper.toItemStack(args.arg(3))));
        }));
        table.set("Clear", fn(args -> {
            ensureServer();
            player(args.arg(2)).method_31548().method_5448();
            return LuaValue.NONE;
        }));
        return table;
    }

    /**
     * Resolves in this order: a table whose raw __entity field holds class_1657 userdata, or
     * class_1297 userdata that is a class_1657. Next, when a server is present, a string is tried
     * as a name and then as a UUID. Last, nil on the client gives class_310's field_1724. Anything
     * else raises LuaError, including a string when there is no server.
     */
    private class_1657 player(LuaValue value) {
        if (value.istable()) {
            LuaValue raw = value.checktable().rawget("__entity");
            if (raw.isuserdata(class_1657.class)) return (class_1657) raw.touserdata(class_1657.class);
            if (raw.isuserdata(class_1297.class)) {
                Object entity = raw.touserdata(class_1297.class);
                if (entity instanceof class_1657 player) return player;
            }
        }
        if (value.isstring() && context.mlua().server() != null) {
            String text = value.tojstring();
            class_3222 byName = context.mlua().server().method_3760().method_14566(text);
            if (byName != null) return byName;
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID. It is
            // swallowed so that a failed name lookup falls through to the final error.
            try {
                class_3222 byUuid = context.mlua().server().method_3760().method_14602(UUID.fromString(text));
                if (byUuid != null) return byUuid;
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (value.isnil() && context.mlua().side() == Side.CLIENT) {
            class_1657 local = class_310.method_1551().field_1724;
            if (local != null) return local;
        }
        throw new LuaError("[MLua] Expected player table, player name, or player UUID.");
    }

    private void ensureServer() {
        if (context.mlua().side() != Side.SERVER) {
            throw new LuaError("[MLua] Inventory mutation is server-only.");
        }
    }

    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
