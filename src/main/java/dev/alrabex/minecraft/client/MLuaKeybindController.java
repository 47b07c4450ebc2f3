/*
 * Registers key bindings that scripts declare per owning mod, adds each new class_304 to the game
 * options' key array, and turns queued clicks into signal fires on every tick call. Every touch of
 * class_304, class_3675 and the options object goes through reflective handles that are resolved
 * once when the class initializes. Each finder tries candidate names first, then takes the first
 * signature match. When a handle is null or its call fails, readers return a fallback value and
 * writers throw IllegalStateException. Entries live in one insertion-ordered map keyed
 * "ownerModId:name", and every public method that reads or changes it holds the class lock.
 */
package dev.alrabex.minecraft.client;

import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.mc.impl.client.MCKeyMappingImpl;
import dev.alrabex.minecraft.binding.MLuaKeyCatalog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;

import org.luaj.vm2.LuaValue;

public final class MLuaKeybindController {
    /**
     * Keyed by the scoped "ownerModId:name" string. Insertion order fixes the order in which tick
     * fires signals and allKeys lists results. The map is not synchronized itself, so it is only
     * touched from synchronized static methods or from private helpers they call.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * Each handle below is looked up once, in declaration order, during class initialization. A
     * handle that stays null sends all of its callers down their fallback or throwing path for the
     * life of the class.
     */
    private static final Method TYPE_GET_OR_CREATE = findTypeGetOrCreate();
    private static final Method INPUT_GET_KEY = findInputGetKey();
    private static final Method KEY_GET_TYPE = findKeyGetType();
    private static final Method KEY_GET_VALUE = findKeyGetValue();
    private static final Field KEY_BOUND_KEY = findKeyBoundKey();
    private static final Method KEY_GET_KEY = findKeyGetKey();
    private static final Method KEY_SET_KEY = findKeySetKey();
    private static final Method KEY_IS_DOWN = findKeyIsDown();
    private static final Method KEY_CONSUME_CLICK = findKeyConsumeClick();
    private static final Method KEY_GET_NAME = findKeyGetName();
    private static final Method KEY_GET_CATEGORY = findKeyGetCategory();
    private static final Method KEY_RESET_MAPPING = findKeyResetMapping();
    private static final Field MINECRAFT_OPTIONS = findMinecraftOptionsField();
    private static final Field OPTIONS_KEY_MAPPINGS = findOptionsKeyMappingsField();

    /**
     * Volatile because bindScheduler does not take the class lock. A scheduler stored on one
     * thread is therefore visible to signal on another. It holds null until bindScheduler runs,
     * and signal passes that null on.
     */
    private static volatile MLuaTaskSchedulerView scheduler;

    private MLuaKeybindController() {
    }

    public static void bindScheduler(MLuaTaskSchedulerView taskScheduler) {
        scheduler = taskScheduler;
    }

    /**
     * Idempotent per scoped name. A second call with the same owner and name returns the first
     * Entry and ignores the new displayName, category and defaultKey. For example, two
     * register("m", "open", ...) calls create and install a single class_304.
     */
    public static synchronized Entry register(
            String ownerModId,
            String name,
            String displayName,
            String category,
            LuaValue defaultKey
    ) {
        String scopedName = ownerModId + ":" + name;
        Entry entry = ENTRIES.get(scopedName);
        if (entry == null) {
            // The entry goes into the map before install. If install throws, the entry stays
            // registered, and a later register call returns it without trying to install again.
            entry = new Entry(scopedName, createKeyMapping(displayName, category, defaultKey));
            ENTRIES.put(scopedName, entry);
            // Install does nothing when the options object cannot be read. The binding then still
            // works through isDown and tick, because both use the class_304 directly, but it is
            // not in the options array.
            install(entry.keyMapping);
        }
        return entry;
    }

