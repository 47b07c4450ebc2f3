// Stand-in for the game's class_1661 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The player's inventory: 36 main slots, 4 armor slots, 1 offhand slot, indexed in that order. */
public class class_1661 implements class_1263 {
    public final List<class_1799> main = filled(36);
    public final List<class_1799> field_7548 = filled(4);
    public final List<class_1799> field_7544 = filled(1);
    public int field_7545;
    public final class_1657 player;

    public class_1661(class_1657 player) {
        this.player = player;
    }

    private static List<class_1799> filled(int size) {
        List<class_1799> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(class_1799.field_8037);
        return list;
    }

    private List<class_1799> listFor(int slot) {
        if (slot < 36) return main;
        if (slot < 40) return field_7548;
        return field_7544;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override public int method_5439() { return 41; }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= method_5439()) return class_1799.field_8037;
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= method_5439()) return;
        listFor(slot).set(indexIn(slot), stack == null ? class_1799.field_8037 : stack);
    }

    @Override
    public void method_5448() {
        for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
    }

    public class_1799 method_7372(int index) { return field_7548.get(index); }

    public class_1799 selected() {
        return field_7545 >= 0 && field_7545 < 9 ? main.get(field_7545) : class_1799.field_8037;
    }

    /** Adds the stack: first onto matching stacks, then into empty main slots; shrinks it by what fits. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Matching stacks are topped up in main-slot order from slot 0. The game first tries the
        // selected slot and the offhand slot before the rest of the main slots.
        for (int i = 0; i < main.size() && !stack.method_7960(); i++) {
            class_1799 s = main.get(i);
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && java.util.Objects.equals(s.method_7969(), stack.method_7969())) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                if (move > 0) {
                    s.grow(move);
                    stack.shrink(move);
                }
            }
        }
        for (int i = 0; i < main.size() && !stack.method_7960(); i++) {
            if (main.get(i).method_7960()) {
                int move = Math.min(stack.method_7947(), stack.method_7914());
                class_1799 placed = stack.method_7972();
                placed.method_7939(move);
                main.set(i, placed);
                stack.shrink(move);
            }
        }
        return stack.method_7960();
    }

}
