// Stand-in for the game's class_1834 (intermediary name); plain state, not the game's code.
package net.minecraft;

/**
 * Unlike the game's tiers, these carry no repair ingredient.
 */
public enum class_1834 implements class_1832 {
    field_8922(0, 59, 2.0f, 0.0f, 15),
    field_8927(1, 131, 4.0f, 1.0f, 5),
    field_8923(2, 250, 6.0f, 2.0f, 14),
    field_8930(3, 1561, 8.0f, 3.0f, 10),
    field_8929(0, 32, 12.0f, 0.0f, 22),
    field_22033(4, 2031, 9.0f, 4.0f, 15);

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;

    class_1834(int level, int uses, float speed, float damage, int enchantmentValue) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
    }

    @Override public int method_8024() { return level; }
    @Override public int method_8025() { return uses; }
    @Override public int method_8026() { return enchantmentValue; }
    @Override public float method_8027() { return speed; }
    @Override public float method_8028() { return damage; }
}
