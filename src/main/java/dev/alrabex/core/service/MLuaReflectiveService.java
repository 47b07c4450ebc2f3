/*
 * Builds a Lua table that exposes a service's public instance methods as Lua functions. Each
 * function converts its Lua arguments to Java values, calls the method reflectively on this
 * service and converts the result back to Lua. Subclasses gain Lua-callable members just by
 * declaring public methods, and the table also carries the service name under "__type".
 */
package dev.alrabex.core.service;

import dev.alrabex.api.MLuaLuaCoercions;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public abstract class MLuaReflectiveService implements MLuaService, LuaBackedService {
    protected final Context context;

    public MLuaReflectiveService(Context context) {
        this.context = context;
    }

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", name());

        // Public methods declared on Object, this class or the two service interfaces are skipped,
        // so the table exposes methods from subclasses and from any other interfaces they
        // implement.
        for (Method method : getClass().getMethods()) {
            int modifiers = method.getModifiers();
            if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }

            Class<?> declaring = method.getDeclaringClass();
            if (declaring == Object.class
                    || declaring == MLuaReflectiveService.class
                    || declaring == LuaBackedService.class
                    || declaring == MLuaService.class) {
                continue;
            }

            String name = method.getName();
            table.set(name, new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    try {
                        int paramCount = method.getParameterCount();
                        Object[] javaArgs = new Object[paramCount];
                        // The offset is 1 for colon calls: svc:foo(5) passes (svc, 5), so
                        // parameter 0 reads arg(2), while svc.foo(5) reads arg(1); Lua arguments
                        // beyond the parameter count are ignored.
                        int offset = serviceArgIndex(args, table);

                        for (int i = 0; i < paramCount; i++) {
                            javaArgs[i] = MLuaLuaCoercions.javaValue(args.arg(i + 1 + offset));
                        }

                        Object result = method.invoke(MLuaReflectiveService.this, javaArgs);
                        return MLuaLuaCoercions.toLuaValue(result);
                    } catch (Exception e) {
                        // Any failure, including one thrown by the method itself, reaches Lua as a
                        // RuntimeException naming the method and the service.
                        throw new RuntimeException("[MLua] Failed to invoke reflective method " + method.getName()
                                + " on " + MLuaReflectiveService.this.name(), e);
                    }
                }
            });
        }

        return table;
    }

    // Skips the service table itself when the method is called with colon syntax
    protected int serviceArgIndex(Varargs args, LuaValue table) {
        return args.arg1() == table ? 1 : 0;
    }
}