    /**
     * Returns false for an unregistered name instead of throwing, unlike signal and setKey.
     */
    public static synchronized boolean isDown(String ownerModId, String name) {
        Entry entry = ENTRIES.get(ownerModId + ":" + name);
        return entry != null && isDown(entry.keyMapping);
    }

    /**
     * Each call returns the same MLuaSignal for the entry and binds it again with whatever
     * scheduler is current. An unknown name throws IllegalArgumentException.
     */
    public static synchronized MLuaSignal signal(String ownerModId, String name) {
        MLuaSignal signal = entry(ownerModId, name).signal;
        signal.bind(null, scheduler);
        return signal;
    }

    /**
     * The steps run in order: parse the value, write it to the class_304, persist the now-current
     * key, then rebuild the game's lookup. A value that cannot be parsed becomes
     * class_3675.field_16237 rather than an error. Only bindings registered through register can
     * be changed here.
     */
    public static synchronized void setKey(String ownerModId, String name, LuaValue keyValue) {
        Entry entry = entry(ownerModId, name);
        class_3675.class_306 key = parseKey(keyValue);
        setKey(entry.keyMapping, key);
        persist(entry.keyMapping);
        refreshMappings();
    }

    /**
     * Looks first for a scoped script binding, then for a game binding whose name() equals the
     * bare name. Returns "" when neither exists, and otherwise the bound key's toString.
     */
    public static synchronized String keyName(String ownerModId, String name) {
        class_304 keyMapping = resolveKeyMapping(ownerModId, name);
        return keyMapping != null ? key(keyMapping).toString() : "";
    }

    /**
     * Matches on the "owner:" prefix, colon included, so owner "m" picks up "m:jump" but not
     * "mx:jump". The prefix is stripped from each key, so "m:jump" is listed as "jump".
     */
    public static synchronized Map<String, String> allKeys(String ownerModId) {
        Map<String, String> result = new LinkedHashMap<>();
        ENTRIES.forEach((scopedName, entry) -> {
            if (scopedName.startsWith(ownerModId + ":")) {
                result.put(scopedName.substring(ownerModId.length() + 1), key(entry.keyMapping).toString());
            }
        });
        return result;
    }

    public static synchronized boolean hasLocalKeybind(String ownerModId, String name) {
        return ENTRIES.containsKey(ownerModId + ":" + name);
    }

    /**
     * Linear scan of the options array, comparing each mapping's name() with id. The first match
     * wins, and null is returned when the options object or a match is missing.
     */
    public static synchronized class_304 minecraftKeybind(String id) {
        class_310 minecraft = MLuaMinecraftClient.instance();
        class_315 options = options(minecraft);
        if (options == null) {
            return null;
        }
        for (class_304 keyMapping : keyMappings(minecraft)) {
            if (name(keyMapping).equals(id)) {
                return keyMapping;
            }
        }
        return null;
    }

    /**
     * Arrays.asList wraps the live options array without copying it. The list is fixed-size, and
     * install later replaces the array, so a list taken earlier does not show bindings registered
     * after it.
     */
    public static synchronized List<class_304> minecraftKeybinds() {
        class_310 minecraft = MLuaMinecraftClient.instance();
        class_315 options = options(minecraft);
        if (options == null) {
            return List.of();
        }
        return Arrays.asList(keyMappings(minecraft));
    }

    /**
     * The inner loop drains every queued click. Three presses since the last call give three fire
     * calls, each with no arguments. Handlers run while the class lock is held, and because Java
     * monitors are reentrant they can call back into this class on the same thread.
     */
    public static synchronized void tick() {
        for (Entry entry : ENTRIES.values()) {
            while (consumeClick(entry.keyMapping)) {
                entry.signal.fire(LuaValue.NONE);
            }
        }
    }

    /**
     * Used where a missing entry is an error. The message names only the bare name, not the owner.
     */
    private static Entry entry(String ownerModId, String name) {
        Entry entry = ENTRIES.get(ownerModId + ":" + name);
        if (entry == null) {
            throw new IllegalArgumentException("[MLua] Unknown keybind: " + name);
        }
        return entry;
    }

