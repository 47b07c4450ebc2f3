/*
 * Holds the resolver installed for the whole process in an AtomicReference. current falls back to
 * MLuaMixinTargetMapper's legacy resolver while none is installed or after clear, and install
 * rejects null.
 */
package dev.alrabex.common.mixin;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class MLuaMappingResolvers {
    private static final AtomicReference<MLuaMappingResolver> ACTIVE = new AtomicReference<>();

    private MLuaMappingResolvers() {
    }

    public static MLuaMappingResolver current() {
        MLuaMappingResolver resolver = ACTIVE.get();
        return resolver != null ? resolver : MLuaMixinTargetMapper.legacyResolver();
    }

    public static void install(MLuaMappingResolver resolver) {
        ACTIVE.set(Objects.requireNonNull(resolver, "resolver"));
    }

    public static void clear() {
        ACTIVE.set(null);
    }

    public static boolean isInstalled() {
        return ACTIVE.get() != null;
    }
}
