// Stand-in for the game's class_1269 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The result of an interaction. */
public enum class_1269 {
    field_5812,
    field_21466,
    field_33562,
    field_5811,
    field_5814;

    /** Whether the interaction went through (success or one of the consume kinds). */
    public boolean method_23665() {
        return this == field_5812 || this == field_21466 || this == field_33562;
    }

    /** Success when the flag is set (the side that swings the hand), otherwise consume. */
    public static class_1269 method_29236(boolean swing) {
        return swing ? field_5812 : field_21466;
    }
}
