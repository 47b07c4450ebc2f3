/*
 * Process-wide singleton that collects mixin rules and their Lua callbacks, plus static flags for
 * early bootstrap and a retransform hook. Rules sit in a list guarded by synchronizing on it, and
 * callbacks in a concurrent map that register and clear mirror into MLuaMixinCallbackRegistry.
 */
package dev.alrabex.common.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.LuaValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MixinRuleEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaMixinEngine");

    private static final MixinRuleEngine INSTANCE = new MixinRuleEngine();

    private final List<MLuaMixinRule> rules = new ArrayList<>();
    private final Map<String, LuaValue> callbacks = new ConcurrentHashMap<>();

    /** Set to {@code true} once the early bootstrap has run. */
    private static volatile boolean earlyBootstrapDone = false;

    /** Task run by {@link #triggerRetransform()}. */
    private static volatile Runnable retransformTask = null;

    private MixinRuleEngine() {}

    public static MixinRuleEngine get() { return INSTANCE; }

    /** Returns true if the early bootstrap has already run. */
    public static boolean isEarlyBootstrapDone() { return earlyBootstrapDone; }

    public static void markEarlyBootstrapDone() { earlyBootstrapDone = true; }

    /** Stores the retransform trigger. */
    public static void setRetransformTask(Runnable task) { retransformTask = task; }

    /** Runs the registered retransform task, if any. */
    public static void triggerRetransform() {
        // Reading the volatile field once means a concurrent setRetransformTask cannot swap in
        // null between the check and the run.
        Runnable task = retransformTask;
        if (task != null) {
            task.run();
        } else {
            LOGGER.info("[MLua] No retransform task registered — rules will apply to classes loaded after this point");
        }
    }

    public void addRule(MLuaMixinRule rule) {
        synchronized (rules) {
            // Prevent duplicates: skip a rule whose callbackId is already present
            boolean exists = rules.stream().anyMatch(r -> r.callbackId().equals(rule.callbackId()));
            // Only the first rule for a callbackId is kept; later ones are silently dropped.
            if (!exists) rules.add(rule);
        }
    }

    public List<MLuaMixinRule> getRules() {
        // Returns an unmodifiable snapshot, so callers can iterate without holding the lock.
        synchronized (rules) { return List.copyOf(rules); }
    }

    public void registerCallback(String id, LuaValue callback) {
        // A repeated id replaces the earlier callback in this map.
        callbacks.put(id, callback);
        MLuaMixinCallbackRegistry.register(id, callback);
    }

    public LuaValue getCallback(String id) {
        return callbacks.get(id);
    }

    public Map<String, LuaValue> getCallbacks() {
        // Returns the live map, not a copy.
        return callbacks;
    }

    public void clear() {
        synchronized (rules) { rules.clear(); }
        callbacks.clear();
        MLuaMixinCallbackRegistry.clear();
    }
}
