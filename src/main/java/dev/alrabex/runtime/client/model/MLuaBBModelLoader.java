/*
 * Finds a BBModel file by path and parses its UTF-8 text into an MLuaBBModelAsset. An absolute
 * path to an existing file is used as is. Any other path is tried against each bundled script root
 * in order, then against the MLua script directory, and the first regular file found wins.
 */
package dev.alrabex.runtime.client.model;

import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.ScriptRootRef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MLuaBBModelLoader {
    private MLuaBBModelLoader() {
    }

    public static MLuaBBModelAsset load(String requestedPath) throws IOException {
        // Absolute files are used directly; otherwise search bundled roots, then the script directory.
        Path requested = Path.of(requestedPath);
        if (requested.isAbsolute() && Files.isRegularFile(requested)) {
            return parse(requested);
        }
        Path[] roots = LoaderApi.platform().bundledScriptRoots().stream()
                .map(ScriptRootRef::path)
                .toArray(Path[]::new);
        for (Path root : roots) {
            Path candidate = root.resolve(requestedPath).normalize();
            // The normalize and startsWith check skips paths that climb out of the root, for
            // example "../x.bbmodel".
            if (candidate.startsWith(root.normalize()) && Files.isRegularFile(candidate)) {
                return parse(candidate);
            }
        }
        Path candidate = LoaderApi.platform().mluaScriptDir().resolve(requestedPath).normalize();
        if (candidate.startsWith(LoaderApi.platform().mluaScriptDir().normalize()) && Files.isRegularFile(candidate)) {
            return parse(candidate);
        }
        // Also reached for an absolute path that is not a regular file.
        throw new IOException("[MLua] BBModel not found: " + requestedPath);
    }

    private static MLuaBBModelAsset parse(Path path) throws IOException {
        return MLuaBBModelAsset.parse(Files.readString(path, StandardCharsets.UTF_8));
    }
}
