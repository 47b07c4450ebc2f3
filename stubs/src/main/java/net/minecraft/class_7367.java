// Stand-in for the game's class_7367 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.IOException;

/** A supplier that may fail with an IOException (opens a resource). */
@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
