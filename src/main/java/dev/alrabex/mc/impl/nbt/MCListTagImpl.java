/*
 * Wraps a class_2499 as an MCListTag, forwarding size, index reads, appends and clearing to it.
 * Elements cross between raw and wrapped form through the wrap and unwrap methods of
 * MCCompoundTagImpl, so reads return wrappers and appends take wrappers.
 */
package dev.alrabex.mc.impl.nbt;

import dev.alrabex.mcapi.nbt.MCListTag;
import dev.alrabex.mcapi.nbt.MCTag;

import net.minecraft.class_2499;
import net.minecraft.class_2520;

public class MCListTagImpl implements MCListTag {

    private final class_2499 inner;

    public MCListTagImpl(class_2499 inner) {
        this.inner = inner;
    }

    public static MCListTagImpl fromReal(class_2499 inner) {
        return inner == null ? null : new MCListTagImpl(inner);
    }

    public class_2499 inner() { return inner; }

    @Override
    public int size() {
        return inner.size();
    }

    @Override
    public String getString(int index) {
        return inner.method_10608(index);
    }

    @Override
    public MCTag get(int index) {
        class_2520 tag = inner.method_10534(index);
        // A null element is returned as null rather than passed to wrap, which throws on null;
        // each call builds a fresh wrapper.
        return tag == null ? null : MCCompoundTagImpl.wrap(tag);
    }

    @Override
    public void add(MCTag tag) {
        // unwrap runs before the append, so an unknown wrapper type throws
        // IllegalArgumentException and leaves the list unchanged.
        inner.add(MCCompoundTagImpl.unwrap(tag));
    }

    @Override
    public void clear() {
        inner.clear();
    }

    @Override
    public String getAsString() {
        return inner.method_10714();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCListTagImpl that) return inner.equals(that.inner);
        return false;
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }

    @Override
    public String toString() {
        return inner.method_10714();
    }
}
