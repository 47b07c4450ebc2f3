// Stand-in for the game's class_5498 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Camera perspective. */
public enum class_5498 {
    field_26664,
    field_26665,
    field_26666
}
