/*
 * Builds the Lua table for one inventory slot. Every function reads the stack fresh through
 * stackSupplier, so the table stays valid as the slot changes. Replacing the item is done by
 * handing a new stack to setter, and a writable flag fixed at creation gates all mutating
 * functions through ensureWritable. Stacks are cast to MCItemStackImpl, MCItemImpl and
 * MCCompoundTagImpl to reach the underlying objects needed by MLuaItemWrapper, the item registry
 * and MLuaNbtWrapper.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.mc.impl.item.MCItemImpl;
import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mc.impl.nbt.MCCompoundTagImpl;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.nbt.MCListTag;

import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaSlot {
    private MLuaSlot() {}

    /**
     * index is captured once and returned as given, while the raw index is read through
     * rawIndexSupplier on each call.
     */
    public static LuaTable slotTable(Supplier<MCItemStack> stackSupplier,
                                     IntSupplier rawIndexSupplier,
                                     int index,
                                     Consumer<MCItemStack> setter,
                                     boolean writable) {
        LuaTable t = new LuaTable();
        t.set("__type", "Slot");
        t.set("__side", "Shared");

        t.set("GetItem",       new ZeroArgFunction() {
            @Override public LuaValue call() {
                // An empty slot gives nil rather than an item table; a non-empty stack must be an
                // MCItemStackImpl for the cast to succeed.
                MCItemStack stack = currentStack(stackSupplier);
                return stack.isEmpty() ? NIL : MLuaItemWrapper.itemTable(((MCItemStackImpl) stack).inner());
            }
        });
        t.set("GetIndex", new ZeroArgFunction() { @Override public LuaValue call() { return valueOf(index); } });
        t.set("GetRawIndex", new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(rawIndexSupplier.getAsInt()); }
        });
        t.set("IsEmpty",       new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).isEmpty()); }
        });
        t.set("GetCount",      new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).getCount()); }
        });
        t.set("GetMaxCount",   new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).getMaxStackSize()); }
        });
        t.set("GetDisplayName",new ZeroArgFunction() {
            @Override public LuaValue call() {
                MCItemStack stack = currentStack(stackSupplier);
                return stack.isEmpty() ? NIL : valueOf(stack.getDisplayName().getString());
            }
        });
        t.set("GetItemId",     new ZeroArgFunction() {
            @Override public LuaValue call() {
                MCItemStack stack = currentStack(stackSupplier);
                if (stack.isEmpty()) return NIL;
                // The registry id is looked up on each call, and a null id is reported as the text
                // unknown.
                class_2960 id = class_7923.field_41178.method_10221(((MCItemImpl) stack.getItem()).inner());
                return valueOf(id != null ? id.toString() : "unknown");
            }
        });
        t.set("GetLore", new ZeroArgFunction() {
            @Override public LuaValue call() {
                MCItemStack stack = currentStack(stackSupplier);
                // Returns an empty table, never nil, for empty or untagged stacks, so scripts can
                // iterate without checking first.
                if (stack.isEmpty() || !stack.hasTag()) return new LuaTable();
                MCCompoundTag display = stack.getTag().getCompound("display");
                LuaTable lore = new LuaTable();
                // Lore is read only when the display entry passes contains with type 9, and its
                // lines are then read with getList type 8 and stored at Lua indices 1..n in order.
                if (display.contains("Lore", 9)) {
                    MCListTag loreList = display.getList("Lore", 8);
                    for (int i = 0; i < loreList.size(); i++) lore.set(i + 1, valueOf(loreList.getString(i)));
                }
                return lore;
            }
        });
        t.set("GetEnchantments", new ZeroArgFunction() {
            @Override public LuaValue call() {
                MCItemStack stack = currentStack(stackSupplier);
                return stack.isEmpty() ? new LuaTable() : MLuaEnchantmentWrapper.getEnchantments(stack);
            }
        });
        t.set("AddEnchantment", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // The writable check runs before the arguments are checked, so a read-only slot
                // reports that error even for bad arguments. The level defaults to 1, an empty
                // stack makes this a no-op, and setter is not called.
                ensureWritable(writable);
                MCItemStack stack = currentStack(stackSupplier);
                if (!stack.isEmpty()) MLuaEnchantmentWrapper.addEnchantment(stack, args.checkjstring(2), args.optint(3, 1));
                return NONE;
            }
        });
        t.set("RemoveEnchantment", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureWritable(writable);
                MCItemStack stack = currentStack(stackSupplier);
                if (!stack.isEmpty()) MLuaEnchantmentWrapper.removeEnchantment(stack, args.checkjstring(2));
                return NONE;
            }
        });

        t.set("GetDamage",     new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).getDamageValue()); }
        });
        t.set("GetMaxDamage",  new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).getMaxDamage()); }
        });
        t.set("HasTag",        new ZeroArgFunction() {
            @Override public LuaValue call() { return valueOf(currentStack(stackSupplier).hasTag()); }
        });
        t.set("HasTagKey",     new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                MCItemStack stack = currentStack(stackSupplier);
                // Only the top level of the tag is checked, and an empty stack is not
                // special-cased but answers through hasTag.
                return valueOf(stack.hasTag() && stack.getTag().contains(args.checkjstring(2)));
            }
        });
        t.set("GetTag",        new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                MCItemStack stack = currentStack(stackSupplier);
                if (stack.isEmpty() || !stack.hasTag()) return NIL;
                // Returns a converted copy of one top-level key, not a live proxy, so edits to the
                // result do not reach the stack.
                return MLuaNbtWrapper.get(((MCCompoundTagImpl) stack.getTag()).inner(), args.checkjstring(2));
            }
        });

        t.set("SetItem",       new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureWritable(writable);
                LuaValue itemValue = args.arg(2);
                // nil clears the slot; any other value goes through MLuaItemWrapper.toItemStack
                // and is wrapped by MCItemStackImpl.fromReal before it reaches setter.
                setter.accept(itemValue.isnil() ? MCItemStack.EMPTY : MCItemStackImpl.fromReal(MLuaItemWrapper.toItemStack(itemValue)));
                return NONE;
            }
        });
        t.set("Clear",         new ZeroArgFunction() {
            @Override public LuaValue call() {
                ensureWritable(writable);
                setter.accept(MCItemStack.EMPTY);
                return NONE;
            }
        });

        return t;
    }

    /**
     * A null from the supplier is treated as MCItemStack.EMPTY, so none of the readers need null
     * checks.
     */
    private static MCItemStack currentStack(Supplier<MCItemStack> stackSupplier) {
        MCItemStack stack = stackSupplier.get();
        return stack != null ? stack : MCItemStack.EMPTY;
    }

    /**
     * Raised as a LuaError so the script sees an ordinary Lua error; the flag itself is fixed when
     * the table is built.
     */
    private static void ensureWritable(boolean writable) {
        if (!writable) {
            throw new LuaError("[MLua] This slot is read-only on the current side.");
        }
    }
}
