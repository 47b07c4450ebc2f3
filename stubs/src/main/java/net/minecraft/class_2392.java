// Stand-in for the game's class_2392 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Item particle options: a particle type and the item stack it shows. */
public class class_2392 implements class_2394 {
    private final class_2396<class_2392> type;
    private final class_1799 stack;

    public class_2392(class_2396<class_2392> type, class_1799 stack) {
        this.type = type;
        this.stack = stack;
    }

    public class_2396<class_2392> type() { return type; }

    public class_1799 stack() { return stack; }

    @Override
    public String toString() {
        return "item(" + class_7923.field_41178.method_10221(stack.method_7909()) + ")";
    }
}
