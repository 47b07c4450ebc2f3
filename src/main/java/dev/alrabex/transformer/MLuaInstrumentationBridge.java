package dev.alrabex.transformer;

import java.lang.instrument.Instrumentation;

/** Shared holder so the transformer can discover Instrumentation on the runtime classpath. */
public final class MLuaInstrumentationBridge {
    /**
     * Volatile so that a value set on one thread is seen by transformer threads without locking.
     */
    private static volatile Instrumentation instrumentation;

    private MLuaInstrumentationBridge() {}

    public static void setInstrumentation(Instrumentation inst) {
        instrumentation = inst;
    }

    public static Instrumentation getInstrumentation() {
        return instrumentation;
    }
}
