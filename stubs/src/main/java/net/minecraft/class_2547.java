// Stand-in for the game's class_2547 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Receives the packets delivered to one side of a connection. */
public interface class_2547 {
    /** Called by a packet's handle method; by default the packet is only looked at, not kept. */
    default void receive(class_2596<?> packet) {
    }
}
