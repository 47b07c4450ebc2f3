/*
 * Operations the tick scheduler exposes: queue a function to start after zero, one or a given
 * number of ticks; yield the running coroutine for a tick count; and queue a thread to be resumed.
 */
package dev.alrabex.core.scheduler;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public interface MLuaTaskSchedulerView {
    void spawn(Globals globals, LuaValue function, Varargs args);

    void defer(Globals globals, LuaValue function, Varargs args);

    void delay(Globals globals, long ticks, LuaValue function, Varargs args);

    Varargs waitForTicks(Globals globals, long ticks);

    void scheduleThread(Globals globals, long ticks, LuaThread thread, Varargs resumeArgs);

    void scheduleResumableThread(Globals globals, LuaThread thread, Varargs result);
}
