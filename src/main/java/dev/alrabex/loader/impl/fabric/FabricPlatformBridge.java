package dev.alrabex.loader.impl.fabric;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.loaderapi.PlatformBridge;
import dev.alrabex.loaderapi.ScriptRootRef;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Answers platform questions from Fabric's loader. Every call asks the loader again, so values
 * the loader changes are seen at once.
 */
public final class FabricPlatformBridge implements PlatformBridge {
    private static final String BUNDLED_SCRIPTS = "mlua/scripts";

    /**
     * Jar file systems stay open for the life of the process, since the script roots returned
     * point into them. Keyed by the jar's absolute path, so each jar is opened once.
     */
    private final Map<Path, FileSystem> jarFileSystems = new ConcurrentHashMap<>();

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    @Override
    public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean hasMod(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public boolean isProduction() {
        return !FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public String loaderName() {
        return "fabric";
    }

    /**
     * One root per mod origin that holds an {@code mlua/scripts} folder: a folder origin (a
     * development build) is looked into directly, a jar origin through a zip file system. Mods
     * come in the loader's order, and origins in each mod's order. An origin that cannot be read
     * is logged and skipped.
     */
    @Override
    public Collection<ScriptRootRef> bundledScriptRoots() {
        List<ScriptRootRef> roots = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String modId = mod.getMetadata().getId();
            for (Path origin : mod.getOriginPaths()) {
                try {
                    Path scripts = scriptFolder(origin);
                    if (scripts != null) {
                        roots.add(new ScriptRootRef(modId, scripts));
                    }
                } catch (IOException | RuntimeException e) {
                    MLuaLogger.LOGGER.warn("[MLua] Could not look for bundled scripts of '{}' in {}: {}", modId, origin, e.toString());
                }
            }
        }
        return roots;
    }

    private Path scriptFolder(Path origin) throws IOException {
        if (Files.isDirectory(origin)) {
            Path scripts = origin.resolve(BUNDLED_SCRIPTS);
            return Files.isDirectory(scripts) ? scripts : null;
        }
        if (!Files.isRegularFile(origin)) {
            return null;
        }
        Path jar = origin.toAbsolutePath().normalize();
        FileSystem fileSystem = jarFileSystems.get(jar);
        if (fileSystem == null) {
            fileSystem = FileSystems.newFileSystem(jar, (ClassLoader) null);
            FileSystem raced = jarFileSystems.putIfAbsent(jar, fileSystem);
            if (raced != null) {
                fileSystem.close();
                fileSystem = raced;
            }
        }
        Path scripts = fileSystem.getPath("/" + BUNDLED_SCRIPTS);
        return Files.isDirectory(scripts) ? scripts : null;
    }
}
