/*
 * Looks up an entity's attribute instances one at a time or as the syncable collection.
 */
package dev.alrabex.mcapi.entity.attributes;

import java.util.Collection;

public interface MCAttributeMap {
    MCAttributeInstance getInstance(MCAttribute attribute);
    Collection<MCAttributeInstance> getSyncableAttributes();
}
