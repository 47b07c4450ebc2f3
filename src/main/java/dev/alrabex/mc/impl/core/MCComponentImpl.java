/*
 * Wraps a class_2561 text value behind MCComponent, forwarding getString and delegating equality
 * and hashing to the wrapped object. literal builds a mutable wrapper directly from a plain
 * string.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCComponent;

import net.minecraft.class_2561;

public class MCComponentImpl implements MCComponent {
    private final class_2561 inner;

    public MCComponentImpl(class_2561 inner) { this.inner = inner; }
    /**
     * Wrappers are not cached, so two wrappers of one value are different objects; compare them
     * with equals, not ==.
     */
    public static MCComponentImpl fromReal(class_2561 inner) { return inner == null ? null : new MCComponentImpl(inner); }
    public static MCMutableComponentImpl literal(String text) {
        return new MCMutableComponentImpl(class_2561.method_43470(text));
    }
    public class_2561 inner() { return inner; }

    @Override public String getString() { return inner.getString(); }

    @Override public String toString() { return inner.getString(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another MCComponentImpl can be equal, and only when the wrapped values are equal;
        // hashCode uses the same wrapped value, keeping the two consistent.
        if (o instanceof MCComponentImpl that) return this.inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() { return inner.hashCode(); }
}
