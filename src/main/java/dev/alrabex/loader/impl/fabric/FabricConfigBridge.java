/*
 * Keeps config options in memory in a map keyed by path, where each entry pairs its default with a
 * supplier of the current value. define adds an entry and returns a handle that looks the path up
 * again on every read, while setValue and loadDefaults swap in new entries. Loading and saving are
 * delegated: build runs the load handler and save runs the save handler, and each does nothing
 * until its handler is set.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.ConfigBridge;
import dev.alrabex.loaderapi.ConfigValue;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FabricConfigBridge implements ConfigBridge {
    public record ConfigEntry<T>(T defaultValue, ConfigValue<T> value) {}

    /**
     * Insertion order follows the define calls, so anything iterating getEntries sees options in
     * the order they were defined.
     */
    public final Map<String, ConfigEntry<?>> entries = new LinkedHashMap<>();
    public Runnable saveHandler;
    public Runnable loadHandler;

    @Override
    public ConfigValue<?> define(String path, Object defaultValue, String comment) {
        // The returned handle reads the current map entry on each call, so values stored later by
        // setValue or loadDefaults reach handles already returned.
        ConfigValue<Object> value = () -> defaultValue;
        // Defining a path again replaces its entry in the same map position and resets its value
        // to the new default.
        entries.put(path, new ConfigEntry<>(defaultValue, value));
        return () -> getValue(path);
    }

    @Override
    public void build() {
        if (loadHandler != null) {
            loadHandler.run();
        }
    }

    @Override
    public void save() {
        if (saveHandler != null) {
            saveHandler.run();
        }
    }

    public <T> void setValue(String path, T value) {
        ConfigEntry<?> entry = entries.get(path);
        // Paths that were never defined are ignored, and the new value is not checked against the
        // type of the default.
        if (entry != null) {
            ConfigValue<Object> newValue = () -> value;
            entries.put(path, new ConfigEntry<Object>(entry.defaultValue(), newValue));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String path) {
        ConfigEntry<?> entry = entries.get(path);
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException only
        // where the caller uses the result; an unknown path gives null.
        return entry != null ? ((ConfigValue<T>) entry.value()).get() : null;
    }

    public Map<String, ConfigEntry<?>> getEntries() {
        // Returns the live map itself, so changes made through it affect the bridge.
        return entries;
    }

    public void setSaveHandler(Runnable handler) {
        this.saveHandler = handler;
    }

    public void setLoadHandler(Runnable handler) {
        this.loadHandler = handler;
    }

    public void loadDefaults() {
        for (var entry : entries.entrySet()) {
            @SuppressWarnings("unchecked")
            ConfigEntry<Object> ce = (ConfigEntry<Object>) entry.getValue();
            ConfigValue<Object> value = () -> ce.defaultValue();
            // Replacing the value of an existing key is not a structural change to a
            // LinkedHashMap, so doing it inside the entrySet loop does not throw.
            entries.put(entry.getKey(), new ConfigEntry<>(ce.defaultValue(), value));
        }
    }
}
