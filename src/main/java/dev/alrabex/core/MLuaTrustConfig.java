/*
 * Holds three boolean switches, all true, as static final constants in a class that cannot be
 * instantiated; being compile-time constants, they are inlined into the classes that read them.
 */
package dev.alrabex.core;

public final class MLuaTrustConfig {
    public static final boolean TRUSTED_SCRIPTS = true;
    public static final boolean ENABLE_LUAJAVA = true;
    public static final boolean ENABLE_FULL_IO = true;

    private MLuaTrustConfig() {
    }
}
