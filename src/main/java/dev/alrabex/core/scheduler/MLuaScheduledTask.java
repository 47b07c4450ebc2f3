/*
 * Mutable entry in the tick scheduler's queue. It holds either a function to start in a new
 * coroutine or an existing thread to resume, plus the context to restore before running.
 */
package dev.alrabex.core.scheduler;

import dev.alrabex.core.MLuaContext;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

final class MLuaScheduledTask {
    /**
     * Decremented once per tick; the task becomes due at zero or below.
     */
    long ticksRemaining;
    final Globals globals;
    final LuaThread thread;
    final LuaValue function;
    final Varargs resumeArgs;
    final MLuaContext context;

    MLuaScheduledTask(long ticksRemaining, Globals globals, LuaThread thread, LuaValue function, Varargs resumeArgs, MLuaContext context) {
        this.ticksRemaining = ticksRemaining;
        this.globals = globals;
        this.thread = thread;
        this.function = function;
        this.resumeArgs = resumeArgs;
        this.context = context;
    }
}
