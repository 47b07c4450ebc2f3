package dev.alrabex.mc.impl.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.alrabex.core.MLuaLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One JSON file of config values, a flat object keyed by the entry path. Defaults come from
 * define; load and set replace values, save writes every value. File and parse errors are logged
 * and never thrown, so a broken file leaves the current values in place.
 */
public final class MLuaFabricConfigHandler {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    /**
     * Both keep definition order, so the written file lists entries in the order they were defined.
     */
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, JsonElement> values = new LinkedHashMap<>();

    public MLuaFabricConfigHandler(Path file) {
        this.file = file;
    }

    /**
     * Sets the entry's default and, unless a value is already held, its value.
     */
    public synchronized void define(String key, Object defaultValue) {
        defaults.put(key, defaultValue);
        values.putIfAbsent(key, GSON.toJsonTree(defaultValue));
    }

    /**
     * Reads the file; each key in it replaces the value held. A missing file is written with the
     * current values, so there is one to edit.
     */
    public synchronized void load() {
        if (!Files.isRegularFile(file)) {
            save();
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                MLuaLogger.LOGGER.warn("[MLua] Config file {} holds no JSON object; keeping current values", file);
                return;
            }
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        } catch (IOException | JsonParseException e) {
            MLuaLogger.LOGGER.warn("[MLua] Could not read config file {}: {}", file, e.toString());
        }
    }

    /**
     * Converts the held value to type. With Object.class the type of the entry's default is used,
     * so an int default reads back as an Integer rather than a Double. Null for an unknown key, a
     * null value, or a value that does not convert.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, Class<T> type) {
        JsonElement element = values.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        Object defaultValue = defaults.get(key);
        Class<?> target = type == Object.class && defaultValue != null ? defaultValue.getClass() : type;
        try {
            return (T) GSON.fromJson(element, target);
        } catch (JsonParseException e) {
            MLuaLogger.LOGGER.warn("[MLua] Config value '{}' in {} is no {}: {}", key, file, target.getSimpleName(), element);
            return null;
        }
    }

    public synchronized void set(String key, Object value) {
        values.put(key, GSON.toJsonTree(value));
    }

    /**
     * Writes every held value, creating the parent folders.
     */
    public synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            root.add(entry.getKey(), entry.getValue());
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MLuaLogger.LOGGER.warn("[MLua] Could not write config file {}: {}", file, e.toString());
        }
    }
}
