/*
 * Wraps a per-player advancement tracker so API callers can grant criteria through it. award
 * accepts only advancements created by this implementation: it unwraps the MCAdvancementImpl to
 * reach the underlying advancement, passes the criterion name through unchanged and returns the
 * tracker's answer.
 */
package dev.alrabex.mc.impl.server;

import dev.alrabex.mc.impl.advancement.MCAdvancementImpl;
import dev.alrabex.mcapi.advancement.MCAdvancement;
import dev.alrabex.mcapi.advancement.MCAdvancementProgress;
import dev.alrabex.mcapi.server.MCPlayerAdvancements;

import java.util.Collections;

import net.minecraft.class_2985;

/**
 * Implementation of {@link MCPlayerAdvancements} that wraps a real
 * {@link net.minecraft.server.PlayerAdvancements}.
 */
public class MCPlayerAdvancementsImpl implements MCPlayerAdvancements {

    private final class_2985 inner;

    public MCPlayerAdvancementsImpl(class_2985 inner) {
        this.inner = inner;
    }

    public static MCPlayerAdvancementsImpl fromReal(class_2985 inner) {
        return inner == null ? null : new MCPlayerAdvancementsImpl(inner);
    }

    public class_2985 inner() {
        return inner;
    }

    @Override
    public Iterable<MCAdvancementProgress> getAdvancements() {
        // Advancement enumeration is not supported; always returns an empty iterable.
        return Collections.emptyList();
    }

    @Override
    public boolean award(MCAdvancement advancement, String criterion) {
        // Any other MCAdvancement implementation, and null (instanceof is false for null), is
        // rejected with false rather than a ClassCastException, so a foreign object looks the same
        // to the caller as an award that did not take.
        if (!(advancement instanceof MCAdvancementImpl)) {
            return false;
        }
        return inner.method_12878(((MCAdvancementImpl) advancement).inner(),
                criterion);
    }
}
