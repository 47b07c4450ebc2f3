/*
 * Wraps an advancement object behind the MCAdvancement interface, converting its id through
 * MCResourceLocationImpl and reading the title and description from the object that method_686
 * returns.
 */
package dev.alrabex.mc.impl.advancement;

import dev.alrabex.mc.impl.core.MCResourceLocationImpl;
import dev.alrabex.mcapi.advancement.MCAdvancement;
import dev.alrabex.mcapi.core.MCResourceLocation;

import net.minecraft.class_161;

public class MCAdvancementImpl implements MCAdvancement {
    private final class_161 inner;

    public MCAdvancementImpl(class_161 inner) {
        this.inner = inner;
    }

    /**
     * Null in gives null out. The constructor also accepts null, but then getId, getTitle and
     * getDescription each throw NullPointerException.
     */
    public static MCAdvancementImpl fromReal(class_161 inner) {
        return inner == null ? null : new MCAdvancementImpl(inner);
    }
    public class_161 inner() { return inner; }

    @Override
    public MCResourceLocation getId() {
        return MCResourceLocationImpl.fromReal(inner.method_688());
    }

    @Override
    public Object getTitle() {
        // Title and description are both null when method_686 returns null.
        return inner.method_686()!= null ? inner.method_686().method_811() : null;
    }

    @Override
    public Object getDescription() {
        return inner.method_686()!= null ? inner.method_686().method_817() : null;
    }
}
