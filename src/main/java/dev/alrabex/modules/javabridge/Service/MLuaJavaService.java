/*
 * Builds the Lua table of functions that lets scripts load Java classes by name, walk package
 * paths, construct objects, call static and instance methods, read and write fields, wrap Lua
 * tables as interface proxies, and copy Java collections into Lua tables. Java values cross into
 * Lua as plain tables with a metatable; the raw value is stored under __javaClass or __javaObject,
 * and unwrapJavaValue reads it back. Each call resolves candidate members by name (cached per
 * class), ranks the overloads with compatibilityScore and coercionScore, breaks ties with
 * isPreferredExecutable, and converts the arguments with convertArguments and convertValue before
 * invoking. The caches live in concurrent maps shared by every proxy this service creates.
 */
package dev.alrabex.modules.javabridge.Service;

import dev.alrabex.common.mixin.MLuaClassViewer;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.LoaderApi;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;

import static org.luaj.vm2.LuaValue.NIL;

/**
 * The reflection caches below are only ever added to through put or computeIfAbsent and are never
 * cleared, so a resolved class, method list or constructor array stays in memory as long as this
 * service instance does.
 */
public final class MLuaJavaService implements MLuaService, LuaBackedService {
    /**
     * Used only for its class loader, which is one of the loaders tryResolveClass searches.
     */
    private final Context context;
    /**
     * Keyed by the name exactly as the script wrote it, before mapping. Only successful lookups
     * are stored, so a name that fails to resolve is looked up again on every request.
     */
    private final Map<String, Class<?>> resolvedClasses = new ConcurrentHashMap<>();
    /**
     * Empty candidate lists are stored too, so a member name that matched nothing is not searched
     * for again for the same class and static flag.
     */
    private final Map<MethodCacheKey, List<Method>> resolvedMethods = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Method>> collectedMethods = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Field>> collectedFields = new ConcurrentHashMap<>();
    /**
     * Holds the cached result of Class::getConstructors, which returns only public constructors.
     * Only resolveConstructor reads it; describeConstructors asks the class directly.
     */
    private final Map<Class<?>, Constructor<?>[]> publicConstructors = new ConcurrentHashMap<>();

