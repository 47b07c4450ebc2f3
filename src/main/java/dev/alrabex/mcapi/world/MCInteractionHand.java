/*
 * Names which of the two hands, main or off, an interaction uses.
 */
package dev.alrabex.mcapi.world;

public enum MCInteractionHand {
	MAIN_HAND,
	OFF_HAND
}
