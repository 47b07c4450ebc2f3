// Stand-in for the game's class_3285 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.function.Consumer;

/** A source of packs: hands each pack it offers to the consumer (the project gives a lambda). */
@FunctionalInterface
public interface class_3285 {
    void loadPacks(Consumer<class_3288> consumer);
}