    /**
     * Script bindings take precedence over a game binding with the same bare name.
     */
    private static class_304 resolveKeyMapping(String ownerModId, String name) {
        Entry entry = ENTRIES.get(ownerModId + ":" + name);
        return entry != null ? entry.keyMapping : minecraftKeybind(name);
    }

    /**
     * The parsed key is split into type and code for the class_304 constructor. If either
     * reflective read fails, the constructor gets type class_307.field_1668 or code -1.
     */
    private static class_304 createKeyMapping(String displayName, String category, LuaValue defaultKey) {
        class_3675.class_306 key = parseKey(defaultKey);
        return new class_304(displayName, keyType(key), keyValue(key), category);
    }

    /**
     * Precedence: nil becomes field_16237; a table is resolved by its Value field, or else by its
     * Name as a string; a string goes to the catalog and name lookup; a non-negative number
     * becomes a key code of type field_1668. Example: {Value = 65} recurses on 65 and yields
     * createKey(field_1668, 65). A table with neither field falls through every branch to
     * field_16237.
     */
    private static class_3675.class_306 parseKey(LuaValue value) {
        if (value == null || value.isnil()) {
            return class_3675.field_16237;
        }
        if (value.istable()) {
            LuaValue raw = value.checktable().get("Value");
            if (!raw.isnil()) {
                return parseKey(raw);
            }
            LuaValue name = value.checktable().get("Name");
            if (!name.isnil()) {
                return parseKey(name.tojstring());
            }
        }
        // Compares type() with TSTRING instead of calling isstring(). In LuaJ, isstring() is also
        // true for numbers, which would send numeric codes to the name lookup.
        if (value.type() == LuaValue.TSTRING) {
            return parseKey(value.tojstring());
        }
        if (value.isnumber()) {
            // toint truncates, so 65.9 becomes code 65. Negative codes fall back to field_16237
            // without calling createKey.
            int keyCode = value.toint();
            return keyCode >= 0 ? createKey(class_3675.class_307.field_1668, keyCode) : class_3675.field_16237;
        }
        return class_3675.field_16237;
    }

    /**
     * Catalog names are tried before INPUT_GET_KEY. If the catalog's Value is itself a string, the
     * LuaValue overload sends it through this method again.
     */
    private static class_3675.class_306 parseKey(String value) {
        if (value == null || value.isBlank()) {
            return class_3675.field_16237;
        }
        // Blank strings returned early above, so the catalog never sees an empty or
        // whitespace-only query.
        LuaValue keyTable = keyCatalogLookup(value);
        if (!keyTable.isnil()) {
            return parseKey(keyTable);
        }
        // Any exception from the reflective call, including a failed cast, is swallowed and leads
        // to the field_16237 return below.
        if (INPUT_GET_KEY != null) {
            try {
                return (class_3675.class_306) INPUT_GET_KEY.invoke(null, value);
            } catch (Exception ignored) {
            }
        }
        return class_3675.field_16237;
    }

    /**
     * Catalog entries are expected to be tables. Their Value field is returned, and NIL is
     * returned when the query is not in the catalog. A descriptor without Value also yields nil,
     * which lets parseKey move on to INPUT_GET_KEY.
     */
    private static LuaValue keyCatalogLookup(String query) {
        LuaValue table = MLuaKeyCatalog.keysTable();
        LuaValue descriptor = table.get(query);
        return descriptor.isnil() ? LuaValue.NIL : descriptor.get("Value");
    }

    /**
     * The handle is an instance method of class_307, so the key type is the receiver and the code
     * is the only argument.
     */
    private static class_3675.class_306 createKey(class_3675.class_307 type, int value) {
        if (TYPE_GET_OR_CREATE != null) {
            try {
                return (class_3675.class_306) TYPE_GET_OR_CREATE.invoke(type, value);
            } catch (Exception ignored) {
            }
        }
        return class_3675.field_16237;
    }

