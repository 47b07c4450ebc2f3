package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCMutableComponent;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * setString swaps in a new literal component, so inner(), getString() and equality read the
 * current one rather than the one given to the constructor.
 */
public class MCMutableComponentImpl extends MCComponentImpl implements MCMutableComponent {
    private class_5250 current;

    public MCMutableComponentImpl(class_5250 inner) {
        super(inner);
        this.current = inner;
    }

    @Override public class_5250 inner() { return current; }

    @Override public void setString(String text) { current = class_2561.method_43470(text); }

    @Override public String getString() { return current.getString(); }

    @Override public String toString() { return current.getString(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof MCComponentImpl that) return current.equals(that.inner());
        return false;
    }

    @Override
    public int hashCode() { return current.hashCode(); }
}
