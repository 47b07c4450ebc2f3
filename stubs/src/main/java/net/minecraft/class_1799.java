// Stand-in for the game's class_1799 (intermediary name); plain state, not the game's code.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;
    private class_2487 tag;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
    /**
     * Gives null for an empty stack, where the game gives air.
     */
    public class_1792 method_7909() { return method_7960() ? null : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void grow(int amount) { method_7939(count + amount); }
    public void shrink(int amount) { method_7939(count - amount); }

    public int method_7914() { return method_7960() ? 64 : item.method_7882(); }
    public int method_7936() { return method_7960() ? 0 : item.method_7841(); }
    /**
     * The game also treats a stack tagged Unbreakable as not damageable; this stub ignores that
     * tag.
     */
    public boolean method_7963() { return !method_7960() && item.method_7841() > 0; }
    public int method_7919() { return tag == null ? 0 : tag.method_10550("Damage"); }
    public void method_7974(int damage) { method_7948().method_10569("Damage", Math.max(0, damage)); }

    public boolean method_7985() { return tag != null; }
    public class_2487 method_7969() { return tag; }
    public void method_7980(class_2487 tag) { if (this != field_8037) this.tag = tag; }

    public class_2487 method_7948() {
        if (tag == null) tag = new class_2487();
        return tag;
    }

    /** The compound under key in the stack's tag, created when absent. */
    public class_2487 method_7911(String key) {
        class_2487 root = method_7948();
        if (!root.method_10545(key)) root.method_10566(key, new class_2487());
        return root.method_10562(key);
    }

    public boolean hasCustomName() {
        return tag != null && tag.method_10545("display") && tag.method_10562("display").method_10545("Name");
    }

    /** The custom name if set (kept as plain text), else the item's name. */
    public class_2561 method_7964() {
        if (hasCustomName()) return class_2561.method_43470(tag.method_10562("display").method_10558("Name"));
        return method_7960() ? class_2561.method_43470("Air") : item.method_7864(this);
    }

    public class_1799 method_7977(class_2561 name) {
        if (name == null) {
            if (tag != null && tag.method_10545("display")) tag.method_10562("display").method_10551("Name");
        } else {
            // The game stores the name as JSON text; here only its plain string is kept, so any
            // styling is lost.
            method_7911("display").method_10582("Name", name.getString());
        }
        return this;
    }

    /** The hover name in brackets, as shown in chat. */
    public class_2561 method_7954() {
        // Plain text here, where the game colours it by rarity and adds a hover showing the item.
        return class_2561.method_43470("[" + method_7964().getString() + "]");
    }

    public boolean isEnchanted() {
        return tag != null && tag.method_10545("Enchantments") && !((class_2499) tag.method_10580("Enchantments")).isEmpty();
    }

    /** Adds an entry {id, lvl} to the stack's "Enchantments" list. */
    public void method_7978(class_1887 enchantment, int level) {
        class_2487 root = method_7948();
        if (!root.method_10545("Enchantments")) root.method_10566("Enchantments", new class_2499());
        class_2499 list = (class_2499) root.method_10580("Enchantments");
        class_2487 entry = new class_2487();
        class_2960 id = class_7923.field_41176.method_10221(enchantment);
        entry.method_10582("id", String.valueOf(id));
        entry.method_10569("lvl", level);
        list.add(entry);
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        if (tag != null) copy.tag = tag.method_10553();
        return copy;
    }

    /** Using the stack calls the item's use method (an empty stack passes). */
    public class_1271<class_1799> use(class_1937 level, class_1657 player, class_1268 hand) {
        return method_7960() ? class_1271.method_22430(this) : item.method_7836(level, player, hand);
    }

    /** Using the stack on a block calls the item's useOn method (an empty stack passes). */
    public class_1269 useOn(class_1838 context) {
        // Skips the game's adventure-mode placement check and its use statistic.
        return method_7960() ? class_1269.field_5811 : item.method_7884(context);
    }

    public void inventoryTick(class_1937 level, class_1297 entity, int slot, boolean selected) {
        if (!method_7960()) item.method_7888(this, level, entity, slot, selected);
    }

    @Override
    public String toString() {
        return method_7947() + " " + (method_7960() ? "air" : item.toString());
    }
}
