// Stand-in for the game's class_1792 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    public static class class_1793 {
        int maxStackSize = 64;
        int maxDamage;
        boolean fireResistant;
        class_1814 rarity = class_1814.field_8906;
        class_4174 food;
        class_1792 craftRemainder;

        public class_1793 method_7889(int maxStackSize) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = maxStackSize;
            return this;
        }

        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public class_1793 method_24359() { this.fireResistant = true; return this; }
        public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
        public class_1793 method_19265(class_4174 food) { this.food = food; return this; }
        public class_1793 method_7896(class_1792 remainder) { this.craftRemainder = remainder; return this; }
    }

    private final int maxStackSize;
    private final int maxDamage;
    private final boolean fireResistant;
    private final class_1814 rarity;
    private final class_4174 food;
    private final class_1792 craftRemainder;

    public class_1792(class_1793 settings) {
        this.maxStackSize = settings.maxStackSize;
        this.maxDamage = settings.maxDamage;
        this.fireResistant = settings.fireResistant;
        this.rarity = settings.rarity;
        this.food = settings.food;
        this.craftRemainder = settings.craftRemainder;
    }

    /** Settings for a tool: its durability comes from the tier unless set. */
    static class_1793 tiered(class_1793 settings, class_1832 tier) {
        if (settings.maxDamage == 0) settings.method_7895(tier.method_8025());
        return settings;
    }

    @Override
    public class_1792 method_8389() { return this; }

    public int method_7882() { return maxStackSize; }
    public int method_7841() { return maxDamage; }
    public boolean method_7846() { return maxDamage > 0; }
    public boolean method_24358() { return fireResistant; }
    public class_4174 method_19264() { return food; }
    public boolean method_7857() { return craftRemainder != null; }
    public class_1792 method_7858() { return craftRemainder; }
    public int method_7837() { return 0; }

    public class_1814 method_7862(class_1799 stack) {
        // The game raises an enchanted rare item to epic; here enchanting lifts rarity only as far
        // as rare, so a rare item stays rare.
        return stack.isEnchanted() && rarity.ordinal() < class_1814.field_8903.ordinal() ? class_1814.field_8903 : rarity;
    }

    /** "item.namespace.path" from the item registry. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        // The game's item registry defaults to air, so there an unregistered item gets air's key.
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_7864(class_1799 stack) { return class_2561.method_43471(method_7876()); }

    public class_1799 method_7854() { return new class_1799(this); }

    /** Use in the air: eats the item when it is food, otherwise passes. */
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The game only starts eating here, finishing later, and fails when the food cannot be
        // eaten; this stub eats at once and otherwise passes.
        if (food != null && (player.method_7344().method_7586() < 20 || food.method_19233())) {
            return class_1271.consume(method_7861(stack, level, player));
        }
        return class_1271.method_22430(stack);
    }

    /** Use on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** Called when the use of the item finishes: food is eaten. */
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        if (food != null) {
            if (entity instanceof class_1657 player) {
                // Adds only hunger, capped at 20, where the game also adds saturation and applies
                // the food's effects.
                player.method_7344().method_7580(Math.min(20, player.method_7344().method_7586() + food.method_19230()));
                if (player.method_7337()) return stack;
            }
            stack.shrink(1);
        }
        return stack;
    }

    /** Called each tick for a stack held in an inventory. */
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
    }

    /** Called when the stack hits an entity; true if the hit counts. */
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    /** Called when the stack is crafted. */
    public void method_7843(class_1799 stack, class_1937 level, class_1657 player) {
    }

    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unregistered_item" : id.method_12832();
    }
}
