/*
 * Lists a player's advancement progress and awards one named criterion of an advancement,
 * returning a boolean outcome.
 */
package dev.alrabex.mcapi.server;

import dev.alrabex.mcapi.advancement.MCAdvancement;
import dev.alrabex.mcapi.advancement.MCAdvancementProgress;

public interface MCPlayerAdvancements {
	Iterable<MCAdvancementProgress> getAdvancements();

	boolean award(MCAdvancement advancement, String criterionName);
}
