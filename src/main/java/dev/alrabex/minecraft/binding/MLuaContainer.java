/*
 * Builds Lua tables that expose either a plain container or a menu's slot list to scripts, with
 * the same set of functions: size, emptiness, clearing, per-slot get and set, title and a full
 * slot listing. Scripts use 1-based slot numbers, which toRawIndex turns into 0-based positions or
 * -1 when out of range. Every accessor reads the backing container when it is called rather than
 * copying its contents. Each table captures the writable flag: Clear and SetSlot check it through
 * ensureWritable, and GetSlot and GetAll pass it to MLuaSlot.slotTable.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.mc.impl.container.MCSlotImpl;
import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.container.MCAbstractContainerMenu;
import dev.alrabex.mcapi.container.MCContainer;
import dev.alrabex.mcapi.container.MCSlot;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.item.MCItemStack;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaContainer {

    private MLuaContainer() {}

    /**
     * Every function here closes over inv, so the table stays bound to that container, and
     * getContainerSize is read again on each call.
     */
    public static LuaTable containerTable(MCContainer inv, boolean writable) {
        LuaTable table = new LuaTable();
        table.set("__type", "Container");
        table.set("__side", "Shared");

        table.set("GetSize", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(inv.getContainerSize());
            }
        });

        table.set("IsEmpty", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // Null entries in the item list count as empty, so a list of only nulls and empty
                // stacks reports true.
                return LuaValue.valueOf(inv.getItems().stream().allMatch(stack -> stack == null || stack.isEmpty()));
            }
        });

        table.set("Clear", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // The writability check runs before anything is cleared, so a read-only table
                // raises a LuaError and leaves the contents untouched.
                ensureWritable(writable);
                inv.clearContent();
                return LuaValue.NONE;
            }
        });

        table.set("GetSlot", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // With Lua's colon call syntax, argument 1 is the table itself, so the slot number
                // is argument 2; a non-integer raises a LuaError through checkint.
                int index = args.checkint(2);
                int rawIndex = toRawIndex(index, inv.getContainerSize());
                if (rawIndex < 0) {
                    // Slot numbers outside 1..size give nil rather than an error; 0 and size+1
                    // both map to -1.
                    return LuaValue.NIL;
                }
                // The slot table gets suppliers instead of a stack, so each use reads or writes
                // whatever item the container holds at that position.
                return MLuaSlot.slotTable(
                    () -> inv.getItem(rawIndex),
                    () -> rawIndex,
                    index,
                    stack -> inv.setItem(rawIndex, stack),
                    writable
                );
            }
        });

        table.set("SetSlot", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The writability check comes before index validation, so a read-only table raises
                // even for an out-of-range slot number.
                ensureWritable(writable);
                int index = args.checkint(2);
                int rawIndex = toRawIndex(index, inv.getContainerSize());
                if (rawIndex < 0) {
                    return LuaValue.NIL;
                }

                LuaValue itemVal = args.arg(3);
                // A nil item clears the slot; any other value goes through
                // MLuaItemWrapper.toItemStack, which raises for non-tables and yields field_8037
                // for an unknown or missing id.
                inv.setItem(rawIndex, itemVal.isnil() ? MCItemStack.EMPTY :
                    new MCItemStackImpl(MLuaItemWrapper.toItemStack(itemVal)));
                return LuaValue.NONE;
            }
        });

        table.set("GetTitle", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                // A plain container carries no title in this binding, so this variant returns nil.
                return LuaValue.NIL;
            }
        });

        table.set("GetAll", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                LuaTable slots = new LuaTable();
                for (int rawIndex = 0; rawIndex < inv.getContainerSize(); rawIndex++) {
                    // The loop variable is copied into an effectively final local so the lambdas
                    // can capture it; entries are keyed 1..size.
                    int resolvedRawIndex = rawIndex;
                    int index = resolvedRawIndex + 1;
                    slots.set(index, MLuaSlot.slotTable(
                        () -> inv.getItem(resolvedRawIndex),
                        () -> resolvedRawIndex,
                        index,
                        stack -> inv.setItem(resolvedRawIndex, stack),
                        writable
                    ));
                }
                return slots;
            }
        });

        return table;
    }

    public static LuaTable containerTable(MCAbstractContainerMenu menu, MCComponent title, boolean writable) {
        LuaTable table = new LuaTable();
        table.set("__type", "Container");
        table.set("__side", "Shared");

        // The title text is read once, when the table is built, and a null title becomes the empty
        // string.
        String titleStr = title != null ? title.getString() : "";

        table.set("GetSize", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(menu.slots().size());
            }
        });

        table.set("IsEmpty", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                for (MCSlot slot : menu.slots()) {
                    if (!slot.getItem().isEmpty()) {
                        return LuaValue.FALSE;
                    }
                }
                return LuaValue.TRUE;
            }
        });

        table.set("Clear", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                ensureWritable(writable);
                // Each slot is emptied through slot.set, and then the underlying slot's
                // method_7668 is called; every write path on the menu table follows this same
                // two-step pattern.
                for (MCSlot slot : menu.slots()) {
                    slot.set(MCItemStack.EMPTY);
                    ((MCSlotImpl) slot).inner().method_7668();
                }
                return LuaValue.NONE;
            }
        });

        table.set("GetSlot", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int index = args.checkint(2);
                int rawIndex = toRawIndex(index, menu.slots().size());
                if (rawIndex < 0) {
                    return LuaValue.NIL;
                }
                // The MCSlot object is fetched once and captured, so the returned table stays
                // bound to that slot object.
                MCSlot slot = menu.slots().get(rawIndex);
                return MLuaSlot.slotTable(slot::getItem, () -> rawIndex, index, stack -> {
                    slot.set(stack);
                    ((MCSlotImpl) slot).inner().method_7668();
                }, writable);
            }
        });

        table.set("SetSlot", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ensureWritable(writable);
                int index = args.checkint(2);
                int rawIndex = toRawIndex(index, menu.slots().size());
                if (rawIndex < 0) {
                    return LuaValue.NIL;
                }

                MCSlot slot = menu.slots().get(rawIndex);
                LuaValue itemVal = args.arg(3);
                slot.set(itemVal.isnil() ? MCItemStack.EMPTY :
                    new MCItemStackImpl(MLuaItemWrapper.toItemStack(itemVal)));
                ((MCSlotImpl) slot).inner().method_7668();
                return LuaValue.NONE;
            }
        });

        table.set("GetTitle", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                return LuaValue.valueOf(titleStr);
            }
        });

        table.set("GetAll", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                LuaTable slots = new LuaTable();
                // The slot list is read again on each iteration, and each slot table captures its
                // own MCSlot, as GetSlot does.
                for (int rawIndex = 0; rawIndex < menu.slots().size(); rawIndex++) {
                    int resolvedRawIndex = rawIndex;
                    MCSlot slot = menu.slots().get(resolvedRawIndex);
                    int index = resolvedRawIndex + 1;
                    slots.set(index, MLuaSlot.slotTable(slot::getItem, () -> resolvedRawIndex, index, stack -> {
                        slot.set(stack);
                        ((MCSlotImpl) slot).inner().method_7668();
                    }, writable));
                }
                return slots;
            }
        });

        return table;
    }

    /**
     * The overloads without a writable argument build writable tables.
     */
    public static LuaTable containerTable(MCContainer inv) {
        return containerTable(inv, true);
    }

    public static LuaTable containerTable(MCAbstractContainerMenu menu, MCComponent title) {
        return containerTable(menu, title, true);
    }

    /**
     * An empty literal component stands in for the title, so GetTitle yields the empty string.
     */
    public static LuaTable containerTable(MCAbstractContainerMenu menu) {
        return containerTable(menu, MCComponent.literal(""), true);
    }

    /**
     * With size 9, index 1 gives 0, index 9 gives 8, and index 0 or 10 gives -1.
     */
    private static int toRawIndex(int index, int size) {
        int rawIndex = index - 1;
        return rawIndex >= 0 && rawIndex < size ? rawIndex : -1;
    }

    /**
     * Callers invoke this before touching the container, so a read-only table never gets a partial
     * write.
     */
    private static void ensureWritable(boolean writable) {
        if (!writable) {
            throw new LuaError("[MLua] This container is read-only on the current side.");
        }
    }
}
