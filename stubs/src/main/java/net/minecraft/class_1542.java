// Stand-in for the game's class_1542 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private int age;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 level) {
        super(type, level);
    }

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, level);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 stack() { return stack; }

    /** Despawns after 6000 ticks or once its stack is empty. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        // Every item despawns at 6000 ticks here. The game exempts an age of -32768 and a pickup
        // delay of 32767, and also moves and merges items, which this tick does not.
        if (++age >= 6000 || stack.method_7960()) method_31472();
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("Age", age);
        tag.method_10569("PickupDelay", pickupDelay);
        if (!stack.method_7960()) {
            tag.method_10582("Item", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
            tag.method_10569("Count", stack.method_7947());
            if (stack.method_7985()) tag.method_10566("tag", stack.method_7969());
        }
    }

    @Override
    protected void method_5749(class_2487 tag) {
        age = tag.method_10550("Age");
        pickupDelay = tag.method_10550("PickupDelay");
        if (tag.method_10545("Item")) {
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(tag.method_10558("Item")));
            stack = new class_1799(item, tag.method_10550("Count"));
            if (tag.method_10545("tag")) stack.method_7980(tag.method_10562("tag"));
        }
    }
}
