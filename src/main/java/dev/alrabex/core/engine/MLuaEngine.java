/*
 * Declares four ways to run a script: plain, resumable, by named entrypoint, and as a required
 * module.
 */
package dev.alrabex.core.engine;

import dev.alrabex.core.MLuaContext;
import dev.alrabex.core.script.MLuaScript;

public interface MLuaEngine {
    MLuaValue execute(MLuaScript script, MLuaContext context);

    MLuaValue executeResumable(MLuaScript script, MLuaContext context);

    boolean executeEntrypoint(MLuaScript script, MLuaContext context, String entrypointName);

    MLuaValue require(String path, MLuaContext context);
}
