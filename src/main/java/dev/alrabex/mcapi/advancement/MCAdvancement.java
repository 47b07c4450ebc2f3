/*
 * Exposes an advancement's resource-location id along with its title and description as untyped
 * objects.
 */
package dev.alrabex.mcapi.advancement;

import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCAdvancement {
    MCResourceLocation getId();

    Object getTitle();

    Object getDescription();
}
