// Stand-in for the game's class_1829 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1829 extends StandInToolItem {
    public class_1829(class_1832 tier, int attackDamage, float attackSpeed, class_1793 settings) {
        super(tier, settings, 1);
    }
}
