/*
 * Adds a display name to an engine; the LuaJ backend returns "MLua".
 */
package dev.alrabex.core.engine;

public interface MLuaEngineBackend extends MLuaEngine {
    String name();
}
