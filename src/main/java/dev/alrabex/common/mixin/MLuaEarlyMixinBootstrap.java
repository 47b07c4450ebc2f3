/*
 * Runs Lua mixin scripts before the game starts, so that their Mixin service calls register rules
 * with MixinRuleEngine early. bootstrap picks a game directory (the Fabric loader's game dir, then
 * a --gameDir launch argument, then the working directory) and builds one Luaj Globals that
 * exposes only a Minecraft.GetService table. It then runs scripts from the game directory's
 * mlua/scripts, then from classpath directories, the code source and java.class.path entries. All
 * scans share that one Globals and the TRANSPILER, and a shared seen set stops a directory or jar
 * script name from running twice. A failing script is logged and the rest still run.
 */
package dev.alrabex.common.mixin;

import dev.alrabex.common.enums.InjectionPoint;
import dev.alrabex.common.enums.MixinType;
import dev.alrabex.core.engine.MLuaLuauTranspiler;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MLuaEarlyMixinBootstrap {
    private static final Logger LOGGER = LoggerFactory.getLogger("MLua");
    private static final MLuaLuauTranspiler TRANSPILER = new MLuaLuauTranspiler();

    private MLuaEarlyMixinBootstrap() {}

    /**
     * total counts every script found in a directory, even one that failed, but only jar scripts
     * that were read. Early bootstrap is marked done only when total is above zero. Catching
     * Throwable keeps any failure here from reaching the caller.
     */
    public static void bootstrap() {
        try {
            Path gameDir = resolveGameDir();

            Globals globals = JsePlatform.standardGlobals();
            setupEarlyEnvironment(globals);

            int total = 0;

            Path scriptsDir = gameDir.resolve("mlua").resolve("scripts");
            if (Files.isDirectory(scriptsDir)) {
                total += executeMixinScriptsFromDir(scriptsDir, globals, "game directory " + scriptsDir);
            }

            total += executeMixinScriptsFromClasspath(globals);

            if (total > 0) {
                MixinRuleEngine.markEarlyBootstrapDone();
                LOGGER.info("[MLua] Early bootstrap complete - {} scripts executed, {} mixin rules registered",
                    total, MixinRuleEngine.get().getRules().size());
            } else {
                LOGGER.info("[MLua] Early bootstrap found no mixin scripts in {}", gameDir);
            }
        } catch (Throwable e) {
            LOGGER.error("[MLua] Early bootstrap failed: {}", e.getMessage());
        }
    }

    /**
     * Fallbacks are tried in a fixed order, and the first non-null path wins.
     */
    private static Path resolveGameDir() {
        Path fabricGameDir = resolveFabricGameDir();
        if (fabricGameDir != null) {
            LOGGER.info("[MLua] Early bootstrap using Fabric gameDir {}", fabricGameDir);
            return fabricGameDir;
        }

        Path launchArgGameDir = resolveGameDirFromLaunchArgs();
        if (launchArgGameDir != null) {
            LOGGER.info("[MLua] Early bootstrap using launch argument gameDir {}", launchArgGameDir);
            return launchArgGameDir;
        }

        Path workingDir = Paths.get("").toAbsolutePath().normalize();
        LOGGER.info("[MLua] Early bootstrap falling back to working directory {}", workingDir);
        return workingDir;
    }

    /**
     * The loader is reached by reflection with initialize=false, so this class works where Fabric
     * is absent. Any failure, or a result that is not a Path, gives null and lets the next
     * fallback run.
     */
    private static Path resolveFabricGameDir() {
        try {
            Class<?> loaderClass = Class.forName(
                "net.fabricmc.loader.api.FabricLoader",
                false,
                MLuaEarlyMixinBootstrap.class.getClassLoader());
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object gameDir = loaderClass.getMethod("getGameDir").invoke(loader);
            if (!(gameDir instanceof Path path)) {
                return null;
            }
            return path.toAbsolutePath().normalize();
        } catch (Throwable e) {
            return null;
        }
    }

    private static Path resolveGameDirFromLaunchArgs() {
        try {
            Class<?> loaderClass = Class.forName(
                "net.fabricmc.loader.api.FabricLoader",
                false,
                MLuaEarlyMixinBootstrap.class.getClassLoader());
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object launchArgsValue = loaderClass.getMethod("getLaunchArguments", boolean.class).invoke(loader, true);
            if (!(launchArgsValue instanceof String[])) {
                return null;
            }

            String[] launchArgs = (String[]) launchArgsValue;
            // The bound i + 1 < length makes sure a value follows the flag. For example,
            // ["--gameDir", "run"] returns the absolute form of run, and only the first match
            // counts.
            for (int i = 0; i + 1 < launchArgs.length; i++) {
                if ("--gameDir".equals(launchArgs[i]) && launchArgs[i + 1] != null && !launchArgs[i + 1].isBlank()) {
                    return Paths.get(launchArgs[i + 1]).toAbsolutePath().normalize();
                }
            }

            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Scripts see one global, Minecraft, whose GetService is called with colon syntax, so self is
     * the first argument. Each call builds a new service table. "Mixin" and "Java" get real
     * services, and any other name gets a stub that accepts every call.
     */
    private static void setupEarlyEnvironment(Globals globals) {
        LuaTable minecraft = new LuaTable();

        minecraft.set("GetService", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue self, LuaValue name) {
                String serviceName = name.checkjstring();
                if ("Mixin".equals(serviceName)) {
                    return createEarlyMixinService();
                }
                if ("Java".equals(serviceName)) {
                    return createEarlyJavaService();
                }
                return createNoopStub(serviceName);
            }
        });

        globals.set("Minecraft", minecraft);
    }

    /**
     * Every function here reads the class name from argument 2 because scripts call it as
     * Service:Fn(name). ViewClass and ClassViewer share one function that returns rendered text,
     * while GetMethods and GetFields return single entries of the Inspect table.
     */
    private static LuaTable createEarlyJavaService() {
        LuaTable table = new LuaTable();
        LuaValue inspect = earlyMixinFn(args -> {
            Class<?> type = resolveEarlyClass(args.checkjstring(2));
            return MLuaClassViewer.inspect(type);
        });
        LuaValue view = earlyMixinFn(args -> {
            Class<?> type = resolveEarlyClass(args.checkjstring(2));
            return LuaValue.valueOf(MLuaClassViewer.renderLua(type));
        });
        table.set("Inspect", inspect);
        table.set("ViewClass", view);
        table.set("ClassViewer", view);
        table.set("GetMethods", earlyMixinFn(args -> MLuaClassViewer.inspect(resolveEarlyClass(args.checkjstring(2))).get("Methods")));
        table.set("GetFields", earlyMixinFn(args -> MLuaClassViewer.inspect(resolveEarlyClass(args.checkjstring(2))).get("Fields")));
        return table;
    }

    /**
     * The mapped runtime name is tried before the name as written, each against the context, own
     * and system class loaders in turn, skipping null loaders. Classes are not initialized. A miss
     * raises a LuaError, so the script sees a normal Lua error.
     */
    private static Class<?> resolveEarlyClass(String canonicalName) {
        String runtimeName = MLuaMappingResolvers.current().mapClassName(canonicalName);
        ClassLoader[] loaders = new ClassLoader[]{
            Thread.currentThread().getContextClassLoader(),
            MLuaEarlyMixinBootstrap.class.getClassLoader(),
            ClassLoader.getSystemClassLoader()
        };
        for (String name : new String[]{runtimeName, canonicalName}) {
            for (ClassLoader loader : loaders) {
                if (loader == null) {
                    continue;
                }
                try {
                    return Class.forName(name, false, loader);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        throw new LuaError("[MLua] Java class not found: " + canonicalName);
    }

    /**
     * Files.walk also descends into subfolders. Sorting the paths gives a stable run order across
     * launches. The count returned is the number of matching files, even when some fail to run.
     */
    private static int executeMixinScriptsFromDir(Path dir, Globals globals, String sourceLabel) {
        List<Path> scripts;
        try (Stream<Path> files = Files.walk(dir)) {
            scripts = files.filter(MLuaEarlyMixinBootstrap::isEarlyMixinScript)
                .sorted()
                .collect(Collectors.toList());
        } catch (Exception e) {
            LOGGER.error("[MLua] Failed to scan directory {}: {}", dir, e.getMessage());
            return 0;
        }

        if (scripts.isEmpty()) {
            return 0;
        }

        LOGGER.info("[MLua] Early bootstrapping {} mixin scripts from {}", scripts.size(), sourceLabel);
        for (Path script : scripts) {
            executeScript(script.getFileName().toString(), sourceLabel,
                () -> globals.load(TRANSPILER.transpile(Files.readString(script)), "@" + script).call());
        }

        return scripts.size();
    }

    private static int executeMixinScriptsFromClasspath(Globals globals) {
        int count = 0;
        try {
            ClassLoader cl = MLuaEarlyMixinBootstrap.class.getClassLoader();
            // Shared by the code-source and class-path scans, keyed by script path relative to
            // mlua/scripts for jars and by absolute path for directories already run. The same
            // relative name in two jars runs only from the first jar scanned.
            Set<String> seen = new HashSet<>();
            // A null class loader means the bootstrap loader, so the system resources are searched
            // instead.
            Enumeration<URL> dirs = cl != null ? cl.getResources("mlua/scripts") : ClassLoader.getSystemResources("mlua/scripts");
            List<URL> dirResources = Collections.list(dirs);
            for (URL u : dirResources) {
                // Only file: URLs are run here. Scripts inside jars are picked up by the code
                // source and class path scans that follow. Directories run here are added to seen
                // so those scans skip them.
                if ("file".equals(u.getProtocol())) {
                    Path path = Paths.get(u.toURI());
                    seen.add(path.toAbsolutePath().normalize().toString());
                    count += executeMixinScriptsFromDir(path, globals, "classpath directory " + path);
                }
            }

            count += executeMixinScriptsFromCodeSource(globals, seen);
            count += executeMixinScriptsFromJavaClassPath(globals, seen);
        } catch (Exception e) {
            LOGGER.error("[MLua] Failed to scan classpath for mixin scripts: {}", e.getMessage());
        }
        return count;
    }

    /**
     * When the code source is a directory, as in a development run, its mlua/scripts folder is run
     * unless seen already holds it. Any other location, including a file: jar, goes to the jar
     * scan through its URL text.
     */
    private static int executeMixinScriptsFromCodeSource(Globals globals, Set<String> seen) {
        try {
            java.net.URL location = MLuaEarlyMixinBootstrap.class.getProtectionDomain()
                .getCodeSource()
                .getLocation();
            if (location == null) {
                return 0;
            }
            String external = location.toExternalForm();
            if ("file".equals(location.getProtocol())) {
                Path path = Paths.get(location.toURI());
                if (Files.isDirectory(path)) {
                    Path scriptsDir = path.resolve("mlua").resolve("scripts");
                    return Files.isDirectory(scriptsDir) && seen.add(scriptsDir.toAbsolutePath().normalize().toString())
                        ? executeMixinScriptsFromDir(scriptsDir, globals, "code source directory " + scriptsDir)
                        : 0;
                }
                return executeMixinScriptsFromJarPath(external, globals, seen);
            }
            return executeMixinScriptsFromJarPath(external, globals, seen);
        } catch (Exception e) {
            LOGGER.error("[MLua] Failed to scan code source for mixin scripts: {}", e.getMessage());
            return 0;
        }
    }

    private static int executeMixinScriptsFromJavaClassPath(Globals globals, Set<String> seen) {
        String classPath = System.getProperty("java.class.path");
        if (classPath == null || classPath.isBlank()) {
            return 0;
        }

        int count = 0;
        // Pattern.quote makes the platform separator (':' or ';') split literally. An entry that
        // is not a directory, even one that does not exist, is handed to the jar scan, which
        // returns 0 when no ".jar" appears in it.
        String[] entries = classPath.split(java.util.regex.Pattern.quote(File.pathSeparator));
        for (String entry : entries) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            try {
                Path path = Paths.get(entry);
                if (Files.isDirectory(path)) {
                    Path scriptsDir = path.resolve("mlua").resolve("scripts");
                    if (Files.isDirectory(scriptsDir) && seen.add(scriptsDir.toAbsolutePath().normalize().toString())) {
                        count += executeMixinScriptsFromDir(scriptsDir, globals, "classpath directory " + scriptsDir);
                    }
                } else {
                    count += executeMixinScriptsFromJarPath(entry, globals, seen);
                }
            } catch (Exception e) {
                // A bad entry is logged at debug level only, and the loop goes on to the next
                // entry.
                LOGGER.debug("[MLua] Skipping classpath entry '{}': {}", entry, e.getMessage());
            }
        }
        return count;
    }

    private static int executeMixinScriptsFromJarPath(String source, Globals globals, Set<String> seen) {
        try {
            String jarPath = extractJarPath(source);
            if (jarPath == null) {
                return 0;
            }
            // Every script is read and run inside this block, so closing the jar afterwards is
            // safe.
            try (JarFile jar = new JarFile(jarPath)) {
                return enumerateAndExecuteFromJar(jar, globals, seen, jarPath);
            }
        } catch (Exception e) {
            LOGGER.debug("[MLua] Failed to scan jar path '{}': {}", source, e.getMessage());
            return 0;
        }
    }

    /**
     * Cuts the text after the first ".jar", ignoring case, so a nested suffix such as "!/mlua" is
     * dropped. A leading file:, union: or jar: scheme is removed. The path is then
     * percent-decoded, with "%23" turned back into '#' first. Example: "mods/My%20Mod.jar!/mlua"
     * gives "mods/My Mod.jar". Text with no ".jar" returns null.
     */
    private static String extractJarPath(String source) {
        String lower = source.toLowerCase();
        int jarIndex = lower.indexOf(".jar");
        if (jarIndex < 0) {
            return null;
        }
        String jarPath = source.substring(0, jarIndex + 4);

        int schemeIndex = jarPath.indexOf(":/");
        if (schemeIndex >= 0) {
            String scheme = jarPath.substring(0, schemeIndex).toLowerCase();
            if ("file".equals(scheme) || "union".equals(scheme) || "jar".equals(scheme)) {
                jarPath = jarPath.substring(schemeIndex + 2);
            }
        }

        jarPath = jarPath.replace("%23", "#");
        jarPath = java.net.URLDecoder.decode(jarPath, StandardCharsets.UTF_8);

        // Strip the leading slash before a Windows drive letter ("/C:/...")
        if (jarPath.startsWith("/") && jarPath.length() > 2 && jarPath.charAt(2) == ':') {
            jarPath = jarPath.substring(1);
        }

        return jarPath;
    }

    private static int enumerateAndExecuteFromJar(JarFile jar, Globals globals, Set<String> seen, String jarPath) {
        List<String> toExecute = new ArrayList<>();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            // Names keep any subfolder below mlua/scripts, such as "sub/a.mixin.lua". The name
            // filter only checks the ending, so nested scripts are accepted too.
            if (name.startsWith("mlua/scripts/") && !entry.isDirectory()) {
                String fileName = name.substring("mlua/scripts/".length());
                if (isEarlyMixinScriptName(fileName) && seen.add(fileName)) {
                    toExecute.add(fileName);
                }
            }
        }

        if (toExecute.isEmpty()) {
            return 0;
        }

        // Sorting gives a stable order, since jar entry order depends on how the jar was built.
        Collections.sort(toExecute);
        LOGGER.info("[MLua] Early bootstrapping {} mixin scripts from JAR {}", toExecute.size(), jarPath);

        int count = 0;
        for (String scriptName : toExecute) {
            String entryName = "mlua/scripts/" + scriptName;
            JarEntry entry = jar.getJarEntry(entryName);
            if (entry != null) {
                try {
                    String source = new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    executeScript(scriptName, "JAR " + jarPath,
                        () -> globals.load(TRANSPILER.transpile(source), scriptName).call());
                    count++;
                } catch (Exception e) {
                    LOGGER.error("[MLua] Failed to read script '{}': {}", scriptName, e.getMessage());
                }
            }
        }

        return count;
    }

    /**
     * LuaError is a RuntimeException, so script errors are caught and logged here. A non-Exception
     * Throwable travels up to bootstrap's catch-all instead.
     */
    private static void executeScript(String name, String sourceLabel, java.util.concurrent.Callable<?> task) {
        try {
            task.call();
            LOGGER.info("[MLua] Early-executed mixin script: {} from {}", name, sourceLabel);
        } catch (Exception e) {
            LOGGER.error("[MLua] Early mixin script '{}' from {} failed: {}", name, sourceLabel, e.toString());
        }
    }

    /**
     * A LuaError is rethrown unchanged so its message and traceback survive. Any other exception
     * is wrapped in a LuaError so that Lua pcall can catch it.
     */
    private static LuaValue earlyMixinFn(Function<Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return fn.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.toString());
                }
            }
        };
    }

    /**
     * Every key lookup returns a new function that logs the call and returns nil. A script can
     * therefore call any method on an unsupported service during early bootstrap without failing.
     */
    private static LuaTable createNoopStub(String serviceName) {
        LOGGER.warn("[MLua] Early bootstrap: GetService(\"{}\") - no-op stub", serviceName);
        return new LuaTable() {
            @Override
            public LuaValue get(LuaValue key) {
                return earlyMixinFn(args -> {
                    LOGGER.info("[MLua] Early bootstrap: stub {}.{} called", serviceName, key);
                    return LuaValue.NIL;
                });
            }
        };
    }

    private static boolean isEarlyMixinScript(Path path) {
        return isEarlyMixinScriptName(path.getFileName().toString());
    }

    /**
     * There are three cases. A plain ".mixin.lua" name always runs, a ".client.mixin.lua" name
     * runs only when isClientEnvironment is true, and a ".server.mixin.lua" name always runs. For
     * example, "hud.client.mixin.lua" is skipped when mlua.launchTarget is "server". Any other
     * name is rejected.
     */
    private static boolean isEarlyMixinScriptName(String name) {
        if (name.endsWith(".mixin.lua")
            && !name.endsWith(".client.mixin.lua")
            && !name.endsWith(".server.mixin.lua")) {
            return true;
        }
        if (name.endsWith(".client.mixin.lua")) {
            return isClientEnvironment();
        }
        if (name.endsWith(".server.mixin.lua")) {
            return true;
        }
        return false;
    }

    /**
     * An explicit mlua.launchTarget decides on its own, so a value without "client" means not
     * client even if other hints contain it. Otherwise any hint containing "client", in any case,
     * is enough.
     */
    private static boolean isClientEnvironment() {
        String target = System.getProperty("mlua.launchTarget");
        if (target != null) {
            return target.toLowerCase().contains("client");
        }

        String[] hints = {
            System.getProperty("sun.java.command"),
            System.getProperty("libraryDirectory"),
            System.getProperty("launchTarget")
        };
        for (String hint : hints) {
            if (hint != null && hint.toLowerCase().contains("client")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inject, Overwrite, Redirect and ModifyArg share one pattern. Each reads the target class
     * from argument 2, the method from argument 3 and an options table from argument 4, then
     * builds a callback id. It registers the callback only when it is a function, remaps the rule
     * through MLuaMixinTargetMapper, adds it to the engine and returns no values.
     */
    private static LuaTable createEarlyMixinService() {
        LuaTable t = new LuaTable();

        t.set("CallOriginal",
            earlyMixinFn(args -> MLuaMixinCallbackRegistry.callOriginalLua()));

        t.set("Inject",
            earlyMixinFn(args -> {
                String targetClass = args.checkjstring(2);
                String methodName = args.checkjstring(3);
                LuaTable opts = args.checktable(4);

                // at defaults to "HEAD". An unknown name makes InjectionPoint.valueOf throw, and
                // earlyMixinFn turns that into a LuaError for the script.
                String at = opts.get("at").optjstring("HEAD");
                String descriptor = opts.get("descriptor").optjstring(null);
                LuaValue callback = opts.get("callback");

                // The id is built from names as written in the script, before remapping, for
                // example "a.B#tick:inject:HEAD". The rule carries this id unchanged, so the
                // engine can find the callback.
                String cid = targetClass + "#" + methodName + ":inject:" + at;
                if (callback.isfunction()) {
                    MixinRuleEngine.get().registerCallback(cid, callback);
                }

                MLuaMixinRule rule = MLuaMixinTargetMapper.remapRule(new MLuaMixinRule(targetClass, methodName,
                    descriptor, MixinType.INJECT, InjectionPoint.valueOf(at), null, 0, cid));
                MixinRuleEngine.get().addRule(rule);

                LOGGER.info("[MLua] Early-registered Inject mixin: {}#{}{}",
                    rule.targetClassName(), methodName,
                    rule.methodDescriptor() != null ? " " + rule.methodDescriptor() : "");
                return LuaValue.NONE;
            }));

        t.set("Overwrite",
            earlyMixinFn(args -> {
                String targetClass = args.checkjstring(2);
                String methodName = args.checkjstring(3);
                LuaTable opts = args.checktable(4);

                String descriptor = opts.get("descriptor").optjstring(null);
                LuaValue callback = opts.get("callback");

                // Nothing follows ":overwrite:", so there is one id per class and method, whatever
                // the descriptor.
                String cid = targetClass + "#" + methodName + ":overwrite:";
                if (callback.isfunction()) {
                    MixinRuleEngine.get().registerCallback(cid, callback);
                }

                MLuaMixinRule rule = MLuaMixinTargetMapper.remapRule(new MLuaMixinRule(targetClass, methodName,
                    descriptor, MixinType.OVERWRITE, null, null, 0, cid));
                MixinRuleEngine.get().addRule(rule);

                LOGGER.info("[MLua] Early-registered Overwrite mixin: {}#{}{}",
                    rule.targetClassName(), methodName,
                    rule.methodDescriptor() != null ? " " + rule.methodDescriptor() : "");
                return LuaValue.NONE;
            }));

        t.set("Redirect",
            earlyMixinFn(args -> {
                String targetClass = args.checkjstring(2);
                String methodName = args.checkjstring(3);
                LuaTable opts = args.checktable(4);

                // A Redirect needs a string target. checkjstring raises a LuaError when it is
                // missing.
                String target = opts.get("target").checkjstring();
                LuaValue callback = opts.get("callback");

                String cid = targetClass + "#" + methodName + ":redirect:" + target;
                if (callback.isfunction()) {
                    MixinRuleEngine.get().registerCallback(cid, callback);
                }

                MLuaMixinRule rule = MLuaMixinTargetMapper.remapRule(new MLuaMixinRule(targetClass, methodName,
                    null, MixinType.REDIRECT, null, target, 0, cid));
                MixinRuleEngine.get().addRule(rule);

                LOGGER.info("[MLua] Early-registered Redirect mixin: {}#{} -> {}",
                    rule.targetClassName(), methodName, rule.redirectTarget());
                return LuaValue.NONE;
            }));

        t.set("ModifyArg",
            earlyMixinFn(args -> {
                String targetClass = args.checkjstring(2);
                String methodName = args.checkjstring(3);
                LuaTable opts = args.checktable(4);

                String target = opts.get("target").checkjstring();
                // index defaults to 0, and the int cast truncates, so 1.7 becomes 1. An example id
                // is "a.B#m:modifyarg:c.D.e@1".
                int index = (int) opts.get("index").optdouble(0);
                LuaValue callback = opts.get("callback");

                String cid = targetClass + "#" + methodName + ":modifyarg:" + target + "@" + index;
                if (callback.isfunction()) {
                    MixinRuleEngine.get().registerCallback(cid, callback);
                }

                MLuaMixinRule rule = MLuaMixinTargetMapper.remapRule(new MLuaMixinRule(targetClass, methodName,
                    null, MixinType.MODIFY_ARG, null, target, index, cid));
                MixinRuleEngine.get().addRule(rule);

                LOGGER.info("[MLua] Early-registered ModifyArg mixin: {}#{} -> {}[{}]",
                    rule.targetClassName(), methodName, rule.redirectTarget(), index);
                return LuaValue.NONE;
            }));

        return t;
    }
}
