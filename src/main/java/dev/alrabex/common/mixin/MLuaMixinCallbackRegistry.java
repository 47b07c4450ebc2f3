/*
 * Routes calls from transformed bytecode into Lua functions looked up by callback ID, converting
 * the receiver and boxed arguments into Lua values and the first Lua result back into the int,
 * long, float, double, boolean or object the call site expects. Scripts fill the maps through
 * register and registerOriginal before the matching invoke* call runs, and clear empties them.
 * Every invoke variant except invoke(String, Object) records the ID, receiver and arguments in a
 * per-thread context while the Lua function runs, and callOriginalLua reads that context to find
 * and reflectively run the replaced Java method. Lua errors inside invoke* are logged and replaced
 * by a fallback value instead of reaching the transformed method.
 */
package dev.alrabex.common.mixin;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps callback IDs embedded in transformed bytecode to their Lua implementations.
 * Java values are handed to Lua through {@link LuaValue} and {@link CoerceJavaToLua}.
 *
 * <p>All state is in {@link ConcurrentHashMap}s so that {@code invoke*} methods
 * may be called from several threads while scripts are being registered.
 */

public final class MLuaMixinCallbackRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaTransformer");

    /**
     * Keyed by callback ID; registering an ID again replaces the earlier function.
     */
    private static final Map<String, LuaValue> CALLBACKS = new ConcurrentHashMap<>();
    /**
     * Filled only by the three-argument register, so an ID may have a callback here without an
     * entry in this map.
     */
    private static final Map<String, Globals> GLOBALS = new ConcurrentHashMap<>();
    /**
     * Per callback ID, the owner as a slash-separated internal name plus the method name and JVM
     * descriptor used by invokeOriginal to find the method by reflection.
     */
    private static final Map<String, OriginalMethod> ORIGINALS = new ConcurrentHashMap<>();
    /**
     * Holds the invocation being run on this thread; pushContext and restoreContext keep it
     * stacked so a callback that triggers another mixin callback gets the outer context back
     * afterwards.
     */
    private static final ThreadLocal<InvocationContext> CURRENT = new ThreadLocal<>();

    private MLuaMixinCallbackRegistry() {}

    /** Register a callback under a unique ID. */
    public static void register(String id, LuaValue callback) {
        // Leaves any Globals stored earlier under the same ID in place.
        CALLBACKS.put(id, callback);
    }

    /** Register a callback together with its owning Globals. */
    public static void register(String id, LuaValue callback, Globals globals) {
        CALLBACKS.put(id, callback);
        GLOBALS.put(id, globals);
    }

    public static void registerOriginal(String id, String owner, String method, String descriptor) {
        ORIGINALS.put(id, new OriginalMethod(owner, method, descriptor));
    }

    /** Calls the original Java method from a Lua mixin callback context. */
    public static LuaValue callOriginalLua() {
        // Only set while an invoke* method that pushes a context is running Lua on this thread;
        // invoke(String, Object) pushes none, so calling this from such a callback throws.
        InvocationContext context = CURRENT.get();
        if (context == null) {
            throw new IllegalStateException("[MLua] Mixin:CallOriginal() is only valid inside a mixin callback");
        }
        Object result = invokeOriginal(context);
        // Method.invoke returns null for void methods, so those, like a null result, come back to
        // Lua as nil.
        return result == null ? LuaValue.NIL : toLuaValue(result);
    }

    // ── Void ─────────────────────────────────────────────────────────────

    /** Call a callback with only {@code self}, ignoring its return value. */
    public static void invoke(String id, Object self) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn != null) {
            // The receiver is coerced directly and no context is pushed, unlike the other invoke
            // variants.
            try { fn.call(CoerceJavaToLua.coerce(self)); }
            catch (Exception e) { LOGGER.error("Mixin callback '{}' invoke failed: {}", id, e.getMessage()); }
        } else {
            LOGGER.warn("[MLua] No callback found for id '{}' \u2014 registered ids: {}", id, CALLBACKS.keySet());
        }
    }

    // ── Void with extra args ─────────────────────────────────────────────

    /** Call a void callback with boxed extra args (int, long, float, etc.). */
    public static void invokeArgs(String id, Object self, Object[] args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn != null) {
            try {
                // Slot 0 is the receiver and the Java arguments follow, so a call with args {5,
                // 2.0} gives Lua (self, 5, 2.0).
                LuaValue[] luaArgs = new LuaValue[args.length + 1];
                luaArgs[0] = CoerceJavaToLua.coerce(self);
                for (int i = 0; i < args.length; i++) {
                    luaArgs[i + 1] = toLuaValue(args[i]);
                }
                // The context is pushed only after every argument converted, and the finally
                // restores the outer context even when the Lua function raises an error.
                InvocationContext previous = pushContext(id, self, args);
                try {
                    fn.invoke(luaArgs);
                } finally {
                    restoreContext(previous);
                }
            } catch (Exception e) {
                // Only the exception message is logged; a null args array fails at args.length
                // inside this try and ends up here too.
                LOGGER.error("Mixin callback '{}' invokeArgs failed: {}", id, e.getMessage());
            }
        } else {
            LOGGER.warn("[MLua] No callback found for id '{}' \u00e2\u20ac\u201d registered ids: {}", id, CALLBACKS.keySet());
        }
    }

    // ── Primitive-returning mixins ───────────────────────────────────────

    public static int invokeInt(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn == null) {
            LOGGER.warn("[MLua] No callback found for id '{}' \u00e2\u20ac\u201d registered ids: {}", id, CALLBACKS.keySet());
            return 0;
        }
        try {
            // invokeMulti repeats the lookup and catches its own errors, returning NONE; its first
            // value is then nil, which LuaJ's toint turns into 0.
            return invokeMulti(id, self, args).arg1().toint();
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeInt failed: {}", id, e.getMessage());
            return 0;
        }
    }

    public static long invokeLong(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn == null) {
            LOGGER.warn("[MLua] No callback found for id '{}' \u00e2\u20ac\u201d registered ids: {}", id, CALLBACKS.keySet());
            return 0L;
        }
        try {
            return invokeMulti(id, self, args).arg1().tolong();
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeLong failed: {}", id, e.getMessage());
            return 0L;
        }
    }

    public static float invokeFloat(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn == null) {
            LOGGER.warn("[MLua] No callback found for id '{}' \u00e2\u20ac\u201d registered ids: {}", id, CALLBACKS.keySet());
            return 0f;
        }
        try {
            // The Lua number is read as a double and narrowed, so a value such as 0.1 becomes the
            // nearest float.
            return (float) invokeMulti(id, self, args).arg1().todouble();
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeFloat failed: {}", id, e.getMessage());
            return 0f;
        }
    }

    public static double invokeDouble(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn == null) {
            LOGGER.warn("[MLua] No callback found for id '{}' \u00e2\u20ac\u201d registered ids: {}", id, CALLBACKS.keySet());
            return 0.0;
        }
        try {
            return invokeMulti(id, self, args).arg1().todouble();
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeDouble failed: {}", id, e.getMessage());
            return 0.0;
        }
    }

    // ── Boolean-returning mixins ─────────────────────────────────────────

    /**
     * Call a Boolean-returning callback. A nil result, a missing callback or an
     * error yields true; otherwise the callback's truthiness is returned.
     */
    public static boolean invokeBoolean(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        // A missing callback returns true without logging anything.
        if (fn == null) return true;
        try {
            LuaValue[] luaArgs = new LuaValue[args.length + 1];
            luaArgs[0] = CoerceJavaToLua.coerce(self);
            for (int i = 0; i < args.length; i++) luaArgs[i+1] = toLuaValue(args[i]);
            InvocationContext previous = pushContext(id, self, args);
            Varargs result;
            try {
                result = fn.invoke(LuaValue.varargsOf(luaArgs));
            } finally {
                restoreContext(previous);
            }
            // Nil counts as true; otherwise Lua truthiness applies, so only false yields false and
            // a returned 0 still yields true.
            return result.arg1().isnil() || result.arg1().toboolean();
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeBoolean failed: {}", id, e.getMessage());
            return true;
        }
    }

    // ── Object-returning mixins ──────────────────────────────────────────

    /** Call an Object-returning callback; a nil result becomes null. */
    public static Object invokeObj(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        if (fn == null) return null;
        try {
            LuaValue[] luaArgs = new LuaValue[args.length + 1];
            luaArgs[0] = CoerceJavaToLua.coerce(self);
            for (int i = 0; i < args.length; i++) luaArgs[i + 1] = toLuaValue(args[i]);
            InvocationContext previous = pushContext(id, self, args);
            Varargs result;
            try {
                result = fn.invoke(LuaValue.varargsOf(luaArgs));
            } finally {
                restoreContext(previous);
            }
            LuaValue v = result.arg1();
            // A non-nil result is converted to its Java object, as the Inject path's override does.
            return v.isnil() ? null : CoerceLuaToJava.coerce(v, Object.class);
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeObj failed: {}", id, e.getMessage());
            return null;
        }
    }

    public static Varargs invokeMulti(String id, Object self, Object... args) {
        LuaValue fn = CALLBACKS.get(id);
        // A missing callback returns NONE silently; callers such as invokeInt log the missing ID
        // themselves before calling here.
        if (fn == null) return LuaValue.NONE;
        try {
            LuaValue[] luaArgs = new LuaValue[args.length + 1];
            luaArgs[0] = CoerceJavaToLua.coerce(self);
            for (int i = 0; i < args.length; i++) luaArgs[i+1] = toLuaValue(args[i]);
            InvocationContext previous = pushContext(id, self, args);
            try {
                // Returns every Lua result; the context is restored before the caller reads them.
                return fn.invoke(luaArgs);
            } finally {
                restoreContext(previous);
            }
        } catch (Exception e) {
            LOGGER.error("Mixin callback '{}' invokeMulti failed: {}", id, e.getMessage());
            return LuaValue.NONE;
        }
    }

    public static boolean hasCallback(String id) { return CALLBACKS.containsKey(id); }

    /**
     * Clears the shared maps for all threads, but removes the invocation context of the calling
     * thread only.
     */
    public static void clear() {
        CALLBACKS.clear();
        GLOBALS.clear();
        ORIGINALS.clear();
        CURRENT.remove();
    }

    private static InvocationContext pushContext(String id, Object self, Object[] args) {
        // The previous context is returned so the caller can put it back in a finally block once
        // the Lua call ends.
        InvocationContext previous = CURRENT.get();
        CURRENT.set(new InvocationContext(id, self, args));
        return previous;
    }

    private static void restoreContext(InvocationContext previous) {
        // Removing instead of storing null leaves no ThreadLocal entry on a thread once its
        // outermost callback returns.
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }

    private static Object invokeOriginal(InvocationContext context) {
        OriginalMethod original = ORIGINALS.get(context.id());
        if (original == null) {
            throw new IllegalStateException("[MLua] No original implementation registered for mixin " + context.id());
        }
        try {
            // For a null self the class is loaded from the internal name with slashes turned into
            // dots, so "a/b/C" becomes "a.b.C". Otherwise the methods declared on the receiver's
            // runtime class and then on each of its superclasses are searched.
            Class<?> start = context.self() != null ? context.self().getClass() : Class.forName(original.owner().replace('/', '.'));
            // A subclass declaration is found before the one in a superclass, so an override on
            // the runtime class wins over the owner's method.
            for (Class<?> owner = start; owner != null; owner = owner.getSuperclass()) {
                for (Method method : owner.getDeclaredMethods()) {
                    // Both the name and the descriptor must match, so overloads with different
                    // parameter types are told apart.
                    if (method.getName().equals(original.method()) && MLuaClassViewer.descriptor(method).equals(original.descriptor())) {
                        // Allows calling private or otherwise inaccessible methods found by the
                        // search.
                        method.setAccessible(true);
                        // The stored argument array is passed unchanged; with a null self this
                        // works only for a static method.
                        return method.invoke(context.self(), context.args());
                    }
                }
            }
            // Reached when no class in the chain declares a matching method, and wrapped by the
            // catch below like every reflective failure.
            throw new NoSuchMethodException(original.method() + original.descriptor());
        } catch (Exception e) {
            // Exceptions thrown by the original method arrive wrapped by reflection and are
            // wrapped again here, with the cause kept.
            throw new IllegalStateException("[MLua] Failed to call original mixin method " + original.method(), e);
        }
    }

    private record OriginalMethod(String owner, String method, String descriptor) {}

    private record InvocationContext(String id, Object self, Object[] args) {}

    // ── Internal helpers ─────────────────────────────────────────────────

    private static LuaValue toLuaValue(Object v) {
        // Null maps to nil, so an absent Java argument reaches Lua as nil rather than as userdata.
        if (v == null)              return LuaValue.NIL;
        if (v instanceof Boolean b) return LuaValue.valueOf(b);
        if (v instanceof Integer i) return LuaValue.valueOf(i);
        if (v instanceof Long l)    return LuaValue.valueOf(l);
        // The float is widened to a double, since Lua numbers are doubles.
        if (v instanceof Float f)   return LuaValue.valueOf(f);
        if (v instanceof Double d)  return LuaValue.valueOf(d);
        if (v instanceof String s)  return LuaValue.valueOf(s);
        // Every type not listed above, including Byte, Short and Character, goes through LuaJ's
        // general coercion.
        return CoerceJavaToLua.coerce(v);
    }
}
