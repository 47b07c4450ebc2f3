/*
 * Maps service names to factories and builds a service by name, wrapping the caller's context in
 * the record that each factory receives.
 */
package dev.alrabex.core.service;

import dev.alrabex.core.MLuaContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class MLuaServiceRegistry {
    private final Map<String, Function<MLuaService.Context, MLuaService>> factories = new LinkedHashMap<>();

    public void register(String name, Function<MLuaService.Context, MLuaService> factory) {
        // Registering an existing name replaces its factory; the order in which names were first
        // registered is kept.
        this.factories.put(Objects.requireNonNull(name, "name"), Objects.requireNonNull(factory, "factory"));
    }

    public MLuaService create(String name, MLuaContext context) {
        Function<MLuaService.Context, MLuaService> factory = factories.get(name);
        if (factory == null) {
            throw new IllegalArgumentException("[MLua] Unknown Minecraft service: " + name);
        }
        // The factory runs on every call.
        return factory.apply(new MLuaService.Context(context));
    }
}
