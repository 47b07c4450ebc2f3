/*
 * Thin entry point that hands a require of a path, with its context, straight to the engine and
 * returns the engine's value.
 */
package dev.alrabex.core.require;

import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.engine.MLuaEngine;
import dev.alrabex.core.engine.MLuaValue;

public final class MLuaRequire {
    private final MLuaEngine engine;

    public MLuaRequire(MLuaEngine engine) {
        this.engine = engine;
    }

    public MLuaValue require(String path, MLuaContext context) {
        return engine.require(path, context);
    }
}
