/*
 * Wraps a class_266 objective: its name, display name, criteria and render type are read from it,
 * and its display name can be replaced. Display names and criteria get a new wrapper from their
 * fromReal factories on every call.
 */
package dev.alrabex.mc.impl.scoreboard;

import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.scoreboard.MCObjective;
import dev.alrabex.mcapi.scoreboard.MCObjectiveCriteria;

import net.minecraft.class_266;
import net.minecraft.class_274;

public class MCObjectiveImpl implements MCObjective {
    private final class_266 inner;

    public MCObjectiveImpl(class_266 inner) {
        this.inner = inner;
    }

    public static MCObjectiveImpl fromReal(class_266 inner) {
        return inner == null ? null : new MCObjectiveImpl(inner);
    }

    public class_266 inner() {
        return inner;
    }

    @Override
    public String getName() {
        return inner.method_1113();
    }

    @Override
    public MCComponent getDisplayName() {
        return MCComponentImpl.fromReal(inner.method_1114());
    }

    @Override
    public void setDisplayName(MCComponent displayName) {
        // Only an MCComponentImpl can be unwrapped. Any other MCComponent, or null, leaves the
        // display name unchanged without error.
        if (displayName instanceof MCComponentImpl impl) {
            inner.method_1121(impl.inner());
        }
    }

    @Override
    public MCObjectiveCriteria getCriteria() {
        return MCObjectiveCriteriaImpl.fromReal(inner.method_1116());
    }

    /**
     * Only class_274.class_275.field_1471 maps to HEARTS. Every other value, including null, falls
     * through to INTEGER.
     */
    @Override
    public MCObjectiveRenderType getRenderType() {
        class_274.class_275 rt = inner.method_1118();
        if (rt == class_274.class_275.field_1471) return MCObjectiveRenderType.HEARTS;
        return MCObjectiveRenderType.INTEGER;
    }
}
