/*
 * Wraps an attribute map (class_5131) behind MCAttributeMap. Lookups unwrap an MCAttributeImpl to
 * query the map and wrap the resulting game instance with MCAttributeInstanceImpl. Listing builds
 * a new list of wrappers. Equality and hashing delegate to the wrapped map.
 */
package dev.alrabex.mc.impl.entity.attributes;

import dev.alrabex.mcapi.entity.attributes.MCAttribute;
import dev.alrabex.mcapi.entity.attributes.MCAttributeInstance;
import dev.alrabex.mcapi.entity.attributes.MCAttributeMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1324;
import net.minecraft.class_5131;

public class MCAttributeMapImpl implements MCAttributeMap {

    private final class_5131 inner;

    public MCAttributeMapImpl(class_5131 inner) {
        this.inner = inner;
    }

    public static MCAttributeMapImpl fromReal(class_5131 real) {
        return real == null ? null : new MCAttributeMapImpl(real);
    }

    @Override
    public MCAttributeInstance getInstance(MCAttribute attribute) {
        // Only MCAttributeImpl arguments can be unwrapped to the game attribute; any other
        // implementation, or null, yields null without querying the map.
        if (attribute instanceof MCAttributeImpl impl) {
            class_1324 instance = inner.method_26842(impl.inner());
            return instance == null ? null : MCAttributeInstanceImpl.fromReal(instance);
        }
        return null;
    }

    @Override
    public Collection<MCAttributeInstance> getSyncableAttributes() {
        Collection<class_1324> syncable = inner.method_26851();
        // Copies into a new list presized to the source collection, so the returned list does not
        // track later changes to the map's collection.
        List<MCAttributeInstance> result = new ArrayList<>(syncable.size());
        for (class_1324 instance : syncable) {
            // Each game instance gets its own new wrapper.
            result.add(MCAttributeInstanceImpl.fromReal(instance));
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints no contents, so toString stays cheap and tells maps apart only by type.
        return "MCAttributeMapImpl{}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MCAttributeMapImpl that)) return false;
        return inner.equals(that.inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
