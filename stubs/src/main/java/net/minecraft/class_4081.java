// Stand-in for the game's class_4081 (intermediary name); plain state, not the game's code.
package net.minecraft;

public enum class_4081 {
    field_18271, field_18272, field_18273
}
