// Stand-in for the Fabric loader's FabricLoader (side, game folder, launch arguments, loaded mods, mappings).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

/**
 * One instance, returned by getInstance(). The host sets its state with the static setters below,
 * before it calls any entrypoint:
 *   setEnvironmentType(EnvType.CLIENT | EnvType.SERVER), setGameDir(path),
 *   setLaunchArguments(args), setDevelopmentEnvironment(flag), addMod(container).
 * Until a setter is called, the side comes from the system property {@code mlua.side}
 * ("client" or "server", default server), the game folder from {@code mlua.gameDir}
 * (default the working directory) and the development flag from {@code mlua.development}
 * (default false); they are read once, when the class loads.
 * Public class with public methods: the project calls getGameDir, getLaunchArguments and
 * getMappingResolver by reflection.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile EnvType environmentType =
        "client".equalsIgnoreCase(System.getProperty("mlua.side", "server")) ? EnvType.CLIENT : EnvType.SERVER;
    private volatile Path gameDir = Paths.get(System.getProperty("mlua.gameDir", "")).toAbsolutePath().normalize();
    private volatile String[] launchArguments = new String[0];
    private volatile boolean developmentEnvironment = Boolean.getBoolean("mlua.development");
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final MappingResolver mappingResolver = new MappingResolver();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public static void setEnvironmentType(EnvType type) {
        INSTANCE.environmentType = type;
    }

    public static void setGameDir(Path dir) {
        INSTANCE.gameDir = dir.toAbsolutePath().normalize();
    }

    public static void setLaunchArguments(String... args) {
        INSTANCE.launchArguments = args.clone();
    }

    public static void setDevelopmentEnvironment(boolean development) {
        INSTANCE.developmentEnvironment = development;
    }

    public static void addMod(ModContainer container) {
        synchronized (INSTANCE.mods) {
            INSTANCE.mods.put(container.getMetadata().getId(), container);
        }
    }

    public EnvType getEnvironmentType() {
        return environmentType;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The game's config folder, {@code <gameDir>/config}. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** The arguments the host was started with; nothing is hidden, so both forms are the same. */
    public String[] getLaunchArguments(boolean sanitize) {
        return launchArguments.clone();
    }

    public Optional<ModContainer> getModContainer(String id) {
        synchronized (mods) {
            return Optional.ofNullable(mods.get(id));
        }
    }

    /** Every mod the host added, in the order it added them. */
    public Collection<ModContainer> getAllMods() {
        synchronized (mods) {
            return new ArrayList<>(mods.values());
        }
    }

    public boolean isDevelopmentEnvironment() {
        return developmentEnvironment;
    }

    public boolean isModLoaded(String id) {
        synchronized (mods) {
            return mods.containsKey(id);
        }
    }

    public MappingResolver getMappingResolver() {
        return mappingResolver;
    }
}
