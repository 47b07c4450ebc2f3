// Stand-in for the game's class_2394 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Particle options: what a level is asked to spawn (a simple particle type, or a type with parameters). */
public interface class_2394 {
}