    /**
     * Uses getMethod, which sees only public methods, checks the return type, and calls
     * setAccessible before caching. Every finder in this class follows this pattern.
     */
    private static Method findTypeGetOrCreate() {
        for (String name : List.of("getOrCreate", "getOrCreate")) {
            try {
                Method method = class_3675.class_307.class.getMethod(name, int.class);
                if (method.getReturnType() == class_3675.class_306.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Fallback pass: the first public method, inherited ones included, that takes an int and
        // returns class_306. Class.getMethods returns methods in no set order, so which method is
        // taken when several match is not fixed.
        for (Method method : class_3675.class_307.class.getMethods()) {
            if (method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == int.class
                    && method.getReturnType() == class_3675.class_306.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Must find a static method, because parseKey invokes it with a null receiver.
     */
    private static Method findInputGetKey() {
        for (String name : List.of("getKey", "getKey")) {
            try {
                Method method = class_3675.class.getMethod(name, String.class);
                if (method.getReturnType() == class_3675.class_306.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        // The static check matters here. Without it an instance method with the same signature
        // could be chosen, and calling it with a null receiver would throw on every use.
        for (Method method : class_3675.class.getMethods()) {
            if (java.lang.reflect.Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == String.class
                    && method.getReturnType() == class_3675.class_306.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Falls back to class_307.field_1668, the same type parseKey gives to numeric codes.
     */
    private static class_3675.class_307 keyType(class_3675.class_306 key) {
        if (KEY_GET_TYPE != null) {
            try {
                return (class_3675.class_307) KEY_GET_TYPE.invoke(key);
            } catch (Exception ignored) {
            }
        }
        return class_3675.class_307.field_1668;
    }

    /**
     * Casting to Number accepts the boxed Integer that Method.invoke returns for an int method.
     * Failure yields -1.
     */
    private static int keyValue(class_3675.class_306 key) {
        if (KEY_GET_VALUE != null) {
            try {
                return ((Number) KEY_GET_VALUE.invoke(key)).intValue();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    public static class_3675.class_306 key(class_304 keyMapping) {
        // The bound key is read from its field first, because the game may have no getter for it
        // and the getter fallback may find the default key instead.
        if (KEY_BOUND_KEY != null) {
            try {
                return (class_3675.class_306) KEY_BOUND_KEY.get(keyMapping);
            } catch (Exception ignored) {
            }
        }
        if (KEY_GET_KEY != null) {
            try {
                return (class_3675.class_306) KEY_GET_KEY.invoke(keyMapping);
            } catch (Exception ignored) {
            }
        }
        return class_3675.field_16237;
    }

    /**
     * Throws instead of returning quietly, so a caller such as setKey by name never persists a
     * change that was not applied.
     */
    public static void setKey(class_304 keyMapping, class_3675.class_306 key) {
        if (KEY_SET_KEY != null) {
            try {
                KEY_SET_KEY.invoke(keyMapping, key);
                return;
            } catch (Exception ignored) {
            }
        }
        throw new IllegalStateException("[MLua] Failed to set key binding.");
    }

    /**
     * A missing handle or a failed call reads as not pressed.
     */
    public static boolean isDown(class_304 keyMapping) {
        if (KEY_IS_DOWN != null) {
            try {
                return (Boolean) KEY_IS_DOWN.invoke(keyMapping);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Returning false on failure also ends tick's while loop for that entry.
     */
    public static boolean consumeClick(class_304 keyMapping) {
        if (KEY_CONSUME_CLICK != null) {
            try {
                return (Boolean) KEY_CONSUME_CLICK.invoke(keyMapping);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Returns "" on failure. minecraftKeybind relies on this method to match ids.
     */
    public static String name(class_304 keyMapping) {
        if (KEY_GET_NAME != null) {
            try {
                return (String) KEY_GET_NAME.invoke(keyMapping);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Returns "" when the handle is missing or the call fails.
     */
    public static String category(class_304 keyMapping) {
        if (KEY_GET_CATEGORY != null) {
            try {
                return (String) KEY_GET_CATEGORY.invoke(keyMapping);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * The same lookup MCKeyMappingImpl uses: the literal name "key", or else the non-final instance
     * field of the key type. Any failure, its class's initializer included, leaves this null.
     */
    private static Field findKeyBoundKey() {
        try {
            Field field = MCKeyMappingImpl.findKeyField();
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The named candidates come first. The fallback pass takes the first public no-argument method
     * that returns class_306.
     */
    private static Method findKeyGetKey() {
        for (String name : List.of("getKey", "getDefaultKey")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (method.getReturnType() == class_3675.class_306.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == class_3675.class_306.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Requires a void return and a single class_306 parameter, so a getter or another setter with
     * a different signature is not picked up.
     */
    private static Method findKeySetKey() {
        for (String name : List.of("setKey", "method_1422")) {
            try {
                Method method = class_304.class.getMethod(name, class_3675.class_306.class);
                if (method.getReturnType() == void.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == class_3675.class_306.class
                    && method.getReturnType() == void.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * The fallback accepts the first public no-argument method that returns boolean.
     */
    private static Method findKeyIsDown() {
        for (String name : List.of("isDown", "method_1434")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (method.getReturnType() == boolean.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == boolean.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Three names are tried before the same boolean-returning fallback pass that findKeyIsDown
     * uses.
     */
    private static Method findKeyConsumeClick() {
        for (String name : List.of("consumeClick", "click", "method_1436")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (method.getReturnType() == boolean.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == boolean.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Checks the String return type both for the named candidates and for the fallback.
     */
    private static Method findKeyGetName() {
        for (String name : List.of("getName", "saveString")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (method.getReturnType() == String.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == String.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Uses the same String-returning, no-argument filter as findKeyGetName.
     */
    private static Method findKeyGetCategory() {
        for (String name : List.of("getCategory", "release")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (method.getReturnType() == String.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == String.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * The handle is invoked on a class_306 and must return a class_307.
     */
    private static Method findKeyGetType() {
        for (String name : List.of("getType", "getType")) {
            try {
                Method method = class_3675.class_306.class.getMethod(name);
                if (method.getReturnType() == class_3675.class_307.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_3675.class_306.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == class_3675.class_307.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Requires a primitive int return, and keyValue unboxes the result.
     */
    private static Method findKeyGetValue() {
        for (String name : List.of("getValue", "getValue")) {
            try {
                Method method = class_3675.class_306.class.getMethod(name);
                if (method.getReturnType() == int.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_3675.class_306.class.getMethods()) {
            if (method.getParameterCount() == 0 && method.getReturnType() == int.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * Copies the current array into one that is one slot longer and puts the new mapping last. For
     * example, 40 existing mappings give a 41-slot array with the new mapping at index 40. It then
     * writes the array back and rebuilds the lookup. When the options object cannot be read, it
     * returns without installing.
     */
    private static void install(class_304 keyMapping) {
        class_310 minecraft = MLuaMinecraftClient.instance();
        if (options(minecraft) == null) {
            return;
        }
        class_304[] current = keyMappings(minecraft);
        class_304[] next = Arrays.copyOf(current, current.length + 1);
        next[current.length] = keyMapping;
        setKeyMappings(minecraft, next);
        resetMappings();
    }

    /**
     * Does nothing while the options object cannot be read. Otherwise it rebuilds the lookup, and
     * that rebuild throws if it fails.
     */
    private static void refreshMappings() {
        class_310 minecraft = MLuaMinecraftClient.instance();
        if (options(minecraft) != null) {
            resetMappings();
        }
    }

    /**
     * Runs after setKey, so key(keyMapping) returns the new key. It passes the mapping and that
     * key to the options object's method_1641, then calls method_1640. It does nothing while
     * options are missing.
     */
    private static void persist(class_304 keyMapping) {
        class_310 minecraft = MLuaMinecraftClient.instance();
        class_315 options = options(minecraft);
        if (options != null) {
            options.method_1641(keyMapping, key(keyMapping));
            options.method_1640();
        }
    }

    /**
     * Returns the options object's own array, not a copy, so install copies it before adding to
     * it. An empty array stands for missing options or a failed read.
     */
    private static class_304[] keyMappings(class_310 minecraft) {
        class_315 options = options(minecraft);
        if (options == null) {
            return new class_304[0];
        }
        if (OPTIONS_KEY_MAPPINGS != null) {
            try {
                return (class_304[]) OPTIONS_KEY_MAPPINGS.get(options);
            } catch (Exception ignored) {
            }
        }
        return new class_304[0];
    }

    /**
     * Throws on every failure path so install cannot leave a registration that silently never
     * reached the options array.
     */
    private static void setKeyMappings(class_310 minecraft, class_304[] keyMappings) {
        class_315 options = options(minecraft);
        if (options == null) {
            throw new IllegalStateException("[MLua] Failed to resolve Minecraft options.");
        }
        if (OPTIONS_KEY_MAPPINGS != null) {
            try {
                OPTIONS_KEY_MAPPINGS.set(options, keyMappings);
                return;
            } catch (Exception ignored) {
            }
        }
        throw new IllegalStateException("[MLua] Failed to update Minecraft key mappings.");
    }

    /**
     * getDeclaredField looks only at class_315 itself, not its superclasses. The fallback takes
     * the first declared field of type class_304[].
     */
    private static Field findOptionsKeyMappingsField() {
        Class<?> optionsClass = class_315.class;
        for (String name : List.of("keyMappings", "keyMappings")) {
            try {
                Field field = optionsClass.getDeclaredField(name);
                if (field.getType() == class_304[].class) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        for (Field field : optionsClass.getDeclaredFields()) {
            if (field.getType() == class_304[].class) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Field.get throws NullPointerException for a null client instance. That exception is caught
     * here and returned as null, and every caller treats null as "options not available yet".
     */
    private static class_315 options(class_310 minecraft) {
        if (MINECRAFT_OPTIONS != null) {
            try {
                return (class_315) MINECRAFT_OPTIONS.get(minecraft);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Matches on the class_315 field type, searching only fields declared on class_310.
     */
    private static Field findMinecraftOptionsField() {
        Class<?> minecraftClass = class_310.class;
        for (String name : List.of("options", "options")) {
            try {
                Field field = minecraftClass.getDeclaredField(name);
                if (field.getType() == class_315.class) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        for (Field field : minecraftClass.getDeclaredFields()) {
            if (field.getType() == class_315.class) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * A static, no-argument call. A missing handle or a failed call throws, which makes install
     * and refreshMappings throw too.
     */
    private static void resetMappings() {
        if (KEY_RESET_MAPPING != null) {
            try {
                KEY_RESET_MAPPING.invoke(null);
                return;
            } catch (Exception ignored) {
            }
        }
        throw new IllegalStateException("[MLua] Failed to reset key mappings.");
    }

    /**
     * Both passes require static, no-argument and void, because resetMappings invokes the handle
     * with a null receiver and no arguments.
     */
    private static Method findKeyResetMapping() {
        for (String name : List.of("resetMapping", "method_1426")) {
            try {
                Method method = class_304.class.getMethod(name);
                if (java.lang.reflect.Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 0
                        && method.getReturnType() == void.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : class_304.class.getMethods()) {
            if (java.lang.reflect.Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 0
                    && method.getReturnType() == void.class) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * The id is the scoped "ownerModId:name" string. The signal is created once per entry and
     * returned by every signal call for it.
     */
    public record Entry(String id, class_304 keyMapping, MLuaSignal signal) {
        /**
         * The two-argument constructor creates a fresh signal for each newly registered binding.
         */
        Entry(String id, class_304 keyMapping) {
            this(id, keyMapping, new MLuaSignal());
        }
    }
}
