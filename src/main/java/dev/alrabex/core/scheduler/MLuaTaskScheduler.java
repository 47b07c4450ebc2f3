/*
 * Runs script functions and coroutines from a tick-driven queue. spawn, defer and delay wrap a
 * function as a new task. waitForTicks yields from the running coroutine, and after each resume
 * scheduleResumableThread reads the yielded values to decide whether and when to resume again.
 * tick counts every task down, removes the due ones, then runs them in a second pass. A failing
 * task is logged, reported and dropped. The task list has no locking.
 */
package dev.alrabex.core.scheduler;

import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.engine.LuaJEngineBackend;
import dev.alrabex.core.engine.MLuaLuaBindings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaTaskScheduler implements MLuaTaskSchedulerView {
    /**
     * Marker yielded with a tick count by waitForTicks; scheduleResumableThread matches it to
     * requeue the thread.
     */
    public static final LuaValue TASK_WAIT_TOKEN = LuaValue.valueOf("__mlua_task_wait__");
    /**
     * Yielded by Signal:Wait; the thread is parked and resumed by the signal's next fire.
     */
    public static final LuaValue SIGNAL_WAIT_TOKEN = LuaValue.valueOf("__mlua_signal_wait__");

    private final List<MLuaScheduledTask> tasks = new ArrayList<>();

    @Override
    public void spawn(Globals globals, LuaValue function, Varargs args) {
        // Zero ticks still waits for the next tick: the decrement takes it to -1, which counts as
        // due.
        schedule(globals, 0L, function, args);
    }

    @Override
    public void defer(Globals globals, LuaValue function, Varargs args) {
        // One tick goes 1 to 0 on the next tick, so this becomes due on the same tick as spawn.
        schedule(globals, 1L, function, args);
    }

    @Override
    public void delay(Globals globals, long ticks, LuaValue function, Varargs args) {
        schedule(globals, ticks, function, args);
    }

    @Override
    public Varargs waitForTicks(Globals globals, long ticks) {
        // The count is clamped to at least 1, so ticks 0 yields (token, 1). The yield returns
        // whatever the scheduler later resumes the thread with.
        return globals.yield(LuaValue.varargsOf(TASK_WAIT_TOKEN, LuaValue.valueOf(Math.max(1L, ticks))));
    }

    @Override
    public void scheduleThread(Globals globals, long ticks, LuaThread thread, Varargs resumeArgs) {
        // No function is stored, so runTask resumes this thread rather than starting a new
        // coroutine.
        tasks.add(new MLuaScheduledTask(
            Math.max(1L, ticks),
            globals,
            thread,
            null,
            resumeArgs,
            contextFor(globals)
        ));
    }

    @Override
    public void scheduleResumableThread(Globals globals, LuaThread thread, Varargs result) {
        // Only suspended threads are requeued; a finished thread, or one in any other state, is
        // left off the queue.
        if ("dead".equals(thread.getStatus())) {
            return;
        }
        if (!"suspended".equals(thread.getStatus())) {
            return;
        }
        // result is resume's output: arg 1 is the success flag and yielded values start at arg 2.
        // A signal-wait yield is deliberately not queued here.
        if (result.narg() >= 2 && result.arg(2).eq_b(SIGNAL_WAIT_TOKEN)) {
            return;
        }

        // A yield from waitForTicks resumes as (true, token, ticks); a bare number yield is treated as a tick delay
        if (result.narg() >= 3 && result.arg(2).eq_b(TASK_WAIT_TOKEN) && result.arg(3).isnumber()) {
            // A yield of (token, 5) arrives as (true, token, 5): the thread is queued for 5 ticks
            // and receives 5 as the return value of its yield.
            long ticks = Math.max(1L, result.arg(3).tolong());
            tasks.add(new MLuaScheduledTask(ticks, globals, thread, null, LuaValue.valueOf(ticks), contextFor(globals)));
        } else if (result.narg() >= 2 && result.arg(2).isnumber()) {
            long ticks = Math.max(1L, result.arg(2).tolong());
            tasks.add(new MLuaScheduledTask(ticks, globals, thread, null, LuaValue.valueOf(ticks), contextFor(globals)));
        } else {
            // Any other yield resumes on the next tick and gets the yielded values back; for
            // example, coroutine.yield("a") resumes with "a", and a bare yield resumes with no
            // arguments.
            Varargs resumeArgs = result.narg() >= 2 ? result.subargs(2) : LuaValue.NONE;
            tasks.add(new MLuaScheduledTask(1L, globals, thread, null, resumeArgs, contextFor(globals)));
        }
    }

    private void schedule(Globals globals, long ticks, LuaValue function, Varargs args) {
        // Checked at schedule time, so the error reaches the caller instead of surfacing on a
        // later tick.
        if (!function.isfunction()) {
            throw new LuaError("task expected a function");
        }
        // Negative delays clamp to zero, which still runs on the next tick.
        tasks.add(new MLuaScheduledTask(
            Math.max(0L, ticks),
            globals,
            null,
            function,
            args,
            contextFor(globals)
        ));
    }

    public void Destroy() {
        tasks.clear();
    }

    public void tick() {
        // Two passes: running tasks can add to tasks, which would break this iterator. Tasks
        // queued while the ready list runs are not counted down until the next tick.
        Iterator<MLuaScheduledTask> iterator = this.tasks.iterator();
        List<MLuaScheduledTask> ready = new ArrayList<>();

        while (iterator.hasNext()) {
            MLuaScheduledTask task = iterator.next();
            task.ticksRemaining--;
            if (task.ticksRemaining <= 0L) {
                iterator.remove();
                ready.add(task);
            }
        }

        // Errors are caught per task, so one failure does not stop the rest. A failed task is not
        // requeued.
        for (MLuaScheduledTask task : ready) {
            try {
                runTask(task);
            } catch (LuaError exception) {
                MLuaLogger.LOGGER.error("Scheduled MLua task failed and was removed: {}", exception.getMessage());
                MLuaRuntime.get().reportRuntimeFailure("Scheduled MLua task crashed and was removed", exception);
            } catch (RuntimeException exception) {
                MLuaLogger.LOGGER.error("Scheduled MLua task failed unexpectedly and was removed", exception);
                MLuaRuntime.get().reportRuntimeFailure("Scheduled MLua task failed unexpectedly and was removed", exception);
            }
        }
    }

    private void runTask(MLuaScheduledTask task) {
        // Rebinds the context captured at scheduling time, with its Minecraft, task and wait, so
        // resumed code sees the same context.
        LuaJEngineBackend.configureContextGlobals(task.globals, task.context);
        // A stored thread is resumed; otherwise the function starts in a fresh coroutine bound to
        // the task's globals.
        LuaThread thread = task.thread != null ? task.thread : new LuaThread(task.globals, task.function);
        Varargs resumeArgs = task.resumeArgs == null ? LuaValue.NONE : task.resumeArgs;
        Varargs result = thread.resume(resumeArgs);

        // resume returns false plus the message when the coroutine raised an error; rethrowing
        // sends it to tick's handlers.
        if (!result.arg1().toboolean()) {
            throw new LuaError(result.arg(2).tojstring());
        }

        // Requeues the thread if it yielded; a finished thread is dropped there.
        scheduleResumableThread(task.globals, thread, result);
    }

    private MLuaContext contextFor(Globals globals) {
        return MLuaLuaBindings.boundContext(globals);
    }
}
