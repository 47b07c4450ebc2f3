package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricConfigBridge;

import java.nio.file.Path;
import java.util.Map;

/**
 * Connects {@link FabricConfigBridge} to Fabric's config file storage.
 *
 * <p>Each mod gets its own {@code <mod>/mlua.json} file in the config directory.
 */
public final class FabricConfigWiring {

    private static final String CONFIG_FILE_NAME = "mlua.json";

    private FabricConfigWiring() {}

    /**
     * Wires {@link FabricConfigBridge} to the file system for a specific mod.
     *
     * @param bridge configuration bridge
     * @param modId  mod identifier used for the config subdirectory name
     */
    public static void wire(FabricConfigBridge bridge, String modId) {
        Path configDir = MLuaFabricBridge.getConfigDir();
        // Example: modId "foo" gives <configDir>/foo/mlua.json.
        Path configFile = configDir.resolve(modId).resolve(CONFIG_FILE_NAME);
        MLuaFabricConfigHandler handler = new MLuaFabricConfigHandler(configFile);

        // Every entry's default is defined on the handler before the load and save handlers are
        // installed.
        for (Map.Entry<String, FabricConfigBridge.ConfigEntry<?>> entry : bridge.getEntries().entrySet()) {
            handler.define(entry.getKey(), entry.getValue().defaultValue());
        }

        bridge.setLoadHandler(() -> {
            handler.load();
            for (Map.Entry<String, FabricConfigBridge.ConfigEntry<?>> entry : bridge.getEntries().entrySet()) {
                Object loaded = handler.get(entry.getKey(), Object.class);
                // A null result leaves the bridge's current value unchanged.
                if (loaded != null) {
                    bridge.setValue(entry.getKey(), loaded);
                }
            }
        });

        bridge.setSaveHandler(() -> {
            // Copies every current bridge value into the handler before writing, so the file
            // matches the bridge rather than the last load.
            for (Map.Entry<String, FabricConfigBridge.ConfigEntry<?>> entry : bridge.getEntries().entrySet()) {
                handler.set(entry.getKey(), entry.getValue().value().get());
            }
            handler.save();
        });
    }
}
