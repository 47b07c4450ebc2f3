/*
 * Finds script files under each root and reads them as UTF-8. Each file is classified by its
 * file-name suffix or, failing that, by whether its source mentions a run_ entrypoint name. The
 * module id is the path relative to the root with the type suffix stripped. Missing roots and
 * unreadable files are logged and skipped, so discovery returns whatever could be read.
 */
package dev.alrabex.core.script;

import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.core.MLuaLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class MLuaScriptLoader {
    /**
     * Whole-word match on run_ followed by one of five names, found anywhere in the source,
     * including in comments or strings.
     */
    private static final Pattern ENTRYPOINT_PATTERN = Pattern.compile("\\brun_(mixin|registry|commands|server|client)\\b");

    public List<MLuaScript> discover(List<MLuaScriptRoot> roots) {
        List<MLuaScript> scripts = new ArrayList<>();

        for (MLuaScriptRoot root : roots) {
            if (!Files.isDirectory(root.path())) {
                MLuaLogger.LOGGER.info("Script root missing, skipped: {}", root.path());
                continue;
            }

            // Within each root, files are sorted by their full path string, so the order is stable
            // across runs; roots keep their given order. Only names ending in .lua, in any letter
            // case, are kept.
            try (Stream<Path> stream = Files.walk(root.path())) {
                stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".lua"))
                    .sorted(Comparator.comparing(Path::toString))
                    .forEach(path -> addScript(scripts, root, path));
            } catch (IOException exception) {
                MLuaLogger.LOGGER.error("Failed to scan script root {}", root.path(), exception);
            }
        }

        return scripts;
    }

    private void addScript(List<MLuaScript> scripts, MLuaScriptRoot root, Path path) {
        try {
            String source = Files.readString(path, StandardCharsets.UTF_8);
            String name = path.getFileName().toString();
            ScriptType type = classify(name, source);
            String moduleId = moduleId(root.path(), path, type);
            scripts.add(new MLuaScript(root.modId(), type, root.path(), path, moduleId, source));
        } catch (IOException exception) {
            MLuaLogger.LOGGER.error("Failed to read script {}", path, exception);
        }
    }

    /**
     * Checks run top to bottom and the first match wins, so a name that matches several suffixes
     * gets the earliest type listed.
     */
    private ScriptType classify(String name, String source) {
        if (name.endsWith(ScriptType.CLIENT_MIXIN.suffix())) {
            return ScriptType.CLIENT_MIXIN;
        }
        if (name.endsWith(ScriptType.SERVER_MIXIN.suffix())) {
            return ScriptType.SERVER_MIXIN;
        }
        if (name.endsWith(ScriptType.MIXIN.suffix())) {
            return ScriptType.MIXIN;
        }
        // .register.lua is an extra spelling accepted for REGISTRY alongside the type's own
        // suffix.
        if (name.endsWith(".register.lua")) {
            return ScriptType.REGISTRY;
        }
        if (name.endsWith(ScriptType.REGISTRY.suffix())) {
            return ScriptType.REGISTRY;
        }
        if (name.endsWith(ScriptType.COMMANDS.suffix())) {
            return ScriptType.COMMANDS;
        }
        if (name.endsWith(ScriptType.SERVER.suffix())) {
            return ScriptType.SERVER;
        }
        if (name.endsWith(ScriptType.CLIENT.suffix())) {
            return ScriptType.CLIENT;
        }
        // Only files matching no suffix reach this source scan; anything that still does not match
        // is a plain module.
        if (ENTRYPOINT_PATTERN.matcher(source).find()) {
            return ScriptType.ENTRYPOINT;
        }
        return ScriptType.MODULE;
    }

    private String moduleId(Path root, Path path, ScriptType type) {
        Path relative = root.relativize(path);
        String relativeString = relative.toString().replace(root.getFileSystem().getSeparator(), "/");
        String suffix = type.suffix();
        // Strips whichever suffix classified the file: root /s with path
        // /s/items/sword.register.lua gives items.sword.
        if (type == ScriptType.REGISTRY && relativeString.endsWith(".register.lua")) {
            relativeString = relativeString.substring(0, relativeString.length() - ".register.lua".length());
        } else if (relativeString.endsWith(suffix)) {
            relativeString = relativeString.substring(0, relativeString.length() - suffix.length());
        }
        return relativeString.replace('/', '.');
    }
}
