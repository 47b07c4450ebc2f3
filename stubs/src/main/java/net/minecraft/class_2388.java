// Stand-in for the game's class_2388 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Block particle options: a particle type and the block state it shows. */
public class class_2388 implements class_2394 {
    private final class_2396<class_2388> type;
    private final class_2680 state;

    public class_2388(class_2396<class_2388> type, class_2680 state) {
        this.type = type;
        this.state = state;
    }

    public class_2396<class_2388> type() { return type; }

    public class_2680 state() { return state; }

    @Override
    public String toString() {
        return "block(" + class_7923.field_41175.method_10221(state.method_26204()) + ")";
    }
}
