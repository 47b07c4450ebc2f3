/*
 * Loads this mod's own jar as a Java agent into the running JVM so a class-file transformer can be
 * installed after startup. ensureAttached makes at most one attempt. It finds the jar, using the
 * Fabric mod container first and then this class's code-source URL. It attaches to the current
 * process ID through the Attach API, and if that throws, runs a separate java process with
 * MLuaAgentAttacher, the same PID and the jar. It then asks MLuaMixinTransformer reflectively for
 * an Instrumentation to judge success, and logs failures instead of throwing them.
 */
package dev.alrabex.agent;

import com.sun.tools.attach.VirtualMachine;

import dev.alrabex.core.MLuaLogger;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

public final class MLuaAgentBootstrap {
    /**
     * Set before the first attempt and never cleared, so a failed attach is not retried while this
     * class stays loaded.
     */
    private static volatile boolean attempted;

    private MLuaAgentBootstrap() {
    }

    public static synchronized void ensureAttached() {
        if (MLuaMixinAgent.getInstrumentation() != null) {
            return;
        }
        if (attempted) {
            return;
        }
        // Marked before any work, so an exception below still counts as the one attempt.
        attempted = true;

        try {
            Path jarPath = resolveOwnJarPath();
            if (jarPath == null || !Files.isRegularFile(jarPath)) {
                MLuaLogger.LOGGER.warn("[MLua] Could not resolve mod jar for self-attach: {}", jarPath);
                return;
            }

            // The runtime name normally has the form pid@host, so the text before the first '@' is
            // used; "12345@box" gives "12345".
            String pid = ManagementFactory.getRuntimeMXBean().getName().split("@", 2)[0];
            // The helper JVM is started only when in-process attach fails, for example when the
            // JVM does not allow attaching to itself; a failing helper throws into the catch
            // below.
            if (!tryDirectAttach(pid, jarPath)) {
                launchHelperAttach(pid, jarPath);
            }
            // Success is judged by whether the transformer side can see an Instrumentation, not by
            // the attach calls returning.
            if (resolveTransformerInstrumentation() != null) {
                MLuaLogger.LOGGER.info("[MLua] Self-attach agent loaded from {}", jarPath);
            } else {
                MLuaLogger.LOGGER.warn("[MLua] Self-attach completed but instrumentation is still unavailable");
            }
        } catch (Throwable t) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to self-attach runtime transformer: {}", t.toString());
        }
    }

    /**
     * Returns true only when loadAgent completes; the handle is detached either way, and any
     * Throwable from attach or load gives false.
     */
    private static boolean tryDirectAttach(String pid, Path jarPath) {
        try {
            VirtualMachine vm = VirtualMachine.attach(pid);
            try {
                vm.loadAgent(jarPath.toString());
                return true;
            } finally {
                vm.detach();
            }
        } catch (Throwable t) {
            MLuaLogger.LOGGER.info("[MLua] Direct self-attach unavailable, falling back to helper JVM: {}", t.toString());
            return false;
        }
    }

    /**
     * Runs MLuaAgentAttacher with the jar itself as classpath. Output and errors are merged and
     * read to the end before waitFor, so the child cannot stall on a full pipe, and that text goes
     * into the IOException on a non-zero exit.
     */
    private static void launchHelperAttach(String pid, Path jarPath) throws IOException, InterruptedException {
        Path javaBin = resolveJavaBinary();
        ProcessBuilder pb = new ProcessBuilder(
                javaBin.toString(),
            "-cp",
                jarPath.toString(),
            "dev.alrabex.agent.MLuaAgentAttacher",
                pid,
                jarPath.toString()
        );
        pb.redirectErrorStream(true);
        Process process = pb.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException("Helper attach failed with exit code " + exitCode + ": " + output);
        }
    }

    private static Path resolveJavaBinary() {
        // Uses java.exe when os.name contains "win" in any case, else java, under the running
        // JVM's java.home so the helper uses the same runtime.
        String executable = System.getProperty("os.name", "").toLowerCase().contains("win") ? "java.exe" : "java";
        return Paths.get(System.getProperty("java.home")).resolve("bin").resolve(executable);
    }

    /**
     * May return a path that is not a regular file, which ensureAttached rejects; any failure of
     * the Fabric lookup falls through to the code-source URL.
     */
    private static Path resolveOwnJarPath() {
        // Prefer Fabric's mod container origin path.
        try {
            Path fabricPath = tryFabricModJarPath();
            if (fabricPath != null) {
                return fabricPath;
            }
        } catch (Throwable t) {
            MLuaLogger.LOGGER.debug("[MLua] Fabric mod jar resolution not available: {}", t.toString());
        }

        // Fallback: code source location.
        try {
            URL location = MLuaAgentBootstrap.class.getProtectionDomain().getCodeSource().getLocation();
            if (location == null) {
                return null;
            }

            String source = location.toExternalForm();
            // Cuts after the first ".jar", ignoring case, which drops a nested "!/..." entry part,
            // so "jar:file:/C:/m/mlua.jar!/dev/" becomes "file:/C:/m/mlua.jar" once "jar:" is
            // stripped; a URL with no ".jar", such as a classes directory, is converted as is.
            int jarIndex = source.toLowerCase().indexOf(".jar");
            if (jarIndex < 0) {
                return Paths.get(location.toURI());
            }

            String jarPath = source.substring(0, jarIndex + 4);
            if (jarPath.regionMatches(true, 0, "jar:", 0, 4)) {
                jarPath = jarPath.substring(4);
            }
            // Plus signs are escaped first because URLDecoder turns '+' into a space;
            // "a+b%20c.jar" decodes to "a+b c.jar".
            jarPath = URLDecoder.decode(jarPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            jarPath = jarPath.replace("%23", "#");

            if (jarPath.regionMatches(true, 0, "file:", 0, 5)) {
                // The decoded text after "file:" is re-quoted by the URI constructor and read back
                // with getPath, so "file:/C:/x y.jar" yields "/C:/x y.jar", which the drive-letter
                // step then shortens to "C:/x y.jar".
                jarPath = new URI("file", jarPath.substring(5), null).getPath();
            } else if (jarPath.regionMatches(true, 0, "union:", 0, 6)) {
                // Strip the union: scheme so the rest is a plain path.
                jarPath = jarPath.substring(6);
            }
            // Drop the leading slash before a Windows drive letter ("/C:/...").
            if (jarPath.startsWith("/") && jarPath.length() > 2 && jarPath.charAt(2) == ':') {
                jarPath = jarPath.substring(1);
            }

            return Paths.get(jarPath);
        } catch (Exception e) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to resolve own jar path for agent attach: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Uses the boot layer's mlua_loader module loader when that module exists, since findLoader
     * throws IllegalArgumentException otherwise, else this class's loader; any failure, including
     * an absent class, gives null.
     */
    private static Instrumentation resolveTransformerInstrumentation() {
        try {
            ClassLoader loader;
            try {
                loader = ModuleLayer.boot().findLoader("mlua_loader");
            } catch (IllegalArgumentException ignored) {
                loader = MLuaAgentBootstrap.class.getClassLoader();
            }
            Class<?> transformer = Class.forName(
                    "dev.alrabex.transformer.MLuaMixinTransformer",
                    false,
                    loader
            );
            return (Instrumentation) transformer
                    .getMethod("resolveInstrumentation")
                    .invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reflection keeps this class loadable without Fabric present. The first origin path of the
     * "mlua" container is returned only if it is a regular file; an absent container or empty list
     * gives null.
     */
    private static Path tryFabricModJarPath() {
        try {
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object modContainer = loaderClass.getMethod("getModContainer", String.class).invoke(loader, "mlua");
            if (modContainer == null) {
                return null;
            }
            Optional<?> optional = (Optional<?>) modContainer;
            if (!optional.isPresent()) {
                return null;
            }
            Object container = optional.get();
            Object originPaths = container.getClass().getMethod("getOriginPaths").invoke(container);
            List<?> paths = (List<?>) originPaths;
            if (paths.isEmpty()) {
                return null;
            }
            Path path = (Path) paths.get(0);
            return path != null && Files.isRegularFile(path) ? path : null;
        } catch (Throwable t) {
            MLuaLogger.LOGGER.debug("[MLua] Fabric mod jar resolution failed: {}", t.toString());
            return null;
        }
    }
}
