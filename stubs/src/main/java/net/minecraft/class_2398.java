// Stand-in for the game's class_2398 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The particle types that take parameters and that the project names. */
public final class class_2398 {
    public static final class_2396<class_2388> field_11217 = new class_2396<>(false);
    public static final class_2396<class_2392> field_11218 = new class_2396<>(false);

    private class_2398() {
    }
}
