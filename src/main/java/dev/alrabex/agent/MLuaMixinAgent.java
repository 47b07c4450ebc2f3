/*
 * Java agent entry point that receives the Instrumentation either at JVM start (premain) or after
 * a dynamic attach (agentmain) and passes it to transformer code in the mod's class loader.
 * install stores the instance for MLuaAgentBootstrap to poll and appends the agent jar to the
 * system class loader search. It then finds a loader already holding an MLua class, hands it the
 * Instrumentation through MLuaInstrumentationBridge, and registers MLuaMixinTransformer once.
 * Failures are logged rather than thrown.
 */
package dev.alrabex.agent;

import dev.alrabex.core.MLuaLogger;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;

public final class MLuaMixinAgent {
    /**
     * Searched in this order; the first of these found loaded by a non-bootstrap loader decides
     * the mod class loader.
     */
    private static final String[] MOD_CLASSLOADER_ANCHORS = new String[] {
            "dev.alrabex.MLuaMod",
            "dev.alrabex.loader.impl.fabric.MLuaFabricMod",
            "dev.alrabex.loader.impl.fabric.MLuaFabricPreLaunch",
            "dev.alrabex.runtime.MLuaBootstrap",
            "dev.alrabex.loader.forge.ForgeLoaderProvider",
            "dev.alrabex.loader.impl.fabric.FabricLoaderProvider"
    };

    /**
     * Overwritten on every install; volatile so threads polling getInstrumentation see the value
     * set by the agent thread.
     */
    private static volatile Instrumentation instrumentation;
    /**
     * Keeps the transformer from being added twice when install runs again, such as premain
     * followed by an attach.
     */
    private static volatile boolean transformerInstalled;

    private MLuaMixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        install(inst);
    }

    public static void agentmain(String args, Instrumentation inst) {
        install(inst);
    }

    /**
     * Synchronized so concurrent installs cannot both pass the transformerInstalled check; the
     * instance is stored first, so getInstrumentation is non-null even if the hand-off fails.
     */
    private static synchronized void install(Instrumentation inst) {
        instrumentation = inst;
        appendSelfToSystemClassLoader(inst);
        handOffToModClassLoader(inst);
    }

    private static void handOffToModClassLoader(Instrumentation inst) {
        try {
            ClassLoader modLoader = resolveModClassLoader(inst);
            if (modLoader == null) {
                MLuaLogger.LOGGER.warn("[MLua] Could not find MLua mod classloader during agent install");
                return;
            }

            ClassLoader transformerLoader = transformerClassLoader(modLoader);
            // The bridge is updated on every install, even when the transformer is already
            // registered, so the latest Instrumentation reaches the transformer side.
            Class<?> bridgeClass = Class.forName("dev.alrabex.transformer.MLuaInstrumentationBridge", true, transformerLoader);
            bridgeClass.getMethod("setInstrumentation", Instrumentation.class).invoke(null, inst);

            if (!transformerInstalled) {
                Class<?> transformerClass = Class.forName("dev.alrabex.transformer.MLuaMixinTransformer", true, transformerLoader);
                Object transformer = transformerClass.getMethod("get").invoke(null);
                // true lets this transformer also act when already loaded classes are
                // retransformed.
                inst.addTransformer((ClassFileTransformer) transformer, true);
                transformerInstalled = true;
                MLuaLogger.LOGGER.info("[MLua] Installed MLua runtime transformer via java agent");
            }
        } catch (Exception e) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to hand off instrumentation to MLua mod classloader: {}", e.toString());
        }
    }

    private static ClassLoader transformerClassLoader(ClassLoader fallback) {
        try {
            return ModuleLayer.boot().findLoader("mlua_loader");
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Scans all loaded classes once per anchor to keep the anchor priority. With no anchor match,
     * any dev.alrabex. class whose loader differs from the agent's is used; bootstrap-loaded
     * classes, with a null loader, are skipped in both passes.
     */
    private static ClassLoader resolveModClassLoader(Instrumentation inst) {
        for (String anchor : MOD_CLASSLOADER_ANCHORS) {
            for (Class<?> loaded : inst.getAllLoadedClasses()) {
                if (anchor.equals(loaded.getName()) && loaded.getClassLoader() != null) {
                    return loaded.getClassLoader();
                }
            }
        }
        ClassLoader agentLoader = MLuaMixinAgent.class.getClassLoader();
        for (Class<?> loaded : inst.getAllLoadedClasses()) {
            String name = loaded.getName();
            ClassLoader candidate = loaded.getClassLoader();
            if (candidate != null && candidate != agentLoader && name.startsWith("dev.alrabex.")) {
                return candidate;
            }
        }
        return null;
    }

    private static void appendSelfToSystemClassLoader(Instrumentation inst) {
        try {
            URL location = MLuaMixinAgent.class.getProtectionDomain().getCodeSource().getLocation();
            if (location == null) {
                return;
            }
            Path path = Paths.get(location.toURI());
            if (Files.isRegularFile(path)) {
                // Only a jar code source is appended; a directory source is skipped.
                inst.appendToSystemClassLoaderSearch(new JarFile(path.toFile()));
            }
        } catch (Exception e) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to append agent jar to system classloader search: {}", e.getMessage());
        }
    }

    public static Instrumentation getInstrumentation() {
        return instrumentation;
    }
}
