package jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host runs from the mod jar in a JVM of its own, as the
 * README starts it, so the java agent can attach from that jar (through the helper JVM, since
 * the host JVM does not allow attaching to itself) and the transformer rewrites a stand-in class.
 */
class RuntimeMixinTest {
    @TempDir
    static Path dir;
    static String output;

    @BeforeAll
    static void start() throws Exception {
        Path jar = modJar(dir.resolve("mlua.jar"));
        Path gameDir = dir.resolve("game");
        Path scripts = Files.createDirectories(gameDir.resolve("mlua/scripts"));
        // class_1309 is loaded before the mixin phase, so its rules reach it by retransformation.
        Files.writeString(scripts.resolve("combat.mixin.lua"), String.join("\n",
                "local Java = Minecraft:GetService('Java')",
                "local Mixin = Minecraft:GetService('Mixin')",
                "print('mixin script', Minecraft.IsServer == nil and 'early' or 'runtime', type(Java:Inspect('net.minecraft.class_2338')))",
                "Mixin:Inject('net.minecraft.class_1309', 'method_5643', { at = 'HEAD', callback = function(self, source, amount)",
                "  print('HEAD hurt ' .. tostring(amount))",
                "  if amount == 13 then return false end",
                "end })",
                "Mixin:Inject('net.minecraft.class_1309', 'method_5643', { at = 'RETURN', callback = function(self, result, source, amount)",
                "  print('RETURN hurt ' .. tostring(result) .. ' ' .. tostring(amount))",
                "end })",
                "Mixin:Redirect('net.minecraft.class_1309', 'method_5643', { target = 'Lnet/minecraft/class_1282;method_5529()Lnet/minecraft/class_1297;', callback = function(self, source, amount)",
                "  print('REDIRECT attacker of ' .. tostring(amount))",
                "end })",
                "Mixin:ModifyArg('net.minecraft.class_1309', 'method_5643', { target = 'Lnet/minecraft/class_1309;method_6033(F)V', index = 0, callback = function(self, source, amount)",
                "  print('MODIFYARG health of ' .. tostring(amount))",
                "end })"));
        // Attribute instances are first made after preLaunch: the class is rewritten as it loads.
        Files.writeString(scripts.resolve("attributes.mixin.lua"), String.join("\n",
                "local Mixin = Minecraft:GetService('Mixin')",
                "Mixin:Overwrite('net.minecraft.class_1324', 'method_6194', { callback = function(self)",
                "  return Mixin:CallOriginal() * 2",
                "end })"));
        Files.writeString(scripts.resolve("late.server.lua"), String.join("\n",
                "local ok, err = pcall(function() return Minecraft:GetService('Mixin').Inject end)",
                "print('server mixin', ok, err)"));
        // An Overwrite returning an object; Redirect and ModifyArg on one call of class_1309 only.
        Files.writeString(scripts.resolve("place.mixin.lua"), String.join("\n",
                "local Mixin = Minecraft:GetService('Mixin')",
                "Mixin:Overwrite('net.minecraft.class_1750', 'method_8037', { callback = function(self)",
                "  return Mixin:CallOriginal():method_10069(2, 0, 0)",
                "end })",
                "Mixin:Redirect('net.minecraft.class_1309', 'method_5643', { target = 'Lnet/minecraft/class_1309;method_6033(F)V', callback = function(self, source, amount)",
                "  print('REDIRECT health of ' .. tostring(amount))",
                "end })",
                "Mixin:ModifyArg('net.minecraft.class_1309', 'method_5643', { target = 'Lnet/minecraft/class_1309;method_6078(Lnet/minecraft/class_1282;)V', callback = function(self, source, amount)",
                "  print('MODIFYARG death of ' .. tostring(amount))",
                "end })"));
        Files.writeString(scripts.resolve("give.server.lua"),
                "Minecraft:GetService('Players').PlayerAdded:Connect(function(p) p:GiveItem('minecraft:stone', 1) end)");

        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classPath = jar + File.pathSeparator + System.getProperty("java.class.path");
        Process process = new ProcessBuilder(java, "-cp", classPath, ExampleHost.class.getName(), "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(String.join("\n", "join Alex", "hurt Alex 5", "hurt Alex 13", "place Alex 3 1 3", "break Alex 5 1 3", "stop", "").getBytes(StandardCharsets.UTF_8));
        }
        byte[] out = process.getInputStream().readAllBytes();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "host did not stop");
        output = new String(out, StandardCharsets.UTF_8);
    }

    /** The mod jar as pom.xml's jar plugin builds it: the mod's classes and resources, the agent manifest. */
    static Path modJar(Path jar) throws IOException {
        Path classes = Paths.get(dev.alrabex.agent.MLuaMixinAgent.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Premain-Class", "dev.alrabex.agent.MLuaMixinAgent");
        main.putValue("Agent-Class", "dev.alrabex.agent.MLuaMixinAgent");
        main.putValue("Can-Retransform-Classes", "true");
        main.putValue("Can-Redefine-Classes", "true");
        List<String> standIns = List.of("net/minecraft/", "net/fabricmc/", "com/mojang/", "host/");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
             Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
                if (standIns.stream().anyMatch(name::startsWith)) continue;
                out.putNextEntry(new JarEntry(name));
                Files.copy(file, out);
                out.closeEntry();
            }
        }
        return jar;
    }

    private static int at(String text, int from) {
        int i = output.indexOf(text, from);
        assertTrue(i >= 0, "missing after " + from + ": " + text + "\n" + output);
        return i;
    }

    /** The preLaunch entrypoint attaches the agent from the jar, then runs the mixin scripts with the Mixin and Java services. */
    @Test
    void preLaunchAttachesTheAgentAndRunsMixinScripts() {
        int installed = at("Installed MLua runtime transformer via java agent", 0);
        int attached = at("Self-attach agent loaded from " + dir.resolve("mlua.jar"), installed);
        int early = at("mixin script\tearly\ttable", attached);
        at("Early bootstrap complete - 3 scripts executed, 8 mixin rules registered", early);
    }

    /** Inject HEAD and RETURN, Redirect and ModifyArg on a class already loaded, by retransformation. */
    @Test
    void luaMixinsRunWhenTheRetransformedMethodIsCalled() {
        int hurt = at("INFO MLua - HEAD hurt 5", 0);
        hurt = at("INFO MLua - REDIRECT attacker of 5", hurt);
        hurt = at("INFO MLua - MODIFYARG health of 5", hurt);
        hurt = at("INFO MLua - RETURN hurt true 5", hurt);
        at("[host] Alex hurt, health", hurt);
    }

    /** A HEAD callback's value is the method's result and skips its body. */
    @Test
    void headCallbackCancels() {
        int cancelled = at("INFO MLua - HEAD hurt 13", 0);
        at("[host] Alex not hurt", cancelled);
        assertTrue(output.indexOf("MODIFYARG health of 13") < 0, output);
    }

    /** Overwrite with CallOriginal on a class rewritten as it loads: the attribute value doubles (max health 40). */
    @Test
    void overwriteCallsTheOriginal() {
        at("Applied Overwrite mixin: net.minecraft.class_1324#method_6194", 0);
        at("[host] Alex hurt, health 35.0", 0);
    }

    /** The Mixin service refuses a script outside the mixin and registry phases. */
    @Test
    void mixinServiceOnlyInMixinAndRegistryPhases() {
        at("server mixin false mlua:late.server.lua:1 [MLua] Mixins can only be registered during the mixin or registry phase", 0);
    }

    /** An Overwrite's object result is used by the game: the block lands two blocks east of the clicked one. */
    @Test
    void overwriteReturnsAnObject() {
        at("[host] Alex broke Block{minecraft:stone}", at("[host] Alex placed Block{minecraft:stone}", 0));
    }

    /** Redirect and ModifyArg fire only at calls of the method their target names, once per call. */
    @Test
    void redirectAndModifyArgMatchOnlyTheirTarget() {
        int once = at("REDIRECT health of 5", 0);
        assertTrue(output.indexOf("REDIRECT health of", once + 1) < 0 && output.indexOf("MODIFYARG death") < 0, output);
    }
}
