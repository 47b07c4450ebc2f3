// Stand-in for the game's class_1263 (intermediary name); plain state, not the game's code.
package net.minecraft;

public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);
    void method_5448();

    default boolean method_5443(class_1657 player) { return true; }

    default void method_5431() {
    }
}
