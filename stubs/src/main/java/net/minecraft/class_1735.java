// Stand-in for the game's class_1735 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1735 {
    public final class_1263 container;
    /** The slot's index within its container (read by the project under this name). */
    private final int index;
    public int menuIndex;

    public class_1735(class_1263 container, int index, int x, int y) {
        this.container = container;
        this.index = index;
    }

    public class_1799 method_7677() { return container.method_5438(index); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    public int method_7675() { return 64; }

    public void method_7673(class_1799 stack) {
        container.method_5447(index, stack);
        method_7668();
    }

    public void method_7668() { container.method_5431(); }
}
