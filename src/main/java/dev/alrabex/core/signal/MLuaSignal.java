/*
 * Event signal for Lua scripts: listeners are connected with connect or once, optionally tagged
 * with an owner key, and fire calls them in connection order with the fired arguments. Fire first
 * resumes at most one coroutine parked by wait, then invokes a snapshot of the listeners. Each
 * listener runs inside the script context captured when it connected, and once bind has supplied
 * globals and a scheduler, it runs in its own coroutine. A listener that throws is disconnected
 * and reported. The listener list and the pending-wait fields are guarded by this signal's
 * monitor.
 */
package dev.alrabex.core.signal;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.engine.LuaJEngineBackend;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.scheduler.MLuaTaskScheduler;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaSignal {
    /**
     * Every signal, weakly held, so that destroyAll(Side) reaches them all.
     */
    private static final Set<MLuaSignal> SIGNALS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final List<ListenerEntry> listeners = new ArrayList<>();
    /**
     * Volatile because invokeListener reads these without the lock.
     */
    private volatile Globals globals;
    private volatile MLuaTaskSchedulerView scheduler;
    /**
     * A single slot for the coroutine parked by wait; a second wait before a fire replaces the
     * first.
     */
    private Globals pendingGlobals;
    private LuaThread pendingThread;
    private MLuaTaskSchedulerView pendingScheduler;

    public MLuaSignal() {
        SIGNALS.add(this);
    }

    public synchronized void bind(Globals globals, MLuaTaskSchedulerView scheduler) {
        this.globals = globals;
        this.scheduler = scheduler;
    }

    public MLuaConnection connect(LuaValue listener) {
        return connectOwned(listener, null);
    }

    public MLuaConnection connectOwned(LuaValue listener, String ownerKey) {
        if (!listener.isfunction())
            throw new LuaError("Signal:Connect expected a function");

        // The listener's globals, and the context bound to them, are captured now, at connect
        // time.
        ListenerEntry entry = new ListenerEntry(listener, ownerKey, LuaJEngineBackend.globalsOf(listener));
        synchronized (this) {
            listeners.add(entry);
        }

        return new MLuaConnection(() -> {
            synchronized (MLuaSignal.this) {
                listeners.remove(entry);
            }
        });
    }

    public MLuaConnection once(LuaValue listener) {
        return onceOwned(listener, null);
    }

    public MLuaConnection onceOwned(LuaValue listener, String ownerKey) {
        // The array lets the disconnect action refer to the entry, which is only created after the
        // connection.
        ListenerEntry[] ref = new ListenerEntry[1];
        MLuaConnection connection = new MLuaConnection(() -> {
            synchronized (MLuaSignal.this) {
                if (ref[0] != null) {
                    listeners.remove(ref[0]);
                }
            }
        });

        LuaValue wrapper = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Disconnecting before the call means a nested fire from inside the listener no
                // longer sees this once-listener.
                connection.disconnect();
                return listener.invoke(args);
            }
        };

        synchronized (this) {
            // Globals are looked up from the wrapped listener, not from the wrapper.
            ref[0] = new ListenerEntry(wrapper, ownerKey, LuaJEngineBackend.globalsOf(listener));
            listeners.add(ref[0]);
        }

        return connection;
    }

    public Varargs wait(Globals globals) {
        synchronized (this) {
            // This also rebinds the signal's globals, so later listener coroutines are created on
            // the waiter's globals.
            this.globals = globals;
            this.pendingGlobals = globals;
            this.pendingThread = globals.running;
            MLuaContext context = MLuaLuaBindings.boundContext(globals);
            // Prefers the scheduler of the waiter's own bound context, and falls back to the one
            // given to bind.
            this.pendingScheduler = context != null ? context.scheduler() : scheduler;
        }
        // The token keeps the scheduler from requeueing the parked thread.
        return globals.yield(MLuaTaskScheduler.SIGNAL_WAIT_TOKEN);
    }

    /**
     * Clears listeners only; a coroutine parked by wait is still resumed by the next fire.
     */
    public void Destroy() {
        synchronized (this) {
            listeners.clear();
        }
    }

    /**
     * Drops from every signal the listeners connected by scripts of this side; the other side's
     * listeners stay.
     */
    public static void destroyAll(Side side) {
        synchronized (SIGNALS) {
            for (MLuaSignal signal : SIGNALS) {
                synchronized (signal) {
                    // Listeners without a bound context belong to neither side and are kept.
                    signal.listeners.removeIf(entry -> entry.context() != null && entry.context().side() == side);
                }
            }
        }
    }

    public void destroyOwned(String ownerKey) {
        if (ownerKey == null) {
            return;
        }
        synchronized (this) {
            listeners.removeIf(entry -> ownerKey.equals(entry.ownerKey()));
        }
    }

    public void fire(Varargs args) {
        resumeWaitingThread(args);
        // Iterating a copy lets listeners connect or disconnect during the fire; a listener
        // removed mid-fire still runs this round if it was in the copy.
        for (ListenerEntry entry : listenerSnapshot()) {
            try {
                invokeListener(entry, args);
            } catch (Exception e) {
                synchronized (this) {
                    listeners.remove(entry);
                }
                MLuaRuntime.get().reportRuntimeFailure("Signal listener crashed and was disconnected", e);
            }
        }
    }

    public boolean fireCancellable(Varargs args) {
        resumeWaitingThread(args);
        boolean cancelled = false;
        for (ListenerEntry entry : listenerSnapshot()) {
            try {
                Varargs result = invokeListener(entry, args);
                // Only a literal false cancels: returning nil or nothing does not, and every
                // listener still runs.
                if (result.arg1().isboolean() && !result.arg1().toboolean()) {
                    cancelled = true;
                }
            } catch (Exception e) {
                synchronized (this) {
                    listeners.remove(entry);
                }
                MLuaRuntime.get().reportRuntimeFailure("Signal listener crashed and was disconnected", e);
            }
        }
        return cancelled;
    }

    private void resumeWaitingThread(Varargs args) {
        Globals g;
        LuaThread t;
        MLuaTaskSchedulerView s;
        // Taking and clearing the slot under the lock means a waiter is resumed at most once, and
        // the resume itself runs outside the lock.
        synchronized (this) {
            g = pendingGlobals;
            t = pendingThread;
            s = pendingScheduler;
            pendingScheduler = null;
            pendingGlobals = null;
            pendingThread = null;
        }

        if (t != null && g != null) {
            try {
                // resume returns false as its first value on a Lua error, with the message as the
                // second value.
                Varargs result = t.resume(args);
                // A thread that yields again (task.wait) goes back to the scheduler that ran it.
                if (!result.arg1().toboolean()) {
                    MLuaLogger.LOGGER.error("Signal:Wait resume failed: {}", result.arg(2).tojstring());
                } else if (s != null) {
                    s.scheduleResumableThread(g, t, result);
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("Signal:Wait resume failed: {}", e.getMessage());
            }
        }
    }

    private Varargs invokeListener(ListenerEntry entry, Varargs args) {
        // The listener runs with the context of the script that connected it.
        return LuaJEngineBackend.inContext(entry.globals(), entry.context(), () -> invokeListener(entry.listener(), args));
    }

    private Varargs invokeListener(LuaValue listener, Varargs args) {
        Globals g = globals;
        MLuaTaskSchedulerView scheduler = this.scheduler;
        if (g != null && scheduler != null) {
            // A fresh coroutine per call lets the listener yield without holding up the rest of
            // the fire.
            LuaThread thread = new LuaThread(g, listener);
            Varargs result = thread.resume(args);
            if (!result.arg1().toboolean()) {
                // Thrown so that fire and fireCancellable disconnect the listener.
                throw new LuaError(result.arg(2).tojstring());
            }
            // Example: a listener returning false resumes to (true, false), and subargs(2) leaves
            // (false), which fireCancellable counts as a cancel; a listener still suspended gives
            // NONE and cannot cancel.
            scheduler.scheduleResumableThread(g, thread, result);
            // Callers get only the listener's own return values once it has finished.
            return "dead".equals(thread.getStatus()) ? result.subargs(2) : LuaValue.NONE;
        }
        // Before bind, the listener is called directly on this thread.
        return listener.invoke(args);
    }

    private record ListenerEntry(LuaValue listener, String ownerKey, Globals globals, MLuaContext context) {
        ListenerEntry(LuaValue listener, String ownerKey, Globals globals) {
            // The context is null when the globals have none bound.
            this(listener, ownerKey, globals, MLuaLuaBindings.boundContext(globals));
        }
    }

    private List<ListenerEntry> listenerSnapshot() {
        synchronized (this) {
            return List.copyOf(listeners);
        }
    }
}
