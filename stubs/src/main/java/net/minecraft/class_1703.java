// Stand-in for the game's class_1703 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** An open container screen's slots on the server side. */
public class class_1703 {
    private final String type;
    public final int containerId;
    public final List<class_1735> field_7761 = new ArrayList<>();

    public class_1703(String type, int containerId) {
        this.type = type;
        this.containerId = containerId;
    }

    /** The menu type's id (a plain string here), null for the player's own inventory menu. */
    public String method_17358() { return type; }

    protected class_1735 addSlot(class_1735 slot) {
        slot.menuIndex = field_7761.size();
        field_7761.add(slot);
        return slot;
    }


    public boolean method_7597(class_1657 player) { return true; }

    /** Shift-click: moves the slot's stack into the player's inventory; returns what was moved. */
    public class_1799 method_7601(class_1657 player, int index) {
        if (index < 0 || index >= field_7761.size()) return class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        class_1799 stack = slot.method_7677();
        if (stack.method_7960() || slot.container == player.method_31548()) return class_1799.field_8037;
        class_1799 moved = stack.method_7972();
        player.method_31548().method_7394(stack);
        slot.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        moved.shrink(stack.method_7947());
        return moved;
    }

    /** The player's own inventory menu: one slot per inventory slot. */
    public static class_1703 inventoryMenu(class_1657 player) {
        class_1703 menu = new class_1703(null, 0);
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) menu.addSlot(new class_1735(inv, i, 0, 0));
        return menu;
    }
}
