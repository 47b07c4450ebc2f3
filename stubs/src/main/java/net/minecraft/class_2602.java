// Stand-in for the game's class_2602 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Listener of the packets the server sends to a client. */
public interface class_2602 {
}
