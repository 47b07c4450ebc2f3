// Stand-in for the game's class_2323 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A door: two blocks tall, open or shut. Placing the lower half adds the upper; removing one half removes the other. */
public class class_2323 extends class_2248 {
    public static final class_2769<Boolean> field_10945 = class_2769.ofBoolean("open");
    public static final class_2769<class_2756> field_10946 = class_2769.ofEnum("half", class_2756.class);

    private final boolean openByHand;

    public class_2323(class_4970.class_2251 settings, boolean openByHand) {
        super(settings);
        this.openByHand = openByHand;
    }

    @Override
    protected Map<class_2769<?>, Comparable<?>> defaultValues() {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        values.put(field_10945, false);
        values.put(field_10946, class_2756.field_12607);
        return values;
    }

    public boolean openByHand() { return openByHand; }

    /** Whether the state is a door that hands can open. */
    public static boolean method_24796(class_2680 state) {
        return state.method_26204() instanceof class_2323 door && door.openByHand;
    }

    private static class_2338 otherHalf(class_2680 state, class_2338 pos) {
        return state.method_11654(field_10946) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
    }

    /** Opens or shuts the door at pos (both halves). */
    public void method_10033(class_1297 entity, class_1937 level, class_2680 state, class_2338 pos, boolean open) {
        if (!state.isOf(this) || state.method_11654(field_10945) == open) return;
        level.method_8652(pos, state.method_11657(field_10945, open), 10);
        class_2338 other = otherHalf(state, pos);
        class_2680 otherState = level.method_8320(other);
        if (otherState.isOf(this)) {
            level.method_8652(other, otherState.method_11657(field_10945, open), 10);
        }
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
        if (oldState.isOf(this)) return;
        if (state.method_11654(field_10946) == class_2756.field_12607 && level.method_8320(pos.method_10084()).method_26215()) {
            level.method_8652(pos.method_10084(), state.method_11657(field_10946, class_2756.field_12609), 3);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        if (newState.isOf(this)) return;
        class_2338 other = otherHalf(state, pos);
        if (level.method_8320(other).isOf(this)) {
            level.method_8650(other, false);
        }
    }
}
