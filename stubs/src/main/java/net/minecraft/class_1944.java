// Stand-in for the game's class_1944 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The two kinds of light: from the sky and from blocks. */
public enum class_1944 {
    field_9284,
    field_9282
}
