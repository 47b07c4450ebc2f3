// Stand-in for the game's class_1810 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1810 extends StandInToolItem {
    public class_1810(class_1832 tier, int attackDamage, float attackSpeed, class_1793 settings) {
        super(tier, settings, 2);
    }
}
