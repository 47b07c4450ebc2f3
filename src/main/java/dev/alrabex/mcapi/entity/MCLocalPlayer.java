/*
 * Marks a player as the local one; it adds nothing to MCPlayer.
 */
package dev.alrabex.mcapi.entity;

public interface MCLocalPlayer extends MCPlayer {
}