    public MLuaJavaService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Java";
    }

    @Override
    public LuaTable toLua() {
        // Each function below captures this table, so serviceArgIndex can tell a colon call
        // (Java:LoadClass(...)) from a dot call (Java.LoadClass(...)) by comparing the first
        // argument against it.
        LuaTable table = new LuaTable();

        // Accepts only a full class name. Unlike Package, it has no lazy fallback: a name that
        // does not resolve raises a LuaError at once. The same function object is stored under
        // both names.
        LuaValue loadClass = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String rootName = args.checkjstring(serviceArgIndex(args, table, 1));
                Class<?> direct = tryResolveClass(rootName);
                if (direct == null) {
                    throw new LuaError("[MLua] Could not resolve Java class '" + rootName + "'");
                }
                return wrapJavaValue(direct);
            }
        };
        table.set("LoadClass", loadClass);
        table.set("bindClass", loadClass);

        // Returns a lazy path object. No class lookup happens until a member of the returned proxy
        // is indexed.
        LuaValue packageFn = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String rootName = args.checkjstring(serviceArgIndex(args, table, 1));
                return packageProxy(rootName);
            }
        };
        table.set("Package", packageFn);
        table.set("package", packageFn);

        // The class argument may be a name string, a class proxy or raw Class userdata, as
        // resolveClassArg allows. The remaining arguments go unchanged to the class proxy's "new"
        // invoker; that invoker is bound to a freshly built proxy, so it starts reading at the
        // first real constructor argument.
        LuaValue newFn = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int classIndex = serviceArgIndex(args, table, 1);
                Class<?> clazz = resolveClassArg(args.arg(classIndex));
                LuaValue constructor = wrapJavaValue(clazz).get("new");
                if (constructor.isnil()) {
                    throw new LuaError("[MLua] No public constructor found for " + clazz.getName());
                }
                return constructor.invoke(args.subargs(classIndex + 1));
            }
        };
        table.set("New", newFn);
        table.set("newInstance", newFn);

        LuaValue proxyFn = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int startIndex = serviceArgIndex(args, table, 1);
                // n counts only the arguments after the optional service table. Example:
                // Java:Proxy("a.B", impl) arrives as three values, startIndex is 2 and n is 2,
                // giving one interface plus the implementation table.
                int n = args.narg() - startIndex + 1;
                if (n < 2) {
                    throw new LuaError("[MLua] Java:Proxy requires at least one interface and a Lua table");
                }
                // The last argument is the implementation table, everything before it is an interface.
                LuaTable implementation = args.checktable(startIndex + n - 1);
                Class<?>[] interfaces = new Class<?>[n - 1];
                for (int i = 0; i < interfaces.length; i++) {
                    Class<?> iface = resolveClassArg(args.arg(startIndex + i));
                    if (!iface.isInterface()) {
                        throw new LuaError("[MLua] Java:Proxy only supports interfaces in v1: " + iface.getName());
                    }
                    interfaces[i] = iface;
                }
                // Interfaces loaded by the bootstrap loader report a null class loader, so the
                // service's own loader is used instead. Proxy.newProxyInstance needs every listed
                // interface to be visible from the loader it is given.
                ClassLoader loader = interfaces[0].getClassLoader();
                if (loader == null) {
                    loader = getClass().getClassLoader();
                }
                // The handler keeps a reference to the table rather than a copy of it, and looks
                // up functions by name on each call. Functions added to or replaced in the table
                // later therefore take effect on the existing proxy.
                Object proxy = Proxy.newProxyInstance(loader, interfaces, new LuaInvocationHandler(implementation));
                return wrapJavaValue(proxy);
            }
        };
        table.set("Proxy", proxyFn);
        table.set("createProxy", proxyFn);

        table.set("IsInstance", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int valueIndex = serviceArgIndex(args, table, 1);
                // A nil value yields false rather than an error. The class argument is still
                // resolved afterwards, so an unknown class name raises an error even when the
                // value is nil.
                Object value = unwrapJavaValue(args.arg(valueIndex));
                Class<?> clazz = resolveClassArg(args.arg(valueIndex + 1));
                return LuaValue.valueOf(value != null && clazz.isInstance(value));
            }
        });

        table.set("Cast", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int valueIndex = serviceArgIndex(args, table, 1);
                Object value = unwrapJavaValue(args.arg(valueIndex));
                // The nil check comes before class resolution, so a nil value returns nil without
                // the class name being checked.
                if (value == null) {
                    return NIL;
                }
                Class<?> clazz = resolveClassArg(args.arg(valueIndex + 1));
                if (!clazz.isInstance(value)) {
                    throw new LuaError("[MLua] Cannot cast " + value.getClass().getName() + " to " + clazz.getName());
                }
                // The result is a fresh object proxy built from the value's runtime class, so the
                // members reachable after a cast are the same as before it; Cast only checks the
                // type.
                return wrapJavaValue(value);
            }
        });

        table.set("TypeOf", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Object value = unwrapJavaValue(args.arg(serviceArgIndex(args, table, 1)));
                if (value == null) {
                    return NIL;
                }
                // For a class proxy this reports the represented class's name rather than
                // java.lang.Class, because unwrapJavaValue returns the Class object itself.
                Class<?> type = value instanceof Class<?> clazz ? clazz : value.getClass();
                return LuaValue.valueOf(type.getName());
            }
        });

        table.set("GetMethods", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // resolveTargetClass accepts either a class or an object. For an object, its
                // runtime class is reflected. The member list is computed once per class and then
                // reused.
                Class<?> clazz = resolveTargetClass(args.arg(serviceArgIndex(args, table, 1)));
                return MLuaClassViewer.methodTable(collectMethods(clazz));
            }
        });

        table.set("GetFields", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Class<?> clazz = resolveTargetClass(args.arg(serviceArgIndex(args, table, 1)));
                return MLuaClassViewer.fieldTable(collectFields(clazz));
            }
        });

        table.set("Inspect", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Class<?> clazz = resolveTargetClass(args.arg(serviceArgIndex(args, table, 1)));
                return MLuaClassViewer.inspect(clazz);
            }
        });

        table.set("ViewClass", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Class<?> clazz = resolveTargetClass(args.arg(serviceArgIndex(args, table, 1)));
                return LuaValue.valueOf(MLuaClassViewer.renderLua(clazz));
            }
        });

        // Stores the same function object under a second name, so both names behave identically.
        table.set("ClassViewer", table.get("ViewClass"));

        table.set("GetEnumConstants", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Class<?> clazz = resolveClassArg(args.arg(serviceArgIndex(args, table, 1)));
                if (!clazz.isEnum()) {
                    throw new LuaError("[MLua] " + clazz.getName() + " is not an enum type");
                }
                // getEnumConstants returns the constants in declaration order. They become a Lua
                // sequence starting at index 1, and each constant is wrapped as an object proxy.
                Object[] constants = clazz.getEnumConstants();
                LuaTable values = new LuaTable();
                for (int i = 0; i < constants.length; i++) {
                    values.set(i + 1, wrapJavaValue(constants[i]));
                }
                return values;
            }
        });

        table.set("ToTable", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // The conversion is deep: nested arrays, collections and maps also become tables,
                // while other objects inside them stay proxies. A value that is not an array,
                // collection or map raises a LuaError.
                return toLuaTable(unwrapJavaValue(args.arg(serviceArgIndex(args, table, 1))));
            }
        });

        return table;
    }

    // Shifts the argument index when the service was called with ':' (service table passed as first argument).
    private int serviceArgIndex(Varargs args, LuaTable serviceTable, int logicalIndex) {
        // The comparison is by identity, so only the exact table built in toLua is skipped.
        // Example: Java:TypeOf(x) arrives as (table, x), and logical index 1 becomes 2;
        // Java.TypeOf(x) keeps index 1.
        if (args.arg1() == serviceTable) {
            return logicalIndex + 1;
        }
        return logicalIndex;
    }

    /**
     * The proxy table itself stays empty, so every key lookup reaches __index. The path is
     * extended by one segment per lookup. Example: Package("java").util gives a proxy for
     * "java.util", and .ArrayList on that resolves "java.util.ArrayList" to a class proxy. Results
     * are not stored in the proxy, so repeated access resolves again, with the help of the class
     * cache.
     */
    private LuaValue packageProxy(String path) {
        LuaTable proxy = new LuaTable();
        LuaTable meta = new LuaTable();
        meta.set("__index", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue key = args.arg(2);
                // Non-string keys such as numbers give nil rather than extending the path.
                if (!key.isstring()) {
                    return NIL;
                }
                String nextPath = path + "." + key.tojstring();
                Class<?> resolved = tryResolveClass(nextPath);
                return resolved != null ? wrapJavaValue(resolved) : packageProxy(nextPath);
            }
        });
        meta.set("__call", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                throw new LuaError("[MLua] Unresolved Java package path '" + path + "' cannot be called. Resolve a class first.");
            }
        });
        meta.set("__tostring", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf("JavaPackage(" + path + ")");
            }
        });
        proxy.setmetatable(meta);
        return proxy;
    }

    /**
     * Three forms are accepted: a name string, a proxy table carrying __javaClass, or userdata
     * holding a Class. Object proxies also carry __javaClass, so passing an object proxy yields
     * that object's runtime class rather than an error.
     */
    private Class<?> resolveClassArg(LuaValue value) {
        if (value.isstring()) {
            Class<?> resolved = tryResolveClass(value.tojstring());
            if (resolved == null) {
                throw new LuaError("[MLua] Could not resolve Java class '" + value.tojstring() + "'");
            }
            return resolved;
        }
        if (value.istable()) {
            LuaValue proxiedClass = value.get("__javaClass");
            if (proxiedClass.isuserdata(Class.class)) {
                return (Class<?>) proxiedClass.touserdata(Class.class);
            }
        }
        // Reached for userdata and for tables without a Class under __javaClass. Only a Class held
        // as userdata passes this check; anything else falls through to the error.
        Object obj = value.touserdata();
        if (obj instanceof Class<?> clazz) {
            return clazz;
        }
        throw new LuaError("[MLua] Expected a Java class or class name");
    }

    /**
     * Unlike resolveClassArg, this also accepts object proxies and plain values, using their
     * runtime class, so GetMethods(obj) reflects obj.getClass().
     */
    private Class<?> resolveTargetClass(LuaValue value) {
        Object raw = unwrapJavaValue(value);
        if (raw == null) {
            throw new LuaError("[MLua] Expected a Java class or object, got nil");
        }
        return raw instanceof Class<?> clazz ? clazz : raw.getClass();
    }

    /**
     * Turns Lua values back into Java values. For a proxy, __javaObject is checked first, so an
     * object proxy yields its instance even though it also carries __javaClass.
     */
    private Object unwrapJavaValue(LuaValue value) {
        if (value.isnil()) {
            return null;
        }
        if (value.istable()) {
            // A class proxy has no raw __javaObject entry, so this get goes through the class
            // proxy's __index. It returns nil unless the class has a member whose normalized name
            // matches the key.
            LuaValue proxiedObject = value.get("__javaObject");
            if (!proxiedObject.isnil()) {
                Object userdata = proxiedObject.touserdata();
                if (userdata != null) {
                    return userdata;
                }
            }
            LuaValue proxiedClass = value.get("__javaClass");
            if (proxiedClass.isuserdata(Class.class)) {
                return proxiedClass.touserdata(Class.class);
            }
        }
        // Plain Lua values and tables without the proxy keys are converted by LuaJ's generic
        // coercion to Object.
        return CoerceLuaToJava.coerce(value, Object.class);
    }

    /**
     * Only String, Number, Boolean and Character become native Lua values. Arrays, collections,
     * enums and every other object become object proxies. Each call builds a new table, so
     * wrapping the same Java object twice gives two distinct tables that do not compare equal in
     * Lua.
     */
    private LuaValue wrapJavaValue(Object value) {
        if (value == null) {
            return NIL;
        }
        if (value instanceof Class<?> clazz) {
            return classProxy(clazz);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return CoerceJavaToLua.coerce(value);
        }
        return objectProxy(value);
    }

    /**
     * Lookups on a class proxy try, in this order: "new", a nested class, a static method, a
     * static field, and finally the instance methods of java.lang.Class itself. A nested class
     * therefore shadows a static method with the same name.
     */
    private LuaValue classProxy(Class<?> clazz) {
        LuaTable proxy = new LuaTable();
        proxy.set("__javaClass", CoerceJavaToLua.coerce(clazz));

        LuaTable meta = new LuaTable();
        meta.set("__index", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue key = args.arg(2);
                if (!key.isstring()) {
                    return NIL;
                }
                String memberName = key.tojstring();
                if ("new".equals(memberName)) {
                    // A new invoker is built on every access. Cls.new(...) and Cls:new(...) both
                    // work, because the invoker skips its proxy when the proxy is the first
                    // argument.
                    return constructorInvoker(proxy, clazz);
                }

                // Nested classes are looked up by their binary name, Outer$Inner. Failed lookups
                // are not cached, so each access to a member that is not a nested class repeats
                // the full resolution first.
                Class<?> nestedClass = tryResolveClass(clazz.getName() + "$" + memberName);
                if (nestedClass != null) {
                    return wrapJavaValue(nestedClass);
                }

                LuaValue staticMethod = staticMethodInvoker(proxy, clazz, memberName);
                if (!staticMethod.isnil()) {
                    return staticMethod;
                }

                // The instance argument is null, so resolveField does not try the type-name
                // fallback for static fields. The field is read on each access, so the value is
                // always current rather than a snapshot.
                Field field = resolveField(clazz, null, memberName, true);
                if (field != null) {
                    try {
                        return wrapJavaValue(field.get(null));
                    } catch (ReflectiveOperationException e) {
                        throw new LuaError("[MLua] Failed to read field " + clazz.getName() + "." + memberName + ": " + rootMessage(e));
                    }
                }

                // Here the "instance" is the Class object, so this exposes methods of
                // java.lang.Class on the class proxy. For example, Cls:getName() calls
                // Class#getName.
                LuaValue classInstanceMethod = instanceMethodInvoker(proxy, clazz, memberName);
                if (!classInstanceMethod.isnil()) {
                    return classInstanceMethod;
                }
                return NIL;
            }
        });
        // Makes Cls(args) equivalent to Cls.new(args). Lua passes the proxy as the first argument
        // to __call, and the invoker skips it.
        meta.set("__call", constructorInvoker(proxy, clazz));
        meta.set("__tostring", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf("JavaClass(" + clazz.getName() + ")");
            }
        });
        proxy.setmetatable(meta);
        return proxy;
    }

    /**
     * The object proxy stores both the instance and its runtime class. resolveClassArg reads the
     * runtime class, and unwrapJavaValue reads the instance.
     */
    private LuaValue objectProxy(Object instance) {
        LuaTable proxy = new LuaTable();
        proxy.set("__javaObject", CoerceJavaToLua.coerce(instance));
        proxy.set("__javaClass", CoerceJavaToLua.coerce(instance.getClass()));

        LuaTable meta = new LuaTable();
        meta.set("__index", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue key = args.arg(2);
                // Collection access is tried before any other lookup. Numeric keys on arrays and
                // lists, and any key present in a Map, shadow members: for a Map holding the key
                // "size", m.size returns that entry rather than the size() method.
                LuaValue collectionValue = collectionIndex(instance, key);
                if (!collectionValue.isnil()) {
                    return collectionValue;
                }
                if (!key.isstring()) {
                    return NIL;
                }

                String memberName = key.tojstring();
                // Methods are checked before fields, so obj.name returns a callable whenever a
                // method named name, or a method whose normalized name matches, exists, even if a
                // field with that name also exists.
                LuaValue instanceMethod = instanceMethodInvoker(proxy, instance, memberName);
                if (!instanceMethod.isnil()) {
                    return instanceMethod;
                }

                // The non-null instance lets resolveField fall back to matching by field type name
                // when no field name fits.
                Field field = resolveField(instance.getClass(), instance, memberName, false);
                if (field != null) {
                    try {
                        return wrapJavaValue(field.get(instance));
                    } catch (ReflectiveOperationException e) {
                        throw new LuaError("[MLua] Failed to read field " + instance.getClass().getName() + "." + memberName + ": " + rootMessage(e));
                    }
                }

                // Gives property syntax: obj.count tries getCount(), isCount() and count() with no
                // parameters, then a zero-argument method whose return type name matches.
                Method getter = resolvePropertyGetter(instance.getClass(), instance, memberName);
                if (getter != null) {
                    try {
                        return wrapJavaValue(getter.invoke(instance));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new LuaError("[MLua] Failed to read property " + instance.getClass().getName() + "." + memberName + ": " + rootMessage(e));
                    }
                }
                return NIL;
            }
        });
        meta.set("__newindex", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue key = args.arg(2);
                // Collection writes come first. A Map accepts a key of any type, so assigning to a
                // Map proxy always writes an entry and never reaches a field.
                if (applyCollectionWrite(instance, key, args.arg(3))) {
                    return NONE;
                }
                if (!key.isstring()) {
                    throw new LuaError("[MLua] Java object fields must be addressed by string name");
                }
                String memberName = key.tojstring();
                // Fields are matched with the same relaxed rules as reads, including the type-name
                // fallback, so an assignment can land on a field whose name differs from the key.
                Field field = resolveField(instance.getClass(), instance, memberName, false);
                if (field == null) {
                    throw new LuaError("[MLua] No writable field " + instance.getClass().getName() + "." + memberName);
                }
                if (Modifier.isFinal(field.getModifiers())) {
                    throw new LuaError("[MLua] Field " + instance.getClass().getName() + "." + memberName + " is final");
                }
                try {
                    Object rawValue = unwrapJavaValue(args.arg(3));
                    // A nil value stores null. For a primitive field, Field.set rejects null with
                    // an IllegalArgumentException, which is not caught here and propagates as is.
                    field.set(instance, convertValue(rawValue, field.getType()));
                } catch (IllegalAccessException e) {
                    throw new LuaError("[MLua] Failed to write field " + instance.getClass().getName() + "." + memberName + ": " + rootMessage(e));
                }
                return NONE;
            }
        });
        meta.set("__tostring", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return LuaValue.valueOf("JavaObject(" + instance.getClass().getName() + ")");
            }
        });
        // #obj gives the size of an array, collection or map, and 0 for any other object.
        meta.set("__len", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Integer length = collectionLength(instance);
                return length == null ? ZERO : LuaValue.valueOf(length.intValue());
            }
        });
        proxy.setmetatable(meta);
        return proxy;
    }

    // Lua indices are 1-based; arrays and lists are mapped onto 0-based Java indices.
    private LuaValue collectionIndex(Object instance, LuaValue key) {
        if (instance.getClass().isArray() && key.isnumber()) {
            // toint truncates a fractional key. Example: for a 3-element list, key 3 gives Java
            // index 2, while keys 0 and 4 fall outside the range and return nil, matching how Lua
            // treats a missing index.
            int index = key.toint() - 1;
            int length = Array.getLength(instance);
            if (index < 0 || index >= length) {
                return NIL;
            }
            return wrapJavaValue(Array.get(instance, index));
        }
        if (instance instanceof List<?> list && key.isnumber()) {
            int index = key.toint() - 1;
            if (index < 0 || index >= list.size()) {
                return NIL;
            }
            return wrapJavaValue(list.get(index));
        }
        if (instance instanceof Map<?, ?> map) {
            // A key that is absent from the map returns nil here, so the lookup continues on to
            // the object's methods and fields.
            Object mapKey = unwrapMapKey(key);
            if (map.containsKey(mapKey)) {
                return wrapJavaValue(map.get(mapKey));
            }
        }
        return NIL;
    }

    /**
     * The value is unwrapped before the type checks, even when the instance is not a collection.
     * Returning true tells __newindex that the write was handled.
     */
    private boolean applyCollectionWrite(Object instance, LuaValue key, LuaValue value) {
        Object rawValue = unwrapJavaValue(value);
        if (instance.getClass().isArray() && key.isnumber()) {
            int index = key.toint() - 1;
            int length = Array.getLength(instance);
            // Unlike reads, writes outside the current bounds raise an error. Lists cannot grow
            // this way: writing at index size + 1 fails.
            if (index < 0 || index >= length) {
                throw new LuaError("[MLua] Array index out of bounds: " + (index + 1));
            }
            // The value is converted to the array's component type, so a Number is narrowed to
            // match a primitive array such as int[].
            Array.set(instance, index, convertValue(rawValue, instance.getClass().getComponentType()));
            return true;
        }
        if (instance instanceof List<?> rawList && key.isnumber()) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) rawList;
            int index = key.toint() - 1;
            if (index < 0 || index >= list.size()) {
                throw new LuaError("[MLua] List index out of bounds: " + (index + 1));
            }
            // Lists store the unwrapped value without any conversion, because the element type is
            // not available at runtime.
            list.set(index, rawValue);
            return true;
        }
        if (instance instanceof Map<?, ?> rawMap) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) rawMap;
            // A nil value stores a null mapping; it does not remove the key.
            map.put(unwrapMapKey(key), rawValue);
            return true;
        }
        return false;
    }

    /**
     * Returns null for anything that is not an array, collection or map, and __len turns that into
     * 0.
     */
    private Integer collectionLength(Object instance) {
        if (instance.getClass().isArray()) {
            return Array.getLength(instance);
        }
        if (instance instanceof Collection<?> collection) {
            return collection.size();
        }
        if (instance instanceof Map<?, ?> map) {
            return map.size();
        }
        return null;
    }

    /**
     * Numbers always become Double (Lua 1 becomes 1.0), so a lookup only finds entries whose keys
     * are equal to a Double; an Integer key 1 is not equal to 1.0.
     */
    private Object unwrapMapKey(LuaValue key) {
        if (key.isstring()) {
            return key.tojstring();
        }
        if (key.isnumber()) {
            return key.todouble();
        }
        if (key.isboolean()) {
            return key.toboolean();
        }
        return unwrapJavaValue(key);
    }

    /**
     * Builds the callable that constructs an instance. It skips the proxy when called as a method,
     * unwraps the arguments, picks a public constructor by score, converts the arguments to the
     * parameter types, instantiates the class and wraps the result.
     */
    private LuaValue constructorInvoker(LuaValue proxy, Class<?> clazz) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int startIndex = args.arg1() == proxy ? 2 : 1;
                Object[] rawArgs = extractInvocationArgs(args, startIndex);
                Constructor<?> ctor = resolveConstructor(clazz, rawArgs);
                if (ctor == null) {
                    throw new LuaError("[MLua] No matching public constructor found for " + clazz.getName()
                        + " with arguments " + describeArgs(rawArgs)
                        + ". Available: " + describeConstructors(clazz));
                }
                try {
                    Object instance = ctor.newInstance(convertArguments(rawArgs, ctor.getParameterTypes()));
                    return wrapJavaValue(instance);
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    // rootMessage reports the exception thrown inside the constructor rather than
                    // the reflective wrapper around it.
                    throw new LuaError("[MLua] Failed to construct " + clazz.getName() + ": " + rootMessage(e));
                }
            }
        };
    }

    private LuaValue staticMethodInvoker(LuaValue proxy, Class<?> clazz, String methodName) {
        // Candidates are resolved when the member is indexed. An empty result returns nil so
        // classProxy can go on to fields. The overload is picked on each call from the actual
        // arguments.
        List<Method> candidates = resolveMethods(clazz, methodName, true);
        if (candidates.isEmpty()) {
            return NIL;
        }
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int startIndex = args.arg1() == proxy ? 2 : 1;
                Object[] rawArgs = extractInvocationArgs(args, startIndex);
                Method method = resolveMethod(candidates, rawArgs);
                if (method == null) {
                    throw new LuaError("[MLua] No matching static method " + clazz.getName() + "." + methodName
                        + " for arguments " + describeArgs(rawArgs) + ". Candidates: " + describeMethods(candidates));
                }
                try {
                    Object result = method.invoke(null, convertArguments(rawArgs, method.getParameterTypes()));
                    return wrapJavaValue(result);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new LuaError("[MLua] Failed to invoke " + clazz.getName() + "." + methodName + ": " + rootMessage(e));
                }
            }
        };
    }

    private LuaValue instanceMethodInvoker(LuaValue proxy, Object instance, String methodName) {
        // Candidates come from the runtime class of the instance, so methods declared in
        // subclasses are reachable even when the object was returned through a supertype.
        List<Method> candidates = resolveMethods(instance.getClass(), methodName, false);
        if (candidates.isEmpty()) {
            return NIL;
        }
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Because the proxy is skipped when it comes first, passing an object to its own
                // method needs colon syntax: obj:equals(obj) keeps the argument, while
                // obj.equals(obj) drops it.
                int startIndex = args.arg1() == proxy ? 2 : 1;
                Object[] rawArgs = extractInvocationArgs(args, startIndex);
                Method method = resolveMethod(candidates, rawArgs);
                if (method == null) {
                    throw new LuaError("[MLua] No matching instance method " + instance.getClass().getName() + "." + methodName
                        + " for arguments " + describeArgs(rawArgs) + ". Candidates: " + describeMethods(candidates));
                }
                try {
                    Object result = method.invoke(instance, convertArguments(rawArgs, method.getParameterTypes()));
                    return wrapJavaValue(result);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new LuaError("[MLua] Failed to invoke " + instance.getClass().getName() + "." + methodName + ": " + rootMessage(e));
                }
            }
        };
    }

    // Exact name matches win; otherwise a case/underscore-insensitive match is accepted if it is unambiguous.
    private List<Method> resolveMethods(Class<?> clazz, String methodName, boolean requireStatic) {
        // The whole result is cached per (class, name, static flag), including the empty case, so
        // the scan below runs once per key.
        MethodCacheKey cacheKey = new MethodCacheKey(clazz, methodName, requireStatic);
        List<Method> cached = resolvedMethods.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        List<Method> exact = new ArrayList<>();
        List<Method> fallback = new ArrayList<>();
        String normalized = normalizeMemberName(methodName);
        // collectMethods includes inherited methods. The normalized fallback lets get_name or
        // GETNAME find getName.
        for (Method method : collectMethods(clazz)) {
            if (Modifier.isStatic(method.getModifiers()) != requireStatic) {
                continue;
            }
            if (method.getName().equals(methodName)) {
                // This calls setAccessible directly, unlike the factory branch below. A member
                // that the module system refuses therefore throws out of resolveMethods instead of
                // being skipped.
                method.setAccessible(true);
                exact.add(method);
            } else if (normalizeMemberName(method.getName()).equals(normalized)) {
                method.setAccessible(true);
                fallback.add(method);
            }
        }

        if (!exact.isEmpty()) {
            resolvedMethods.put(cacheKey, exact);
            return exact;
        }
        // The fallback is used only when every match shares one real name, so overloads count as a
        // single match. If a class has both getName and getname, the request get_name is ambiguous
        // and falls through.
        if (hasSingleResolvedMethodName(fallback)) {
            resolvedMethods.put(cacheKey, fallback);
            return fallback;
        }

        // A missing static getInstance() falls back to any static no-arg factory returning the class itself.
        if (requireStatic && "getInstance".equals(methodName)) {
            // Example: a class whose only static no-argument method returning its own type is
            // get() answers Cls.getInstance(). Several such factories are all kept, and
            // resolveMethod chooses among them on each call.
            List<Method> instanceFactories = new ArrayList<>();
            for (Method method : collectMethods(clazz)) {
                if (Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 0
                    && method.getReturnType().equals(clazz)
                    && prepareAccessible(method)) {
                    instanceFactories.add(method);
                }
            }
            resolvedMethods.put(cacheKey, instanceFactories);
            return instanceFactories;
        }

        resolvedMethods.put(cacheKey, List.of());
        return List.of();
    }

    /**
     * The walk is MLuaClassViewer.collectMethods, cached per class.
     */
    private List<Method> collectMethods(Class<?> clazz) {
        return collectedMethods.computeIfAbsent(clazz, MLuaClassViewer::collectMethods);
    }

    /**
     * The walk is MLuaClassViewer.collectFields, cached per class.
     */
    private List<Field> collectFields(Class<?> clazz) {
        return collectedFields.computeIfAbsent(clazz, MLuaClassViewer::collectFields);
    }

    /**
     * Walks declared fields, private ones included, from the given class up through its
     * superclasses; interfaces are not searched. An exact name returns at once. Otherwise the
     * first normalized match is kept, which is the one in the class closest to the starting class.
     */
    private Field resolveField(Class<?> clazz, Object instance, String fieldName, boolean requireStatic) {
        String normalized = normalizeMemberName(fieldName);
        Field fallback = null;
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) != requireStatic) {
                    continue;
                }
                if (field.getName().equals(fieldName)) {
                    if (prepareAccessible(field)) {
                        return field;
                    }
                } else if (fallback == null && normalizeMemberName(field.getName()).equals(normalized)) {
                    if (prepareAccessible(field)) {
                        fallback = field;
                    }
                }
            }
        }
        if (fallback != null) {
            return fallback;
        }
        // Only object proxies pass an instance, so matching by type name applies to instance
        // fields, never to static ones.
        if (instance != null) {
            return fallbackFieldByTypeName(clazz, instance, fieldName, requireStatic);
        }
        return null;
    }

    // Picks the field whose type name best matches the requested member name.
    private Field fallbackFieldByTypeName(Class<?> clazz, Object instance, String fieldName, boolean requireStatic) {
        // Example: obj.blockPos on an object with one field of type BlockPos scores 3, whatever
        // that field is called. The strict greater-than check keeps the first field found among
        // equal scores, which is the one declared closest to the starting class.
        String normalizedName = normalizeMemberName(fieldName);
        Field bestField = null;
        int bestScore = -1;
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) != requireStatic) {
                    continue;
                }
                int score = matchTypeNameScore(field.getType(), normalizedName);
                if (score > 0 && prepareAccessible(field) && score > bestScore) {
                    bestField = field;
                    bestScore = score;
                }
            }
        }
        return bestField;
    }

    private Method resolvePropertyGetter(Class<?> clazz, Object instance, String fieldName) {
        // Guards charAt(0) below; an empty name cannot form get or is names.
        if (fieldName == null || fieldName.isEmpty()) {
            return null;
        }
        // Example: "count" gives the names getCount, isCount and count. Each goes through
        // resolveMethods, so normalized matching and the method cache apply. The first
        // zero-parameter method under the earliest of these names wins.
        String suffix = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        List<String> names = List.of("get" + suffix, "is" + suffix, fieldName);
        for (String candidateName : names) {
            List<Method> methods = resolveMethods(clazz, candidateName, false);
            for (Method method : methods) {
                if (method.getParameterCount() == 0) {
                    return method;
                }
            }
        }
        return zeroArgMethodReturningTypeName(clazz, instance, fieldName);
    }

    /**
     * A last resort for property reads: any non-static method with no parameters whose return type
     * name matches the requested name. Among equal scores, the first one in collectMethods order
     * is kept.
     */
    private Method zeroArgMethodReturningTypeName(Class<?> clazz, Object instance, String fieldName) {
        String normalizedName = normalizeMemberName(fieldName);
        Method bestMethod = null;
        int bestScore = -1;
        for (Method method : collectMethods(clazz)) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                continue;
            }
            int score = matchTypeNameScore(method.getReturnType(), normalizedName);
            if (score > 0 && prepareAccessible(method) && score > bestScore) {
                bestMethod = method;
                bestScore = score;
            }
        }
        return bestMethod;
    }

    private Object[] extractInvocationArgs(Varargs args, int startIndex) {
        // The result is never negative. If startIndex is past the last argument, the array is
        // empty, which matches a zero-argument call.
        int count = Math.max(0, args.narg() - startIndex + 1);
        Object[] rawArgs = new Object[count];
        for (int i = 0; i < count; i++) {
            // Each argument is unwrapped, so proxies become the Java objects they hold and plain
            // Lua values are coerced before scoring.
            rawArgs[i] = unwrapJavaValue(args.arg(startIndex + i));
        }
        return rawArgs;
    }

    /**
     * Keeps the lowest non-negative score. Equal scores are settled by isPreferredExecutable, and
     * null is returned when no constructor accepts the arguments.
     */
    private Constructor<?> resolveConstructor(Class<?> clazz, Object[] rawArgs) {
        Constructor<?> best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Constructor<?> constructor : publicConstructors.computeIfAbsent(clazz, Class::getConstructors)) {
            int score = compatibilityScore(constructor.getParameterTypes(), rawArgs);
            if (score >= 0 && (score < bestScore || (score == bestScore && isPreferredExecutable(constructor, best, rawArgs)))) {
                best = constructor;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Same ranking as resolveConstructor, applied to the method candidates chosen by name.
     */
    private Method resolveMethod(List<Method> candidates, Object[] rawArgs) {
        Method best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Method method : candidates) {
            int score = compatibilityScore(method.getParameterTypes(), rawArgs);
            if (score >= 0 && (score < bestScore || (score == bestScore && isPreferredExecutable(method, best, rawArgs)))) {
                best = method;
                bestScore = score;
            }
        }
        return best;
    }

    private boolean isCompatible(Class<?>[] parameterTypes, Object[] rawArgs) {
        return compatibilityScore(parameterTypes, rawArgs) >= 0;
    }

    // Lower scores mean a closer match; -1 means the arguments cannot be applied.
    private int compatibilityScore(Class<?>[] parameterTypes, Object[] rawArgs) {
        // When the counts are equal, the last argument is matched against the array parameter
        // itself first. If it cannot be coerced to the array, it is spread into the array, as the
        // trailing arguments are when the counts differ.
        if (parameterTypes.length == rawArgs.length) {
            // Example: with a Long argument, a (long) parameter scores 0 and an (int) parameter
            // scores 2 through numericCoercionScore, so the long overload wins.
            int score = 0;
            for (int i = 0; i < parameterTypes.length; i++) {
                int parameterScore = coercionScore(rawArgs[i], parameterTypes[i]);
                if (parameterScore < 0) {
                    return isVarArgsSignature(parameterTypes, rawArgs) ? compatibilityScoreVarArgs(parameterTypes, rawArgs) : -1;
                }
                score += parameterScore;
            }
            return score;
        }
        // When the counts differ, only a signature ending in an array can apply. This checks the
        // parameter type, not the varargs flag, so m(String, int[]) also accepts ("a", 1, 2)
        // spread into the array.
        if (parameterTypes.length == 0 || !parameterTypes[parameterTypes.length - 1].isArray()) {
            return -1;
        }

        // Every fixed parameter needs an argument, but the trailing part may be empty: ("a")
        // against (String, int...) is accepted and packs an empty array.
        if (rawArgs.length < parameterTypes.length - 1) {
            return -1;
        }

        return compatibilityScoreVarArgs(parameterTypes, rawArgs);
    }

    /**
     * Used when the argument count differs from the parameter count, or when the last argument
     * must be packed into the array. The score starts at 1 so
     * that a variable-arity match always ranks behind a fixed-arity match with the same
     * per-argument costs. Example: ("a", "b") against (String...) scores 1 + 0 + 0 = 1.
     */
    private int compatibilityScoreVarArgs(Class<?>[] parameterTypes, Object[] rawArgs) {
        int fixedCount = parameterTypes.length - 1;
        int score = 1;
        for (int i = 0; i < fixedCount; i++) {
            int parameterScore = coercionScore(rawArgs[i], parameterTypes[i]);
            if (parameterScore < 0) {
                return -1;
            }
            score += parameterScore;
        }

        Class<?> componentType = parameterTypes[fixedCount].getComponentType();
        if (rawArgs.length == parameterTypes.length && rawArgs[fixedCount] != null && parameterTypes[fixedCount].isInstance(rawArgs[fixedCount])) {
            int packedScore = coercionScore(rawArgs[fixedCount], parameterTypes[fixedCount]);
            return packedScore < 0 ? -1 : score + packedScore;
        }

        // Each trailing argument is scored against the component type. Example: (1, 2) against
        // (int...) scores 1 + 0 + 0 = 1, or 1 + 2 + 2 if the values arrive as Doubles, since
        // double to int costs 2.
        for (int i = fixedCount; i < rawArgs.length; i++) {
            int parameterScore = coercionScore(rawArgs[i], componentType);
            if (parameterScore < 0) {
                return -1;
            }
            score += parameterScore;
        }
        return score;
    }

    /**
     * When no packing is needed, each argument is converted against its own parameter, including
     * an array parameter in last position.
     */
    private Object[] convertArguments(Object[] rawArgs, Class<?>[] parameterTypes) {
        // Uses the same packing test as the scoring, so the way the arguments are converted
        // matches the way the winning signature was ranked.
        if (isVarArgsSignature(parameterTypes, rawArgs)) {
            return convertVarArgs(rawArgs, parameterTypes);
        }

        // Here the argument and parameter counts are equal, because a non-negative score without
        // packing needs equal counts.
        Object[] converted = new Object[rawArgs.length];
        for (int i = 0; i < rawArgs.length; i++) {
            converted[i] = convertValue(rawArgs[i], parameterTypes[i]);
        }
        return converted;
    }

    /**
     * True only when the arguments need packing: the last parameter is an array, every fixed
     * parameter has an argument, and either the counts differ or the last argument cannot be
     * coerced to the array type.
     */
    private boolean isVarArgsSignature(Class<?>[] parameterTypes, Object[] rawArgs) {
        return parameterTypes.length > 0
            && parameterTypes[parameterTypes.length - 1].isArray()
            && rawArgs.length >= parameterTypes.length - 1
            && (rawArgs.length != parameterTypes.length
                || !canCoerce(rawArgs[rawArgs.length - 1], parameterTypes[parameterTypes.length - 1]));
    }

    /**
     * The packed array's length is the number of trailing arguments, which may be zero. Scoring
     * has already rejected null for primitive component types, so Array.set receives values it can
     * store.
     */
    private Object[] convertVarArgs(Object[] rawArgs, Class<?>[] parameterTypes) {
        int fixedCount = parameterTypes.length - 1;
        Object[] converted = new Object[parameterTypes.length];
        for (int i = 0; i < fixedCount; i++) {
            converted[i] = convertValue(rawArgs[i], parameterTypes[i]);
        }

        Class<?> arrayType = parameterTypes[fixedCount];
        Class<?> componentType = arrayType.getComponentType();
        Object varArray = Array.newInstance(componentType, rawArgs.length - fixedCount);
        for (int i = fixedCount; i < rawArgs.length; i++) {
            Array.set(varArray, i - fixedCount, convertValue(rawArgs[i], componentType));
        }
        converted[fixedCount] = varArray;
        return converted;
    }

    private Object convertValue(Object rawValue, Class<?> targetType) {
        if (rawValue == null) {
            return null;
        }
        // Values that already fit are returned unchanged; this includes every non-null value when
        // the target is Object.
        if (targetType.isInstance(rawValue)) {
            return rawValue;
        }
        if (targetType.isArray()) {
            return convertArrayValue(rawValue, targetType.getComponentType());
        }
        Class<?> boxedType = boxType(targetType);
        // Any non-null value turns into a string through String.valueOf, so a Number or Boolean
        // passed to a String parameter becomes its text.
        if (boxedType == String.class) {
            return String.valueOf(rawValue);
        }
        // Matches the exact constant name. An unknown name makes Enum.valueOf throw
        // IllegalArgumentException, which coercionScore counts as incompatible.
        if (boxedType.isEnum() && rawValue instanceof String name) {
            Object value = Enum.valueOf(boxedType.asSubclass(Enum.class), name);
            return value;
        }
        if (boxedType == Character.class) {
            return convertCharacter(rawValue);
        }
        if (isNumericType(boxedType) && rawValue instanceof Number number) {
            // Narrowing follows Number's xxxValue methods: 3.7 becomes 3 as an Integer, and 300
            // becomes 44 as a Byte.
            return convertNumber(number, boxedType);
        }
        if (boxedType == Boolean.class && rawValue instanceof Boolean) {
            return rawValue;
        }
        // For any other target, the value is passed through LuaJ: first to a Lua value, then to
        // the target type.
        return CoerceLuaToJava.coerce(CoerceJavaToLua.coerce(rawValue), targetType);
    }

    private boolean canCoerce(Object value, Class<?> parameterType) {
        return coercionScore(value, parameterType) >= 0;
    }

    /**
     * Costs used in ranking: 0 when the value is already an instance, which includes any subclass
     * and any value for an Object parameter; 1 or 2 for numeric conversions; 2 for string, enum
     * and char conversions or an array of another type; 3 for a collection to an array or a trial
     * conversion that succeeds; 4 for null to a reference type; -1 when the value cannot be used.
     */
    private int coercionScore(Object value, Class<?> parameterType) {
        if (value == null) {
            // Null cannot fill a primitive parameter. For a reference parameter it costs 4, so
            // overloads that match non-null arguments directly rank ahead of it.
            return parameterType.isPrimitive() ? -1 : 4;
        }
        if (parameterType.isArray()) {
            if (value.getClass().isArray()) {
                return parameterType.isInstance(value) ? 0 : 2;
            }
            if (value instanceof Collection<?>) {
                return 3;
            }
        }

        Class<?> boxedType = boxType(parameterType);
        // Subclasses also score 0 here, so an (Object) overload and a (String) overload tie for a
        // String argument; compareSpecificity in isPreferredExecutable settles it.
        if (boxedType.isInstance(value)) {
            return 0;
        }
        if (boxedType == String.class) {
            return 2;
        }
        if (boxedType.isEnum() && value instanceof String) {
            return 2;
        }
        if (isNumericType(boxedType) && value instanceof Number number) {
            return numericCoercionScore(number, boxedType);
        }
        if (boxedType == Character.class && (value instanceof Character || value instanceof String || value instanceof Number)) {
            return 2;
        }
        if (boxedType == Boolean.class && value instanceof Boolean) {
            return 0;
        }
        if (parameterType == Object.class) {
            return 10;
        }
        if (boxedType.isAssignableFrom(value.getClass())) {
            return 1 + inheritanceDistance(value.getClass(), boxedType);
        }
        try {
            // A trial conversion whose result is thrown away. Any RuntimeException, LuaError
            // included, marks the pair incompatible. Success costs 2 when both the target and the
            // value are numeric, such as a Number subtype outside the six boxed kinds, and 3
            // otherwise.
            convertValue(value, parameterType);
            if (!Number.class.isAssignableFrom(boxedType) || !(value instanceof Number)) {
                return 3;
            }
            return 2;
        } catch (RuntimeException ex) {
            return -1;
        }
    }

    /**
     * An empty list returns false, so resolveMethods moves on to the getInstance rule or to
     * caching an empty result.
     */
    private boolean hasSingleResolvedMethodName(List<Method> methods) {
        if (methods.isEmpty()) {
            return false;
        }
        String name = methods.get(0).getName();
        for (Method method : methods) {
            if (!method.getName().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tie-break order: a method not declared varargs wins over a declared varargs one; then the
     * more specific parameter types; then the candidate declared in a superclass of, or the same
     * class as, the current best. Invoking a superclass Method reflectively still runs the
     * object's override.
     */
    private boolean isPreferredExecutable(Executable candidate, Executable currentBest, Object[] rawArgs) {
        if (currentBest == null) {
            return true;
        }
        // This reads the declared varargs flag, which can differ from whether packing was used to
        // score the call.
        if (candidate.isVarArgs() != currentBest.isVarArgs()) {
            return !candidate.isVarArgs();
        }

        int specificity = compareSpecificity(candidate.getParameterTypes(), currentBest.getParameterTypes(), rawArgs);
        if (specificity != 0) {
            return specificity < 0;
        }

        return candidate.getDeclaringClass().isAssignableFrom(currentBest.getDeclaringClass());
    }

    // Returns -1 if the left signature is more specific, 1 if the right one is, 0 if neither.
    private int compareSpecificity(Class<?>[] left, Class<?>[] right, Object[] rawArgs) {
        boolean leftBetter = false;
        boolean rightBetter = false;
        // Only the positions both signatures share are compared. Example: "x" against (Object) and
        // (String) makes (String) an exact match, so the result is 1. A null argument skips the
        // exactness test, and the type hierarchy decides instead: (String) is more specific than
        // (Object).
        int len = Math.min(left.length, right.length);
        for (int i = 0; i < len; i++) {
            Class<?> leftType = boxType(left[i]);
            Class<?> rightType = boxType(right[i]);
            Object rawArg = i < rawArgs.length ? rawArgs[i] : null;
            if (rawArg != null) {
                Class<?> rawType = rawArg.getClass();
                boolean leftExact = leftType == rawType;
                boolean rightExact = rightType == rawType;
                if (leftExact != rightExact) {
                    if (leftExact) {
                        leftBetter = true;
                    } else {
                        rightBetter = true;
                    }
                    continue;
                }
            }
            if (leftType == rightType) {
                continue;
            }
            if (leftType.isAssignableFrom(rightType)) {
                rightBetter = true;
            } else if (rightType.isAssignableFrom(leftType)) {
                leftBetter = true;
            }
        }
        // Mixed results, where each side wins at some position, count as no preference.
        if (leftBetter == rightBetter) {
            return 0;
        }
        return leftBetter ? -1 : 1;
    }

    /**
     * Counts steps along the superclass chain only. A target that is not on that chain, such as an
     * interface, gets 4.
     */
    private int inheritanceDistance(Class<?> valueType, Class<?> targetType) {
        if (valueType == targetType) {
            return 0;
        }
        int distance = 0;
        for (Class<?> current = valueType; current != null; current = current.getSuperclass()) {
            if (current == targetType) {
                return distance;
            }
            distance++;
        }
        return 4;
    }

    /**
     * Only the six boxed numeric types count. Character, BigInteger and BigDecimal take other
     * paths in scoring and conversion.
     */
    private boolean isNumericType(Class<?> type) {
        return type == Byte.class
            || type == Short.class
            || type == Integer.class
            || type == Long.class
            || type == Float.class
            || type == Double.class;
    }

    private int numericCoercionScore(Number value, Class<?> targetType) {
        if (targetType.isInstance(value)) {
            return 0;
        }
        // Integer kinds move to Float or Double for 1, but to another integer kind for 2. Example:
        // an Integer argument ranks f(double) at 1 ahead of f(long) at 2. Floating values going to
        // any other type cost 2.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            return targetType == Float.class || targetType == Double.class ? 1 : 2;
        }
        return 2;
    }

    /**
     * Always builds a new array, converting each element through convertValue, so nested arrays
     * are converted recursively. Collections are copied in iteration order.
     */
    private Object convertArrayValue(Object rawValue, Class<?> componentType) {
        if (rawValue.getClass().isArray()) {
            int length = Array.getLength(rawValue);
            Object array = Array.newInstance(componentType, length);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, convertValue(Array.get(rawValue, i), componentType));
            }
            return array;
        }
        if (rawValue instanceof Collection<?> collection) {
            Object array = Array.newInstance(componentType, collection.size());
            int index = 0;
            for (Object item : collection) {
                Array.set(array, index++, convertValue(item, componentType));
            }
            return array;
        }
        throw new LuaError("[MLua] Cannot coerce " + rawValue.getClass().getName() + " to array type " + componentType.getName() + "[]");
    }

    /**
     * A number becomes the char with that code (65 gives 'A'). Any other value is turned into text
     * and must be exactly one character long; Boolean true gives "true" and fails.
     */
    private Object convertCharacter(Object rawValue) {
        if (rawValue instanceof Character) {
            return rawValue;
        }
        if (rawValue instanceof Number number) {
            return (char) number.intValue();
        }
        String string = String.valueOf(rawValue);
        if (string.length() != 1) {
            throw new LuaError("[MLua] Cannot coerce string '" + string + "' to char");
        }
        return string.charAt(0);
    }

    private Object convertNumber(Number number, Class<?> targetType) {
        if (targetType == Byte.class) {
            return number.byteValue();
        }
        if (targetType == Short.class) {
            return number.shortValue();
        }
        if (targetType == Integer.class) {
            return number.intValue();
        }
        if (targetType == Long.class) {
            return number.longValue();
        }
        if (targetType == Float.class) {
            return number.floatValue();
        }
        if (targetType == Double.class) {
            return number.doubleValue();
        }
        return number;
    }

    /**
     * Arrays and lists become 1-based sequences, and other collections follow their iteration
     * order.
     */
    private LuaValue toLuaTable(Object value) {
        if (value == null) {
            return NIL;
        }
        if (value.getClass().isArray()) {
            LuaTable array = new LuaTable();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.set(i + 1, toLuaTableValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof List<?> list) {
            LuaTable array = new LuaTable();
            for (int i = 0; i < list.size(); i++) {
                array.set(i + 1, toLuaTableValue(list.get(i)));
            }
            return array;
        }
        if (value instanceof Collection<?> collection) {
            LuaTable array = new LuaTable();
            int index = 1;
            for (Object item : collection) {
                array.set(index++, toLuaTableValue(item));
            }
            return array;
        }
        if (value instanceof Map<?, ?> map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Map keys are converted with String.valueOf, so the Integer key 1 is stored under
                // the string "1"; t["1"] finds it and t[1] does not. Keys 1 and "1" collide, and
                // whichever the iteration reaches last is kept.
                table.set(LuaValue.valueOf(String.valueOf(entry.getKey())), toLuaTableValue(entry.getValue()));
            }
            return table;
        }
        throw new LuaError("[MLua] Java:ToTable only supports arrays, collections, and maps. Got " + value.getClass().getName());
    }

    /**
     * Handles elements of a container being converted: the four scalar kinds become native Lua
     * values, nested containers recurse into toLuaTable, and everything else becomes an object
     * proxy.
     */
    private LuaValue toLuaTableValue(Object value) {
        if (value == null) {
            return NIL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return wrapJavaValue(value);
        }
        if (value.getClass().isArray() || value instanceof Collection<?> || value instanceof Map<?, ?>) {
            return toLuaTable(value);
        }
        return wrapJavaValue(value);
    }

    /**
     * Used only in error messages. It lists each argument's runtime class, with "nil" for null,
     * e.g. [java.lang.String, nil].
     */
    private String describeArgs(Object[] rawArgs) {
        List<String> parts = new ArrayList<>(rawArgs.length);
        for (Object rawArg : rawArgs) {
            parts.add(rawArg == null ? "nil" : rawArg.getClass().getName());
        }
        return parts.toString();
    }

    private String describeMethods(List<Method> methods) {
        List<String> parts = new ArrayList<>(methods.size());
        for (Method method : methods) {
            parts.add(MLuaClassViewer.signature(method));
        }
        return parts.toString();
    }

    /**
     * Lists each public constructor with its parameter types for the "Available:" part of the
     * constructor error.
     */
    private String describeConstructors(Class<?> clazz) {
        List<String> parts = new ArrayList<>();
        for (Constructor<?> constructor : clazz.getConstructors()) {
            StringBuilder builder = new StringBuilder(clazz.getName()).append("(");
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(parameterTypes[i].getName());
            }
            builder.append(")");
            parts.add(builder.toString());
        }
        return parts.toString();
    }

    private String rootMessage(Exception exception) {
        // Unwraps one level of InvocationTargetException, so the message shows the exception
        // thrown by the invoked Java code rather than the reflection wrapper.
        Throwable cause = exception instanceof InvocationTargetException ite && ite.getCause() != null
            ? ite.getCause()
            : exception;
        return cause.getClass().getName() + ": " + cause.getMessage();
    }

    private boolean prepareAccessible(AccessibleObject member) {
        return MLuaClassViewer.prepareAccessible(member);
    }

    /**
     * Lets primitive parameter types be compared against the boxed values that arguments arrive
     * as. void and other non-matching types are returned unchanged.
     */
    private Class<?> boxType(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    private String normalizeMemberName(String name) {
        // Example: "Get_Name" becomes "getname". Locale.ROOT keeps the lowercasing independent of
        // the default locale.
        return name.replace("_", "").toLowerCase(Locale.ROOT);
    }

    private boolean matchesTypeName(Class<?> type, String normalizedName) {
        return matchTypeNameScore(type, normalizedName) > 0;
    }

    // 3: simple name matches, 2: qualified name ends with the name segment, 1: suffix match, 0: no match.
    private int matchTypeNameScore(Class<?> type, String normalizedName) {
        // Example: with "blockpos" and a type named BlockPos, the simple name matches exactly and
        // the score is 3. With "pos", the simple name only ends with the request, so the score is
        // 1.
        String simple = normalizeMemberName(type.getSimpleName());
        String full = normalizeMemberName(type.getName());
        if (simple.equals(normalizedName)) {
            return 3;
        }
        if (full.endsWith("." + normalizedName) || full.endsWith("$" + normalizedName) || full.equals(normalizedName)) {
            return 2;
        }
        if (simple.endsWith(normalizedName) || full.endsWith(normalizedName)) {
            return 1;
        }
        return 0;
    }

    private Class<?> tryResolveClass(String name) {
        Class<?> cached = resolvedClasses.get(name);
        if (cached != null) {
            return cached;
        }

        // The name is mapped through LoaderApi first. If the mapped name does not resolve and
        // differs from the original, the name exactly as given is tried as well.
        String runtimeName = LoaderApi.mappings().mapClassName(name);
        // Searched with the thread context loader first, then the loader of the context object,
        // then this class's loader, then the system loader.
        ClassLoader[] loaders = new ClassLoader[] {
            Thread.currentThread().getContextClassLoader(),
            context.getClass().getClassLoader(),
            getClass().getClassLoader(),
            ClassLoader.getSystemClassLoader()
        };

        Class<?> resolved = LoaderApi.javaClasses().resolve(runtimeName, loaders);
        if (resolved == null && !runtimeName.equals(name)) {
            resolved = LoaderApi.javaClasses().resolve(name, loaders);
        }

        if (resolved != null) {
            // Stored under the requested name rather than the mapped one, so the next request with
            // the same spelling skips mapping altogether.
            resolvedClasses.put(name, resolved);
        }
        return resolved;
    }

    /**
     * The equals method compares classes by identity, so two classes with the same name from
     * different loaders get separate cache entries.
     */
    private static final class MethodCacheKey {
        private final Class<?> type;
        private final String methodName;
        private final boolean requireStatic;

        private MethodCacheKey(Class<?> type, String methodName, boolean requireStatic) {
            this.type = type;
            this.methodName = methodName;
            this.requireStatic = requireStatic;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MethodCacheKey other)) {
                return false;
            }
            return type == other.type
                && requireStatic == other.requireStatic
                && methodName.equals(other.methodName);
        }

        @Override
        public int hashCode() {
            // The identity hash of the class agrees with the == comparison in equals.
            int result = System.identityHashCode(type);
            result = 31 * result + methodName.hashCode();
            result = 31 * result + Boolean.hashCode(requireStatic);
            return result;
        }
    }

    /**
     * Dispatches calls on a java.lang.reflect.Proxy to functions in a Lua table, matching by
     * method name only, so all overloads of a name share one Lua function.
     */
    private static final class LuaInvocationHandler implements InvocationHandler {
        private final LuaTable implementation;

        private LuaInvocationHandler(LuaTable implementation) {
            this.implementation = implementation;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                // Object's own methods are answered here and never reach the table: equals is
                // identity, hashCode is the identity hash, and toString names the first interface.
                return switch (method.getName()) {
                    case "toString" -> "LuaProxy(" + proxy.getClass().getInterfaces()[0].getName() + ")";
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == (args != null && args.length > 0 ? args[0] : null);
                    default -> defaultValue(method.getReturnType());
                };
            }

            // The table is indexed with get, so functions supplied through the table's own
            // metatable are found too.
            LuaValue function = implementation.get(method.getName());
            if (function.isnil()) {
                if (method.isDefault()) {
                    try {
                        // Missing functions fall back to the interface's default method. Any
                        // Throwable from it is wrapped in a RuntimeException.
                        return InvocationHandler.invokeDefault(proxy, method, args);
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
                // With neither a Lua function nor a default method, the call returns null or the
                // zero value of its primitive return type.
                return defaultValue(method.getReturnType());
            }

            LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
            for (int i = 0; i < luaArgs.length; i++) {
                // Arguments go through LuaJ's coercion rather than wrapJavaValue, so Java objects
                // reach Lua as LuaJ values, not as this service's proxies. No self is passed, so
                // implementation functions must be written in dot style rather than colon style.
                luaArgs[i] = CoerceJavaToLua.coerce(args[i]);
            }
            // Only the first Lua return value is used. It is coerced to the method's declared
            // return type.
            LuaValue result = function.invoke(LuaValue.varargsOf(luaArgs)).arg1();
            return CoerceLuaToJava.coerce(result, method.getReturnType());
        }

        /**
         * Null for reference types and void, and the zero value for each other primitive type.
         */
        private static Object defaultValue(Class<?> returnType) {
            if (!returnType.isPrimitive() || returnType == void.class) {
                return null;
            }
            if (returnType == boolean.class) {
                return false;
            }
            if (returnType == char.class) {
                return '\0';
            }
            if (returnType == byte.class) {
                return (byte) 0;
            }
            if (returnType == short.class) {
                return (short) 0;
            }
            if (returnType == int.class) {
                return 0;
            }
            if (returnType == long.class) {
                return 0L;
            }
            if (returnType == float.class) {
                return 0.0f;
            }
            if (returnType == double.class) {
                return 0.0d;
            }
            return Array.get(Array.newInstance(returnType, 1), 0);
        }
    }
}
