package dev.alrabex.common.mixin;

import java.lang.invoke.MethodType;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry points called from bytecode that MLuaMixinClassWriter injects; no Java source calls them.
 * Each call passes the callback id, the receiver (null for static methods) and the method's
 * arguments boxed into an array, and is handed on to MLuaMixinCallbackRegistry.
 *
 * <p>Redirect and ModifyArg sites carry the rule's id with an "@before" or "@modify" suffix, so
 * the guard in the writer can tell them apart. The callback itself is registered under the plain
 * id, so a suffixed id falls back to it.</p>
 */
public final class MLuaMixinBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaTransformer");

    /**
     * Returned by override when the callback gives no value. The injected code compares it by
     * reference and then goes on with the method's own body or result.
     */
    public static final Object NO_RESULT = new Object();

    private static final String[] SITE_SUFFIXES = {"@before", "@modify"};

    private MLuaMixinBridge() {
    }

    /**
     * HEAD of a void method. False cancels the method, which then returns at once; a callback that
     * returns nil, a missing callback or a failing one lets it run.
     */
    public static boolean allow(String id, Object self, Object[] args) {
        return MLuaMixinCallbackRegistry.invokeBoolean(resolve(id), self, args);
    }

    /**
     * RETURN of a void method, a constructor's HEAD, and the call sites of Redirect and ModifyArg.
     * The callback's result is ignored.
     */
    public static void notify(String id, Object self, Object[] args) {
        MLuaMixinCallbackRegistry.invokeArgs(resolve(id), self, args);
    }

    /**
     * HEAD and RETURN of a method with a result. At RETURN the value about to be returned is
     * element 0 of args. A nil result gives NO_RESULT, so the method keeps its own result; any
     * other value is converted to the return type (its wrapper for a primitive) and replaces it.
     * A value that cannot be converted is logged and gives NO_RESULT.
     */
    public static Object override(String id, Class<?> returnType, Object self, Object[] args) {
        String callbackId = resolve(id);
        Varargs result = MLuaMixinCallbackRegistry.invokeMulti(callbackId, self, args);
        LuaValue value = result.arg1();
        if (value.isnil()) {
            return NO_RESULT;
        }
        Class<?> boxed = MethodType.methodType(returnType).wrap().returnType();
        try {
            Object converted = CoerceLuaToJava.coerce(value, returnType);
            if (converted == null || boxed.isInstance(converted)) {
                return converted;
            }
        } catch (RuntimeException ignored) {
            // Reported below like any other value of the wrong type.
        }
        LOGGER.error("Mixin callback '{}' returned {} where {} was expected", callbackId, value.typename(), returnType.getName());
        return NO_RESULT;
    }

    /**
     * Keeps an id that has its own callback; otherwise drops a site suffix, so
     * "Foo#bar:redirect:Lx/Y;z()V@before" finds the callback of "Foo#bar:redirect:Lx/Y;z()V".
     */
    private static String resolve(String id) {
        if (MLuaMixinCallbackRegistry.hasCallback(id)) {
            return id;
        }
        for (String suffix : SITE_SUFFIXES) {
            if (id.endsWith(suffix)) {
                return id.substring(0, id.length() - suffix.length());
            }
        }
        return id;
    }
}
