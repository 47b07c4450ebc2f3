// Stand-in for the game's class_1821 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1821 extends class_1792 {
    private final class_1832 tier;
    private final float attackDamage;
    private final float attackSpeed;

    public class_1821(class_1832 tier, float attackDamage, float attackSpeed, class_1793 settings) {
        super(tiered(settings, tier));
        this.tier = tier;
        this.attackDamage = attackDamage + tier.method_8028();
        this.attackSpeed = attackSpeed;
    }

    public class_1832 tier() { return tier; }
    public float getAttackDamage() { return attackDamage; }
    public float getAttackSpeed() { return attackSpeed; }

    @Override
    public int method_7837() { return tier.method_8026(); }

    /** A hit wears the tool by 2. */
    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7974(stack.method_7919() + 2);
        if (stack.method_7919() >= stack.method_7936()) stack.shrink(1);
        return true;
    }
}
