// Stand-in for the game's class_1887 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1887 {
    public enum Rarity { COMMON, UNCOMMON, RARE, VERY_RARE }

    private final Rarity rarity;
    private final int minLevel;
    private final int maxLevel;
    private final boolean treasure;
    private final boolean curse;

    public class_1887(Rarity rarity, int minLevel, int maxLevel, boolean treasure, boolean curse) {
        this.rarity = rarity;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.treasure = treasure;
        this.curse = curse;
    }

    public Rarity method_8186() { return rarity; }
    public int method_8187() { return minLevel; }
    public int method_8183() { return maxLevel; }
    public boolean method_8193() { return treasure; }
    public boolean method_8195() { return curse; }
    public boolean method_25949() { return !treasure; }
    public boolean method_25950() { return !treasure; }
    public int method_8182(int level) { return 1 + level * 10; }
    public int method_20742(int level) { return method_8182(level) + 5; }
    /**
     * Accepts any stack whose item has enchantability above zero; the game's enchantment instead
     * asks its item target whether the stack's item fits.
     */
    public boolean method_8192(class_1799 stack) { return stack.method_7909().method_7837() > 0; }

    public String method_8184() {
        class_2960 id = class_7923.field_41176.method_10221(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.method_12836() + "." + id.method_12832();
    }
}
