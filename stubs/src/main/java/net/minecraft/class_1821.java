// Stand-in for the game's class_1821 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1821 extends StandInToolItem {
    public class_1821(class_1832 tier, float attackDamage, float attackSpeed, class_1793 settings) {
        super(tier, settings, 2);
    }
}
