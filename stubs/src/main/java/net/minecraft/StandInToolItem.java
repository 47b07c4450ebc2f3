// Stand-in for what the game's tool items share (a tier, attack damage and wear); plain state, not the game's code.
package net.minecraft;

abstract class StandInToolItem extends class_1792 {
    private final class_1832 tier;
    private final int wearPerHit;

    StandInToolItem(class_1832 tier, class_1793 settings, int wearPerHit) {
        super(tiered(settings, tier));
        this.tier = tier;
        this.wearPerHit = wearPerHit;
    }

    @Override
    public int method_7837() { return tier.method_8026(); }

    /** A hit wears the tool. */
    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7974(stack.method_7919() + wearPerHit);
        if (stack.method_7919() >= stack.method_7936()) stack.shrink(1);
        return true;
    }
}
