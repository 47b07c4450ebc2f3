/*
 * Command-line entry that loads all modules through MLuaModuleLoader, then writes documentation
 * under the relative "run" directory.
 */
package dev.alrabex.core;

import dev.alrabex.module.MLuaModuleLoader;

import java.nio.file.Paths;

public final class MLuaDocGenerator {
    private MLuaDocGenerator() {
    }

    public static void main(String[] args) {
        MLuaModuleLoader.get().loadAll();
        MLuaDocumentation.generate(Paths.get("run"));
    }
}
