// Stand-in for the game's class_2464 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** How a block is drawn: not at all, by its block entity renderer, or by its model. */
public enum class_2464 {
    field_11455,
    field_11456,
    field_11458
}
