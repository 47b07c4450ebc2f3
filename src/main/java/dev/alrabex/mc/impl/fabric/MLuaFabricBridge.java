package dev.alrabex.mc.impl.fabric;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric loader facts needed before LoaderApi is installed, read straight from FabricLoader.
 */
public final class MLuaFabricBridge {

    private MLuaFabricBridge() {}

    /**
     * The loader's config folder, e.g. {@code <gameDir>/config}.
     */
    public static Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
