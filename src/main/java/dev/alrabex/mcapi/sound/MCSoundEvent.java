/*
 * Sound event identified only by its resource location; create wraps a given location in a lambda.
 */
package dev.alrabex.mcapi.sound;

import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCSoundEvent {
	MCResourceLocation getLocation();

	static MCSoundEvent create(MCResourceLocation location) {
		return () -> location;
	}
}
