// Stand-in for the game's class_2539 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The protocol state of a connection. */
public enum class_2539 {
    field_20590,
    field_20591,
    field_20592,
    field_20593
}
