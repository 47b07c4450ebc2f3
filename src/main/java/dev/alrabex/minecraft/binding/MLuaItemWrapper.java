/*
 * Wraps item stacks as Lua tables and supplies the shared Item class whose methods act on them.
 * itemTable stores the raw class_1799 as userdata under __item_stack and attaches the Item
 * instance class. The class functions are built once in createClass and read that field back
 * through stack(self) on every call. itemGlobal exposes lookup by id both as Find and by calling
 * the global table itself, while toItemStack and resolveItem turn Lua values back into stacks.
 * Tag, lore and enchantment methods edit the stack's tag in place.
 */
package dev.alrabex.minecraft.binding;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mc.impl.item.MCItemImpl;
import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mc.impl.nbt.MCCompoundTagImpl;
import dev.alrabex.mc.impl.nbt.MCListTagImpl;
import dev.alrabex.mc.impl.nbt.MCStringTagImpl;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.item.MCItem;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.nbt.MCListTag;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.function.BiFunction;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaItemWrapper {

    /**
     * Built once when the class loads; every item instance and classTable share this one table.
     */
    private static final LuaTable CLASS = createClass();

    private MLuaItemWrapper() {}

    /**
     * null and class_1799.field_8037 become a new empty stack. Otherwise the table holds this same
     * stack object, so item methods change the stack that was passed in.
     */
    public static LuaTable itemTable(class_1799 stack) {
        if (stack == null || stack == class_1799.field_8037) stack = new class_1799(class_1802.field_8162);
        LuaTable table = new LuaTable();
        table.rawset("__side", LuaValue.valueOf("Shared"));
        // Stored with rawset and read with rawget in stack(self), so metamethods never intercept
        // this field.
        table.rawset("__item_stack", LuaValue.userdataOf(stack));
        MLuaClassRegistry.attachInstance(table, "Item", "Instance");
        return MLuaServiceProperties.attach(table);
    }

    public static LuaTable itemGlobal() {
        LuaTable table = new LuaTable();
        table.set("Class", classTable());
        // The id is argument 1 and an optional count defaults to 1, as in Item.Find(id, 4); an
        // unknown id raises a LuaError from find.
        table.set("Find", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return find(args.checkjstring(1), args.optint(2, 1));
            }
        });
        LuaTable meta = new LuaTable();
        // The __call metamethod receives the global table as argument 1, so Item(id, count) reads
        // the id from argument 2 and the count from argument 3.
        meta.set("__call", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return find(args.checkjstring(2), args.optint(3, 1));
            }
        });
        table.setmetatable(meta);
        return table;
    }

    public static LuaTable classTable() {
        return CLASS;
    }

    /**
     * The same items table is published under three keys, so a change through one name shows under
     * the others.
     */
    public static void attachCatalogs(LuaTable itemGlobal, LuaTable items) {
        itemGlobal.set("Name", items);
        itemGlobal.set("Id", items);
        itemGlobal.set("Catalog", items);
    }

    /**
     * A table with an Id field and an optional Count, or a plain string id, resolves through find,
     * which raises for unknown ids; a table without Id and any other value give nil.
     */
    public static LuaValue resolveItem(LuaValue val) {
        if (val.istable()) {
            LuaValue idVal = val.get("Id");
            LuaValue countVal = val.get("Count");
            if (!idVal.isnil()) {
                return find(idVal.tojstring(), countVal.isnil() ? 1 : countVal.checkint());
            }
        }
        if (val.isstring()) {
            return find(val.tojstring(), 1);
        }
        return LuaValue.NIL;
    }

    /**
     * Parses the id with MLuaResourceLocations.parse, looks it up in the registry, raises a
     * LuaError when nothing matches, and otherwise wraps a fresh stack of the requested count.
     */
    private static LuaValue find(String id, int count) {
        class_1792 item = (class_1792) class_7923.field_41178.method_17966(
            MLuaResourceLocations.parse(id)
        ).orElse(null);
        if (item == null) {
            throw new LuaError("[MLua] Unknown item: " + id);
        }
        return itemTable(new class_1799(item, count));
    }

    private static LuaTable createClass() {
        LuaTable classTable = MLuaClassRegistry.getOrCreate("Item", "Instance");
        // The class table comes from a shared registry, so the __initialized marker keeps a second
        // call from rebuilding its functions.
        if (classTable.rawget("__initialized").toboolean()) {
            return classTable;
        }
        classTable.rawset("__initialized", LuaValue.TRUE);
        classTable.rawset("GetId", selfItem((self, args) -> LuaValue.valueOf(id(stack(self)))));
        // Aliases store the same function object, so GetName, GetItemId and GetId behave
        // identically.
        classTable.rawset("GetName", classTable.rawget("GetId"));
        classTable.rawset("GetCount", selfItem((self, args) -> LuaValue.valueOf(stack(self).getCount())));
        classTable.rawset("SetCount", selfItem((self, args) -> {
            stack(self).setCount(args.checkint(2));
            return LuaValue.NONE;
        }));
        classTable.rawset("GetMaxCount", selfItem((self, args) -> LuaValue.valueOf(stack(self).getMaxStackSize())));
        classTable.rawset("GetMaxDamage", selfItem((self, args) -> LuaValue.valueOf(stack(self).getMaxDamage())));
        classTable.rawset("GetDamage", selfItem((self, args) -> LuaValue.valueOf(stack(self).getDamageValue())));
        classTable.rawset("SetDamage", selfItem((self, args) -> {
            stack(self).setDamageValue(args.checkint(2));
            return LuaValue.NONE;
        }));
        classTable.rawset("GetIsEmpty", selfItem((self, args) -> LuaValue.valueOf(stack(self).isEmpty())));
        classTable.rawset("IsEmpty", selfItem((self, args) -> LuaValue.valueOf(stack(self).isEmpty())));
        classTable.rawset("GetIsDamageable", selfItem((self, args) -> LuaValue.valueOf(stack(self).isDamageableItem())));
        classTable.rawset("IsDamageable", selfItem((self, args) -> LuaValue.valueOf(stack(self).isDamageableItem())));
        classTable.rawset("GetHasTag", selfItem((self, args) -> LuaValue.valueOf(stack(self).hasTag())));
        // The name is returned as component JSON, while SetDisplayName below accepts either JSON
        // or plain text.
        classTable.rawset("GetDisplayName", selfItem((self, args) -> LuaValue.valueOf(MCComponent.toJson(stack(self).getHoverName()))));
        classTable.rawset("SetDisplayName", selfItem((self, args) -> {
            // If raw is a JSON object with a text field, only that field is used, so
            // {"text":"Blade"} becomes Blade; any other input, including unparsable text, is used
            // as written. A failure while building or setting the component falls back to
            // MCComponentImpl.literal(raw).
            String raw = args.checkjstring(2);
            try {
                String displayText;
                try {
                    JsonElement jsonEl = JsonParser.parseString(raw);
                    if (jsonEl.isJsonObject() && jsonEl.getAsJsonObject().has("text")) {
                        displayText = jsonEl.getAsJsonObject().get("text").getAsString();
                    } else {
                        displayText = raw;
                    }
                } catch (Exception e) {
                    displayText = raw;
                }
                stack(self).setHoverName(MCComponentImpl.fromReal(class_2561.method_43470(displayText)));
            } catch (Exception e) {
                stack(self).setHoverName(MCComponentImpl.literal(raw));
            }
            return LuaValue.NONE;
        }));
        classTable.rawset("GetLore", selfItem((self, args) -> lore(stack(self))));
        classTable.rawset("SetLore", selfItem((self, args) -> {
            setLore(stack(self), args.arg(2));
            return LuaValue.NONE;
        }));
        classTable.rawset("GetTag", selfItem((self, args) -> {
            MCCompoundTag tag = stack(self).getTag();
            // A stack without a tag passes null, leaving the missing-tag case to
            // MLuaNbtWrapper.get.
            return MLuaNbtWrapper.get(tag != null ? ((MCCompoundTagImpl)tag).inner() : null, args.checkjstring(2));
        }));
        classTable.rawset("GetTagKeys", selfItem((self, args) -> {
            LuaTable keys = new LuaTable();
            MCCompoundTag tag = stack(self).getTag();
            // A missing tag gives an empty key list instead of creating a tag.
            if (tag == null) return keys;
            int i = 1;
            for (String key : tag.getAllKeys()) {
                keys.set(i++, LuaValue.valueOf(key));
            }
            return keys;
        }));
        classTable.rawset("SetTag", selfItem((self, args) -> {
            MLuaNbtWrapper.set(((MCCompoundTagImpl)stack(self).getOrCreateTag()).inner(), args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        // The getter calls getOrCreateTag, so even reading through the returned table can add an
        // empty tag to an untagged stack; writes replace the whole tag through setTag.
        classTable.rawset("GetNbtTable", selfItem((self, args) -> MLuaNbtWrapper.table(
            () -> ((MCCompoundTagImpl)stack(self).getOrCreateTag()).inner(),
            tag -> stack(self).setTag(MCCompoundTagImpl.fromReal(tag))
        )));
        classTable.rawset("GetNbt", selfItem((self, args) -> {
            // With a non-nil key argument this behaves like GetTag; otherwise it returns the same
            // live table view as GetNbtTable.
            if (args.narg() >= 2 && !args.arg(2).isnil()) {
                MCCompoundTag tag = stack(self).getTag();
                return MLuaNbtWrapper.get(tag != null ? ((MCCompoundTagImpl)tag).inner() : null, args.checkjstring(2));
            }
            return MLuaNbtWrapper.table(
                    () -> ((MCCompoundTagImpl)stack(self).getOrCreateTag()).inner(),
                    tag -> stack(self).setTag(MCCompoundTagImpl.fromReal(tag))
            );
        }));
        classTable.rawset("getNbt", classTable.rawget("GetNbt"));
        classTable.rawset("SetNbt", selfItem((self, args) -> {
            // Exactly one table argument replaces the whole tag with a new compound filled from
            // the table's string keys, skipping other key types, so {A=1, [2]=3} keeps only A. Any
            // other call form sets a single key, as SetTag does.
            if (args.narg() == 2 && args.arg(2).istable()) {
                class_2487 tag = new class_2487();
                LuaTable replacement = args.arg(2).checktable();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs next = replacement.next(key);
                    key = next.arg1();
                    if (key.isnil()) {
                        break;
                    }
                    if (key.isstring()) {
                        MLuaNbtWrapper.set(tag, key.tojstring(), next.arg(2));
                    }
                }
                stack(self).setTag(MCCompoundTagImpl.fromReal(tag));
                return LuaValue.NONE;
            }
            MLuaNbtWrapper.set(((MCCompoundTagImpl)stack(self).getOrCreateTag()).inner(), args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        classTable.rawset("setNbt", classTable.rawget("SetNbt"));
        classTable.rawset("HasTagKey", selfItem((self, args) -> LuaValue.valueOf(stack(self).hasTag() && stack(self).getTag().contains(args.checkjstring(2)))));
        classTable.rawset("Clone", selfItem((self, args) -> {
            // A null copy falls back to field_8037, which itemTable replaces with a new stack.
            MCItemStack copy = stack(self).copy();
            return itemTable(copy != null ? ((MCItemStackImpl)copy).inner() : class_1799.field_8037);
        }));
        classTable.rawset("GetEnchantments", selfItem((self, args) -> MLuaEnchantmentWrapper.getEnchantments(stack(self))));
        classTable.rawset("AddEnchantment", selfItem((self, args) -> {
            MLuaEnchantmentWrapper.addEnchantment(stack(self), args.checkjstring(2), args.optint(3, 1));
            return LuaValue.NONE;
        }));
        classTable.rawset("RemoveEnchantment", selfItem((self, args) -> {
            MLuaEnchantmentWrapper.removeEnchantment(stack(self), args.checkjstring(2));
            return LuaValue.NONE;
        }));
        classTable.rawset("GetItemId", classTable.rawget("GetId"));
        // Produces the item id, a space, x and the count; a count of 3 gives "<id> x3".
        classTable.rawset("ToString", selfItem((self, args) -> LuaValue.valueOf(id(stack(self)) + " x" + stack(self).getCount())));
        return classTable;
    }

    /**
     * Falls back to unknown when the stack has no item or the registry has no id for it.
     */
    private static String id(MCItemStack stack) {
        MCItem mcItem = stack.getItem();
        if (mcItem == null) return "unknown";
        class_1792 item = ((MCItemImpl) mcItem).inner();
        class_2960 id = class_7923.field_41178.method_10221(item);
        return id != null ? id.toString() : "unknown";
    }

    /**
     * Returns lore lines as a 1-based array; a missing tag, display compound or Lore list gives an
     * empty table.
     */
    private static LuaTable lore(MCItemStack stack) {
        LuaTable lore = new LuaTable();
        if (stack.hasTag()) {
            MCCompoundTag tag = stack.getTag();
            if (tag != null && tag.contains("display")) {
                MCCompoundTag display = tag.getCompound("display");
                if (display != null && display.contains("Lore", 9)) {
                    MCListTag loreList = display.getList("Lore", 8);
                    if (loreList != null) {
                        for (int i = 0; i < loreList.size(); i++) {
                            lore.set(i + 1, LuaValue.valueOf(loreList.getString(i)));
                        }
                    }
                }
            }
        }
        return lore;
    }

    /**
     * Replaces the Lore list with a new one and creates the display compound if needed. A table is
     * read from index 1 up to the first nil, so {"a", nil, "c"} stores only a. Any other value is
     * stored as a single line of its tojstring text.
     */
    private static void setLore(MCItemStack stack, LuaValue loreVal) {
        MCCompoundTag display = stack.getOrCreateTagElement("display");
        MCListTag loreList = new MCListTagImpl(new class_2499());
        if (loreVal.istable()) {
            LuaTable loreTable = loreVal.checktable();
            for (int i = 1; !loreTable.get(i).isnil(); i++) {
                loreList.add(new MCStringTagImpl(class_2519.method_23256(loreTable.get(i).tojstring())));
            }
        } else {
            loreList.add(new MCStringTagImpl(class_2519.method_23256(loreVal.tojstring())));
        }
        display.put("Lore", loreList);
    }

    /**
     * Wraps the stored raw stack in a new MCItemStackImpl on every call. A non-table self fails
     * checktable, and a table without the userdata raises a LuaError.
     */
    private static MCItemStack stack(LuaValue self) {
        LuaValue value = self.checktable().rawget("__item_stack");
        class_1799 raw = value.isuserdata(class_1799.class) ? (class_1799) value.touserdata(class_1799.class) : null;
        if (raw == null) {
            throw new LuaError("[MLua] Item instance lost its stack reference");
        }
        return new MCItemStackImpl(raw);
    }

    /**
     * Converts a Lua value into a raw stack. Nil gives field_8037, an item table gives back its
     * stored stack object itself, and a plain table is read for Id or id and Count or count.
     * Unlike find, an empty or unknown id returns field_8037 instead of raising.
     */
    public static class_1799 toItemStack(LuaValue itemVal) {
        if (itemVal.isnil()) return class_1799.field_8037;
        LuaTable table = itemVal.checktable();
        LuaValue stackVal = table.rawget("__item_stack");
        if (stackVal.isuserdata(class_1799.class)) {
            return (class_1799) stackVal.touserdata(class_1799.class);
        }
        String id = table.get("Id").optjstring(table.get("id").optjstring(""));
        if (id.isEmpty()) return class_1799.field_8037;
        // The count is read as a number and truncated, so 2.9 gives 2; a missing count defaults to
        // 1.
        int count = (int) table.get("Count").optdouble(table.get("count").optdouble(1));
        class_1792 item = (class_1792) class_7923.field_41178.method_10223(
            MLuaResourceLocations.parse(id)
        );
        if (item == null) return class_1799.field_8037;
        return new class_1799(item, count);
    }

    /**
     * Adapts a lambda to a Lua function whose first argument is self, as with colon calls; the
     * full argument list is passed as well, so method arguments start at index 2.
     */
    private static LuaValue selfItem(BiFunction<LuaValue, Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return body.apply(args.arg1(), args);
            }
        };
    }
}
