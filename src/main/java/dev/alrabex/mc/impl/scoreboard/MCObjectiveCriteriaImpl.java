/*
 * Wraps a class_274 criterion and exposes only its name, which is read through method_1225.
 */
package dev.alrabex.mc.impl.scoreboard;

import dev.alrabex.mcapi.scoreboard.MCObjectiveCriteria;

import net.minecraft.class_274;

public class MCObjectiveCriteriaImpl implements MCObjectiveCriteria {
    private final class_274 inner;

    public MCObjectiveCriteriaImpl(class_274 inner) {
        this.inner = inner;
    }

    /**
     * Maps null to null, so MCObjectiveImpl.getCriteria can pass the criterion through without
     * checking it.
     */
    public static MCObjectiveCriteriaImpl fromReal(class_274 inner) {
        return inner == null ? null : new MCObjectiveCriteriaImpl(inner);
    }

    public class_274 inner() {
        return inner;
    }

    @Override
    public String getName() {
        return inner.method_1225();
    }
}
