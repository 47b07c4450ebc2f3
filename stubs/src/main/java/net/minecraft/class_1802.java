// Stand-in for the game's class_1802 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The game's items that the project names: air, the item of an empty stack. */
public final class class_1802 {
    private class_1802() {
    }

    public static final class_1792 field_8162 = new class_1792(new class_1792.class_1793());
}
