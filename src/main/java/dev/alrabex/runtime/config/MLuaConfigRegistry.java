/*
 * Collects config values that Lua code declares for an owner mod and a scope (client, common or
 * server), then turns them into installed sets backed by a JSON file, and serves typed reads and
 * writes on them. register hands each Lua section to PendingConfigSet.registerSection, and
 * defineEntries flattens it into dot-joined paths, each holding a ConfigValue. install moves each
 * non-empty pending set into installedRegistry and byAttachedContainer, then loads or creates the
 * owner's file. After that, getValue, setValue and save work on the installed sets, and register
 * is refused. Every scope of one owner reads and writes the same mlua.json, merging rather than
 * overwriting each other's keys.
 */
package dev.alrabex.runtime.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.alrabex.common.enums.Side;
import dev.alrabex.loaderapi.LoaderApi;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.fml.config.ModConfig;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaConfigRegistry {
    /**
     * Single shared registry; the public instance methods that touch the maps synchronize on it.
     */
    private static final MLuaConfigRegistry INSTANCE = new MLuaConfigRegistry();
    /**
     * Pretty-printing Gson used both to write the files and to turn stored Java values into JSON
     * nodes in setJsonValue.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Owner mod id to normalized scope to the set still being built; emptied by install.
     */
    private final Map<String, Map<String, PendingConfigSet>> pending = new LinkedHashMap<>();
    /**
     * Owner mod id to scope to installed set; installedSet and requiredSet look up through this
     * map.
     */
    private final Map<String, Map<String, InstalledConfigSet>> installedRegistry = new LinkedHashMap<>();
    /**
     * Attached mod id to installed sets; holds the same InstalledConfigSet objects as
     * installedRegistry, so a setValue is visible through both.
     */
    private final Map<String, List<InstalledConfigSet>> byAttachedContainer = new LinkedHashMap<>();
    /**
     * Once true it is never reset: register then throws and install returns at once.
     */
    private boolean installed;

    public static MLuaConfigRegistry get() {
        return INSTANCE;
    }

    /**
     * Checks run in order: installed state, blank section name, then scope, which scopeFromString
     * checks case-insensitively and rejects with a LuaError unless it is client, common or server.
     */
    public synchronized void register(String ownerModId, String scope, String sectionName, LuaTable values) {
        if (installed) {
            throw new IllegalStateException("[MLua] Cannot register config '" + sectionName + "': configs are already installed.");
        }
        if (sectionName == null || sectionName.isBlank()) {
            throw new LuaError("[MLua] Config section name must not be blank.");
        }
        Map<String, PendingConfigSet> byScope = pending.computeIfAbsent(ownerModId, ignored -> new LinkedHashMap<>());
        // Sections for the same owner and scope build up in one pending set; a repeated section
        // name is rejected in registerSection.
        PendingConfigSet set = byScope.computeIfAbsent(scopeFromString(scope), ignored -> new PendingConfigSet(ownerModId, scopeFromString(scope)));
        set.registerSection(sectionName, values);
    }

    /**
     * Maps the Forge config type to the lowercase scope name and goes through the string overload.
     */
    public synchronized void register(String ownerModId, ModConfig.Type type, String sectionName, LuaTable values) {
        register(ownerModId, scopeName(type), sectionName, values);
    }

    /**
     * Sets are installed in registration order, since both map levels are LinkedHashMaps; sets
     * without values are skipped by installSet.
     */
    public synchronized void install() {
        if (installed) {
            return;
        }
        pending.values().forEach(byScope -> byScope.values().forEach(this::installSet));
        pending.clear();
        installed = true;
    }

    /**
     * Before install the registry is empty, so this returns false; an unknown scope string throws
     * rather than returning false.
     */
    public synchronized boolean hasConfig(String ownerModId, String scope) {
        InstalledConfigSet set = installedSet(ownerModId, scopeFromString(scope));
        return set != null && !set.values().isEmpty();
    }

    public synchronized boolean hasConfig(String ownerModId, ModConfig.Type type) {
        return hasConfig(ownerModId, scopeName(type));
    }

    /**
     * The path must be a full leaf path such as "section.key"; group paths like "section" are not
     * keys and give false.
     */
    public synchronized boolean hasValue(String ownerModId, String scope, String path) {
        InstalledConfigSet set = installedSet(ownerModId, scopeFromString(scope));
        return set != null && set.values().containsKey(path);
    }

    public synchronized boolean hasValue(String ownerModId, ModConfig.Type type, String path) {
        return hasValue(ownerModId, scopeName(type), path);
    }

    /**
     * Returns the current value as Boolean, Integer, Long, Double or String, as set by the
     * declared type; it throws if the owner has no set in that scope or the path is unknown.
     */
    public synchronized Object getValue(String ownerModId, String scope, String path) {
        InstalledConfigSet set = requiredSet(ownerModId, scopeFromString(scope));
        ConfigValue value = set.values().get(path);
        if (value == null) {
            throw new LuaError("[MLua] Unknown " + scope + " config value '" + path + "' for mod '" + ownerModId + "'.");
        }
        return value.get();
    }

    public synchronized Object getValue(String ownerModId, ModConfig.Type type, String path) {
        return getValue(ownerModId, scopeName(type), path);
    }

    /**
     * Converts by the default's Java type, then clamps. Example: int default with max 10 given
     * 12.7 becomes intValue 12, then clamp lowers it to 10. The file is not written here; save
     * does that.
     */
    public synchronized void setValue(String ownerModId, String scope, String path, Object value) {
        InstalledConfigSet set = requiredSet(ownerModId, scopeFromString(scope));
        ConfigValue configValue = set.values().get(path);
        if (configValue == null) {
            throw new LuaError("[MLua] Unknown " + scope + " config value '" + path + "' for mod '" + ownerModId + "'.");
        }
        configValue.set(coerceValue(path, configValue.defaultValue(), value));
    }

    public synchronized void setValue(String ownerModId, ModConfig.Type type, String path, Object value) {
        setValue(ownerModId, scopeName(type), path, value);
    }

    /**
     * Does nothing when no set is installed for the owner and scope; otherwise writes the current
     * values into the owner's shared file.
     */
    public synchronized void save(String ownerModId, String scope) {
        InstalledConfigSet set = installedSet(ownerModId, scopeFromString(scope));
        if (set != null) {
            writeJson(set);
        }
    }

    public synchronized void save(String ownerModId, ModConfig.Type type) {
        save(ownerModId, scopeName(type));
    }

    public synchronized List<InstalledConfigSet> attachedTo(String attachedModId) {
        // The returned list is a copy, but its sets and their value maps are the live ones.
        return List.copyOf(byAttachedContainer.getOrDefault(attachedModId, List.of()));
    }

    /**
     * Produces human-readable lines: sets sorted by owner then scope, each followed by its values
     * sorted by path and a blank line, for example "  general.speed = 5".
     */
    public synchronized List<String> describeForContainer(String attachedModId) {
        List<String> lines = new ArrayList<>();
        List<InstalledConfigSet> sets = attachedTo(attachedModId);
        if (sets.isEmpty()) {
            lines.add("No MLua configs attached.");
            return lines;
        }
        sets.stream()
                .sorted(Comparator.comparing(InstalledConfigSet::ownerModId).thenComparing(InstalledConfigSet::scope))
                .forEach(set -> {
                    lines.add("Owner: " + set.ownerModId() + "  Scope: " + set.scope());
                    lines.add("File: " + set.filePath());
                    lines.add("Loaded: " + set.loaded());
                    set.values().entrySet().stream()
                            .sorted(Map.Entry.comparingByKey())
                            .forEach(entry -> lines.add("  " + entry.getKey() + " = " + entry.getValue().get()));
                    lines.add("");
                });
        return lines;
    }

    /**
     * Sets without values create neither a registry entry nor a file.
     */
    private void installSet(PendingConfigSet pendingSet) {
        if (pendingSet.values().isEmpty()) {
            return;
        }
        String ownerModId = pendingSet.ownerModId();
        String scope = pendingSet.scope();
        String attachedModId = resolveAttachedModId(ownerModId);
        // The map is copied but the ConfigValue objects are shared with the pending set; loaded is
        // always passed as true here.
        InstalledConfigSet installedSet = new InstalledConfigSet(
                ownerModId,
                attachedModId,
                scope,
                new LinkedHashMap<>(pendingSet.values()),
                configFile(ownerModId),
                true
        );
        // The set is registered before its file is read, so it stays in both maps even if
        // loadOrCreateJson throws.
        installedRegistry.computeIfAbsent(ownerModId, ignored -> new LinkedHashMap<>()).put(scope, installedSet);
        byAttachedContainer.computeIfAbsent(attachedModId, ignored -> new ArrayList<>()).add(installedSet);
        loadOrCreateJson(installedSet);
    }

    /**
     * Builds a tree of defaults first and overlays the file on it, so keys missing from the file
     * keep their defaults. Only declared paths are read back, and the final rewrite writes the
     * declared values over the file's content.
     */
    private void loadOrCreateJson(InstalledConfigSet set) {
        Path filePath = set.filePath();
        try {
            // filePath is always configDir/owner/mlua.json, so its parent is never null.
            Files.createDirectories(filePath.getParent());
            JsonObject data = new JsonObject();
            for (Map.Entry<String, ConfigValue> entry : set.values().entrySet()) {
                setJsonValue(data, entry.getKey(), entry.getValue().defaultValue());
            }
            if (Files.exists(filePath)) {
                try (Reader reader = Files.newBufferedReader(filePath)) {
                    // A root that is not a JSON object makes getAsJsonObject throw an
                    // IllegalStateException, which the catch below treats like a parse error.
                    JsonObject existing = JsonParser.parseReader(reader).getAsJsonObject();
                    mergeInto(data, existing);
                } catch (RuntimeException | IOException ignored) {
                    // Ignore malformed data and rewrite the file with defaults.
                }
            }
            for (Map.Entry<String, ConfigValue> entry : set.values().entrySet()) {
                // Missing keys and non-primitive nodes come back as null, so the value keeps its
                // default.
                Object loaded = resolveJsonValue(data, entry.getKey());
                if (loaded != null) {
                    // A value of the wrong kind gives null and is skipped. Example: an int path
                    // holding "abc" keeps its default, while 3.7 becomes 3 and is then clamped by
                    // set.
                    Object converted = coerceJsonValue(loaded, entry.getValue().typeName());
                    if (converted != null) {
                        entry.getValue().set(converted);
                    }
                }
            }
            // Rewrites the file so every declared path appears, including those that were missing
            // or rejected.
            writeJson(set);
        } catch (IOException e) {
            throw new RuntimeException("[MLua] Failed to write config for '" + set.ownerModId() + "'", e);
        }
    }

    private void writeJson(InstalledConfigSet set) {
        Path filePath = set.filePath();
        try {
            // Creates the directory again so a direct save still works. This writes current
            // values, not defaults, over the file's content, so the other scopes sharing the
            // owner's file keep their values.
            Files.createDirectories(filePath.getParent());
            JsonObject data = new JsonObject();
            // Keys this set does not declare, such as other scopes' sections or unknown keys, are
            // read in here and written back unchanged.
            if (Files.exists(filePath)) {
                try (Reader reader = Files.newBufferedReader(filePath)) {
                    // Only runtime parse errors are swallowed; an IOException while reading
                    // reaches the outer catch and is rethrown.
                    data = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // A malformed file is replaced.
                }
            }
            for (Map.Entry<String, ConfigValue> entry : set.values().entrySet()) {
                // Overwrites each declared leaf with its current value, creating the parent
                // objects it needs.
                setJsonValue(data, entry.getKey(), entry.getValue().get());
            }
            // newBufferedWriter truncates the file before the merged tree is written.
            try (Writer writer = Files.newBufferedWriter(filePath)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            throw new RuntimeException("[MLua] Failed to write config for '" + set.ownerModId() + "'", e);
        }
    }

    /**
     * The scope must already be normalized; returns null when either the owner or the scope is
     * absent.
     */
    private InstalledConfigSet installedSet(String ownerModId, String scope) {
        Map<String, InstalledConfigSet> byScope = installedRegistry.get(ownerModId);
        return byScope == null ? null : byScope.get(scope);
    }

    private InstalledConfigSet requiredSet(String ownerModId, String scope) {
        InstalledConfigSet set = installedSet(ownerModId, scope);
        if (set == null) {
            throw new LuaError("[MLua] No " + scope + " config registered for mod '" + ownerModId + "'.");
        }
        return set;
    }

    /**
     * Attaches to the owner when it is a loaded mod; otherwise to "mlua" if that mod exists;
     * otherwise it falls back to the owner id anyway.
     */
    private String resolveAttachedModId(String ownerModId) {
        if (modExists(ownerModId)) {
            return ownerModId;
        }
        return modExists("mlua") ? "mlua" : ownerModId;
    }

    /**
     * Any Throwable from the loader platform, including one where no platform is set up, is read
     * as the mod being absent.
     */
    private boolean modExists(String modId) {
        try {
            return LoaderApi.platform().hasMod(modId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * One file per owner, shared by every scope, for example config/<owner>/mlua.json.
     */
    private Path configFile(String ownerModId) {
        return configDir().resolve(ownerModId).resolve("mlua.json");
    }

    /**
     * Falls back to a relative "config" directory when the platform call fails.
     */
    private Path configDir() {
        try {
            return LoaderApi.platform().configDir();
        } catch (Throwable ignored) {
            return Path.of("config");
        }
    }

    /**
     * Example: path "general.speed" with value 5 on an empty root yields {"general":{"speed":5}}.
     * An intermediate key holding a non-object is replaced by an empty object, dropping what it
     * held.
     */
    private void setJsonValue(JsonObject root, String path, Object value) {
        String[] parts = path.split("\\.");
        JsonObject parent = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!parent.has(parts[i]) || !parent.get(parts[i]).isJsonObject()) {
                parent.add(parts[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(parts[i]);
        }
        parent.add(parts[parts.length - 1], GSON.toJsonTree(value));
    }

    /**
     * Objects on both sides merge recursively; otherwise the overlay node wins. Example: base
     * {"a":{"x":1,"y":2}} with overlay {"a":{"x":5},"b":3} gives {"a":{"x":5,"y":2},"b":3}. The
     * deep copy stops base from sharing nodes with the parsed file.
     */
    private static void mergeInto(JsonObject base, JsonObject overlay) {
        for (String key : overlay.keySet()) {
            JsonElement overlayValue = overlay.get(key);
            if (overlayValue.isJsonObject() && base.has(key) && base.get(key).isJsonObject()) {
                mergeInto(base.getAsJsonObject(key), overlayValue.getAsJsonObject());
            } else {
                base.add(key, overlayValue.deepCopy());
            }
        }
    }

    /**
     * Walks the dot path and returns null if any step is not an object or the leaf is not a
     * primitive, which includes JSON null.
     */
    private static Object resolveJsonValue(JsonObject root, String path) {
        String[] parts = path.split("\\.");
        JsonObject current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!current.has(parts[i]) || !current.get(parts[i]).isJsonObject()) {
                return null;
            }
            current = current.getAsJsonObject(parts[i]);
        }
        JsonElement element = current.get(parts[parts.length - 1]);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Every JSON number is read as a double first. Example: 5.0 becomes Integer 5,
            // 3000000000 becomes Long, and 2.5 stays Double.
            double number = primitive.getAsDouble();
            if (number == Math.floor(number) && !Double.isInfinite(number)) {
                long longValue = (long) number;
                return longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE ? (int) longValue : longValue;
            }
            return number;
        }
        return primitive.isString() ? primitive.getAsString() : null;
    }

    /**
     * Turns a value read from the file into the declared type, or null to keep the current value.
     * Numbers convert freely across numeric types with Java narrowing, but booleans and strings
     * must match exactly, so 7 in the file is rejected for a string path.
     */
    private static Object coerceJsonValue(Object value, String typeName) {
        if (value == null) {
            return null;
        }
        try {
            return switch (typeName) {
                case "boolean" -> value instanceof Boolean ? value : null;
                case "int" -> value instanceof Number ? ((Number) value).intValue() : null;
                case "long" -> value instanceof Number ? ((Number) value).longValue() : null;
                case "double" -> value instanceof Number ? ((Number) value).doubleValue() : null;
                case "string" -> value instanceof String ? value : null;
                default -> null;
            };
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Chooses the conversion by the default's runtime class, not by typeName. Numbers narrow
     * through the Number methods, so 2.9 becomes 2 for an Integer default. Strings and numbers
     * never convert into each other, and a null value always ends in the LuaError.
     */
    private static Object coerceValue(String path, Object defaultValue, Object value) {
        if (defaultValue instanceof Boolean) {
            if (value instanceof Boolean bool) {
                return bool;
            }
        } else if (defaultValue instanceof Integer) {
            if (value instanceof Number number) {
                return number.intValue();
            }
        } else if (defaultValue instanceof Double) {
            if (value instanceof Number number) {
                return number.doubleValue();
            }
        } else if (defaultValue instanceof Long) {
            if (value instanceof Number number) {
                return number.longValue();
            }
        } else if (defaultValue instanceof String) {
            if (value instanceof String string) {
                return string;
            }
        }
        throw new LuaError("[MLua] Config '" + path + "' expects a " + valueTypeName(defaultValue) + ".");
    }

    /**
     * Used only for error text; a Double default falls through to the Number check and reads
     * "number".
     */
    private static String valueTypeName(Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return "boolean";
        }
        if (defaultValue instanceof Integer) {
            return "integer";
        }
        if (defaultValue instanceof Long) {
            return "long";
        }
        if (defaultValue instanceof Number) {
            return "number";
        }
        return defaultValue instanceof String ? "string" : "supported value";
    }

    /**
     * Walks the Lua table with next, starting from nil, until a nil key ends the walk. A nested
     * table without a default or value key is a group and is entered with a longer path. Anything
     * else becomes a leaf stored under the dot-joined path. Example: section "main" with {general
     * = {speed = 5}} stores "main.general.speed" as int 5.
     */
    private static void defineEntries(Map<String, ConfigValue> values, List<String> path, LuaTable table) {
        for (LuaValue key = LuaValue.NIL; ; ) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            LuaValue value = next.arg(2);
            // checkjstring raises a LuaError for key types it cannot turn into a string.
            String name = key.checkjstring();
            List<String> childPath = new ArrayList<>(path);
            childPath.add(name);
            if (value.istable() && !isValueDescriptor(value.checktable())) {
                defineEntries(values, childPath, value.checktable());
            } else {
                ConfigDescriptor descriptor = descriptorFor(value, childPath);
                // Plain scalars have no bounds; only descriptor tables can carry Min or Max, which
                // descriptorFor has already checked against the type.
                Double min = value.istable() ? readOptionalNumber(value.checktable(), "min", "Min") : null;
                Double max = value.istable() ? readOptionalNumber(value.checktable(), "max", "Max") : null;
                values.put(String.join(".", childPath), new ConfigValue(descriptor.typeName(), descriptor.defaultValue(), min, max));
            }
        }
    }

    /**
     * A table counts as a leaf descriptor if it has any of the four default or value keys, so a
     * group holding a key named "value" is read as a descriptor.
     */
    private static boolean isValueDescriptor(LuaTable table) {
        return !table.get("default").isnil()
                || !table.get("Default").isnil()
                || !table.get("value").isnil()
                || !table.get("Value").isnil();
    }

    /**
     * Scalars infer their type from themselves. Descriptors take the first of default, Default,
     * value, Value as the default, and use an explicit Type or else infer one from that default.
     */
    private static ConfigDescriptor descriptorFor(LuaValue value, List<String> path) {
        if (!value.istable() || !isValueDescriptor(value.checktable())) {
            String typeName = inferTypeName(value, path);
            return new ConfigDescriptor(path, typeName, convertDefault(value, path, typeName));
        }
        LuaTable table = value.checktable();
        LuaValue defaultValue = first(table, "default", "Default", "value", "Value");
        // Only nil counts as missing, so a default of false is accepted.
        if (defaultValue.isnil()) {
            throw new LuaError("[MLua] Config '" + String.join(".", path) + "' is missing a default value.");
        }
        String typeName = readTypeName(table, defaultValue, path);
        Object converted = convertDefault(defaultValue, path, typeName);
        Double min = readOptionalNumber(table, "min", "Min");
        Double max = readOptionalNumber(table, "max", "Max");
        validateRangeUsage(path, typeName, min, max);
        return new ConfigDescriptor(path, typeName, converted);
    }

    /**
     * Bounds are rejected on boolean and string values and allowed on int, long and double.
     */
    private static void validateRangeUsage(List<String> path, String typeName, Double min, Double max) {
        if ((min != null || max != null) && ("boolean".equals(typeName) || "string".equals(typeName))) {
            throw new LuaError("[MLua] Config '" + String.join(".", path) + "' only supports Min/Max on numeric types.");
        }
    }

    /**
     * Keys are tried in the order given, so a lowercase key wins when both spellings are present.
     */
    private static LuaValue first(LuaTable table, String... keys) {
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) {
                return value;
            }
        }
        return LuaValue.NIL;
    }

    private static Double readOptionalNumber(LuaTable table, String... keys) {
        LuaValue value = first(table, keys);
        // checkdouble raises a LuaError when a bound is not numeric.
        return value.isnil() ? null : value.checkdouble();
    }

    /**
     * The default must fit the chosen type, or a LuaError names the path. Example: Type "int" with
     * default 2.7 passes isnumber and is stored via toint.
     */
    private static Object convertDefault(LuaValue value, List<String> path, String typeName) {
        return switch (typeName) {
            case "boolean" -> {
                if (!value.isboolean()) {
                    throw new LuaError("[MLua] Config '" + String.join(".", path) + "' expects a boolean default.");
                }
                yield value.toboolean();
            }
            case "int" -> {
                if (!value.isnumber()) {
                    throw new LuaError("[MLua] Config '" + String.join(".", path) + "' expects a numeric default.");
                }
                yield value.toint();
            }
            case "long" -> {
                if (!value.isnumber()) {
                    throw new LuaError("[MLua] Config '" + String.join(".", path) + "' expects a numeric default.");
                }
                yield value.tolong();
            }
            case "double" -> {
                if (!value.isnumber()) {
                    throw new LuaError("[MLua] Config '" + String.join(".", path) + "' expects a numeric default.");
                }
                yield value.todouble();
            }
            case "string" -> {
                if (!value.isstring()) {
                    throw new LuaError("[MLua] Config '" + String.join(".", path) + "' expects a string default.");
                }
                yield value.tojstring();
            }
            default -> throw new LuaError("[MLua] Unsupported config type '" + typeName + "' for '" + String.join(".", path) + "'.");
        };
    }

    /**
     * An explicit Type, if given, is used even when the default would infer differently, for
     * example Type "long" with default 3.
     */
    private static String readTypeName(LuaTable table, LuaValue defaultValue, List<String> path) {
        LuaValue explicit = first(table, "type", "Type");
        return explicit.isnil() ? inferTypeName(defaultValue, path) : normalizeTypeName(explicit.checkjstring(), path);
    }

    /**
     * Uses the value's actual Lua type, so the string "5" infers as string, not number. Example: 3
     * infers int; 3.5 and 5e9 infer double. Inference never yields long, which needs an explicit
     * Type.
     */
    private static String inferTypeName(LuaValue value, List<String> path) {
        if (value.isboolean()) {
            return "boolean";
        }
        if (value.type() == LuaValue.TNUMBER) {
            double number = value.todouble();
            return Math.rint(number) == number && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? "int" : "double";
        }
        if (value.isstring()) {
            return "string";
        }
        throw new LuaError("[MLua] Config '" + String.join(".", path) + "' must use boolean, number, or string defaults.");
    }

    /**
     * Matching ignores case, so "Float", "double" and "NUMBER" all map to double; the error
     * message shows the raw spelling.
     */
    private static String normalizeTypeName(String raw, List<String> path) {
        String normalized = raw.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "bool", "boolean" -> "boolean";
            case "int", "integer" -> "int";
            case "long" -> "long";
            case "float", "double", "number" -> "double";
            case "string" -> "string";
            default -> throw new LuaError("[MLua] Config '" + String.join(".", path) + "' has unknown Type '" + raw + "'.");
        };
    }

    /**
     * Matching ignores case and returns the lowercase form, so "Client" becomes "client".
     */
    public static String scopeFromString(String scope) {
        String normalized = scope.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "client", "common", "server" -> normalized;
            default -> throw new LuaError("[MLua] Unknown config scope '" + scope + "'. Use client, common, or server.");
        };
    }

    public static ModConfig.Type typeFromScope(String scope) {
        return switch (scopeFromString(scope)) {
            case "client" -> ModConfig.Type.CLIENT;
            case "common" -> ModConfig.Type.COMMON;
            case "server" -> ModConfig.Type.SERVER;
            default -> throw new LuaError("[MLua] Unknown config scope '" + scope + "'.");
        };
    }

    public ModConfig.Type defaultScopeFor(Side side, String ownerModId, String path) {
        return typeFromScope(defaultScopeNameFor(side, ownerModId, path));
    }

    /**
     * Tries the caller's own side first (client side looks in client, server side in server), then
     * common, then client, then server. Example: on the server with the path only in client, this
     * returns "client". Other sides skip the first two checks. The lock is re-entrant, so the
     * synchronized hasValue calls inside are fine.
     */
    public String defaultScopeNameFor(Side side, String ownerModId, String path) {
        synchronized (this) {
            if (side == Side.CLIENT && hasValue(ownerModId, "client", path)) {
                return "client";
            }
            if (side == Side.SERVER && hasValue(ownerModId, "server", path)) {
                return "server";
            }
            if (hasValue(ownerModId, "common", path)) {
                return "common";
            }
            if (hasValue(ownerModId, "client", path)) {
                return "client";
            }
            if (hasValue(ownerModId, "server", path)) {
                return "server";
            }
            throw new LuaError("[MLua] Unknown config value '" + path + "' for mod '" + ownerModId + "'.");
        }
    }

    public static String scopeName(ModConfig.Type type) {
        return switch (type) {
            case CLIENT -> "client";
            case COMMON -> "common";
            case SERVER -> "server";
        };
    }

    private record ConfigDescriptor(List<String> path, String typeName, Object defaultValue) {
    }

    /**
     * Holds a mutable current value that starts at the default; the type name and bounds are fixed
     * at creation.
     */
    public static final class ConfigValue {
        private final String typeName;
        private final Object defaultValue;
        private final Double min;
        private final Double max;
        private Object value;

        ConfigValue(String typeName, Object defaultValue) {
            this(typeName, defaultValue, null, null);
        }

        ConfigValue(String typeName, Object defaultValue, Double min, Double max) {
            this.typeName = typeName;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public String typeName() {
            return typeName;
        }

        public Object defaultValue() {
            return defaultValue;
        }

        public Object get() {
            return value;
        }

        /**
         * Performs no type check, so callers must convert first, as coerceValue and
         * coerceJsonValue do.
         */
        public void set(Object value) {
            this.value = clamp(value);
        }

        /**
         * Non-numbers and in-range numbers come back as the same object. Min is checked before
         * max, and for int and long the bounds are rounded inward. Example: a long with min 1.5
         * given 0 becomes 2L, and a double with max 0.75 given 1 becomes 0.75.
         */
        private Object clamp(Object value) {
            if (!(value instanceof Number number)) {
                return value;
            }
            double d = number.doubleValue();
            boolean whole = "int".equals(typeName) || "long".equals(typeName);
            if (min != null && d < min) {
                d = whole ? Math.ceil(min) : min;
            } else if (max != null && d > max) {
                d = whole ? Math.floor(max) : max;
            } else {
                return value;
            }
            if ("int".equals(typeName)) {
                return (int) d;
            }
            if ("long".equals(typeName)) {
                return (long) d;
            }
            return d;
        }
    }

    /**
     * The values map and its ConfigValue objects are the live ones that setValue changes and
     * writeJson saves.
     */
    public record InstalledConfigSet(
            String ownerModId,
            String attachedModId,
            String scope,
            Map<String, ConfigValue> values,
            Path filePath,
            boolean loaded
    ) {
        /**
         * Converts the stored scope name back to the Forge config type.
         */
        public ModConfig.Type type() {
            return typeFromScope(scope);
        }
    }

    /**
     * Collects entries for one owner and scope until install copies them into an
     * InstalledConfigSet.
     */
    private static final class PendingConfigSet {
        private final String ownerModId;
        private final String scope;
        private final Map<String, ConfigValue> values = new LinkedHashMap<>();

        private PendingConfigSet(String ownerModId, String scope) {
            this.ownerModId = ownerModId;
            this.scope = scope;
        }

        private void registerSection(String sectionName, LuaTable section) {
            // Blocks a section name that equals or prefixes an existing path: with "general.speed"
            // present, registering "general" again throws, while "generalx" is allowed.
            if (values.keySet().stream().anyMatch(path -> path.equals(sectionName) || path.startsWith(sectionName + "."))) {
                throw new LuaError("[MLua] Duplicate config section '" + sectionName + "' for mod '" + ownerModId + "' (" + scope + ").");
            }
            defineEntries(values, List.of(sectionName), section);
        }

        public String ownerModId() {
            return ownerModId;
        }

        public String scope() {
            return scope;
        }

        public Map<String, ConfigValue> values() {
            return values;
        }
    }
}
