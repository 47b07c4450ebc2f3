/*
 * Reads, adds and removes enchantments on item stacks for the Lua item methods. getEnchantments
 * works through the MCItemStack tag interface. addEnchantment and removeEnchantment instead reach
 * the underlying class_1799 through MCItemStackImpl.inner, so they expect that implementation.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.nbt.MCListTag;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaEnchantmentWrapper {

    private MLuaEnchantmentWrapper() {}

    /**
     * Returns a 1-based array of {Id, Level} tables, one per entry of the Enchantments list; a
     * stack without a tag or without that list yields an empty table.
     */
    public static LuaTable getEnchantments(MCItemStack stack) {
        LuaTable t = new LuaTable();
        if (stack.hasTag() && stack.getTag().contains("Enchantments", 9)) { // 9 = List type
            MCListTag enchList = stack.getTag().getList("Enchantments", 10);
            int idx = 1;
            for (int i = 0; i < enchList.size(); i++) {
                MCCompoundTag entry = (MCCompoundTag) enchList.get(i);
                LuaTable ench = new LuaTable();
                ench.set("Id", LuaValue.valueOf(entry.getString("id")));
                ench.set("Level", LuaValue.valueOf(entry.getInt("lvl")));
                t.set(idx++, ench);
            }
        }
        return t;
    }

    public static void addEnchantment(MCItemStack stack, String idStr, int level) {
        // An id that does not parse, or that names no registered entry, is ignored silently, and
        // no error reaches the script.
        class_2960 id = class_2960.method_12829(idStr);
        if (id == null) return;
        class_1887 ench = (class_1887) class_7923.field_41176.method_10223(id);
        if (ench == null) return;

        ((MCItemStackImpl) stack).inner().method_7978(ench, level);
    }

    /**
     * Builds a new list holding every entry whose stored id string differs exactly from idStr,
     * then writes it back under the same key; nothing changes when the stack has no Enchantments
     * list.
     */
    public static void removeEnchantment(MCItemStack stack, String idStr) {
        class_1799 rawStack = ((MCItemStackImpl) stack).inner();
        if (rawStack.method_7985() && rawStack.method_7969().method_10573("Enchantments", 9)) {
            class_2499 enchList = rawStack.method_7969().method_10554("Enchantments", 10);
            class_2499 newList = new class_2499();
            for (int i = 0; i < enchList.size(); i++) {
                class_2487 entry = enchList.method_10602(i);
                if (!entry.method_10558("id").equals(idStr)) {
                    newList.add(entry);
                }
            }
            rawStack.method_7969().method_10566("Enchantments", newList);
        }
    }
}
