// Stand-in for the game's class_2596 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A packet, handled by the listener on the receiving side. */
public interface class_2596<T> {
    /** Hands the packet to the listener (a class_2547 keeps or looks at it). */
    default void method_11054(T listener) {
        if (listener instanceof class_2547 receiver) {
            receiver.receive(this);
        }
    }
}
