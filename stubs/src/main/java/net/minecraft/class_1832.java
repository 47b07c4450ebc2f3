// Stand-in for the game's class_1832 (intermediary name); plain state, not the game's code.
package net.minecraft;

public interface class_1832 {
    int method_8024();
    int method_8025();
    int method_8026();
    float method_8027();
    float method_8028();
}
