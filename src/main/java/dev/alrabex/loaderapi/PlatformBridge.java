/*
 * Reports the game and config directories, installed mods, side, production mode, loader name, and
 * the script roots bundled with mods.
 */
package dev.alrabex.loaderapi;

import java.nio.file.Path;
import java.util.Collection;

public interface PlatformBridge {
    Path gameDir();
    Path configDir();
    boolean hasMod(String modId);
    boolean isClient();
    boolean isProduction();
    String loaderName();

    Collection<ScriptRootRef> bundledScriptRoots();

    /**
     * By default the data and script directories sit under the game directory, at mlua/data and
     * mlua/scripts.
     */
    default Path mluaDataDir() {
        return gameDir().resolve("mlua").resolve("data");
    }

    default Path mluaScriptDir() {
        return gameDir().resolve("mlua").resolve("scripts");
    }
}
