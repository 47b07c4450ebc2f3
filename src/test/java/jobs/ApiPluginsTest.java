/*
 * Checks that a second mod can extend the Lua bridge through MLuaApi and that its additions reach
 * both scripts and the game registries. The @BeforeAll records the API's state before start and
 * queues one lambda on ExampleHost.OTHER_MODS. That lambda registers a service, two globals, a
 * module, an item, a block, its block item and a creative tab. It then starts a single HostRun,
 * with the client flag false, that holds one registry script and one server script. Every test
 * shares that run and the output captured at start, and later tests drive the same run further
 * with handle calls.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrabex.api.MLuaApi;
import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.module.MLuaModule;

import host.ExampleHost;
import host.HostRun;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Another mod uses MLuaApi from its main entrypoint, run by the host after this mod's;
 * a plug-in module found by ServiceLoader (ProbePluginModule).
 */
class ApiPluginsTest {
    @TempDir
    static Path gameDir;
    /**
     * One host run shared by every test method, closed once in stop.
     */
    static HostRun run;
    static boolean availableBeforeStart;
    static IllegalStateException callBeforeStart;
    static String startOutput;

    @BeforeAll
    static void start() throws Exception {
        // Both reads come before HostRun.start, so the bridge is not yet installed: isAvailable
        // gives false and getItem throws the IllegalStateException whose message the first test
        // checks.
        availableBeforeStart = MLuaApi.isAvailable();
        callBeforeStart = assertThrows(IllegalStateException.class, () -> MLuaApi.getItem("othermod", "ruby"));
        // The lambda is only queued here; the host runs it during start, after this mod's
        // entrypoint, which is when these MLuaApi calls are expected to succeed.
        ExampleHost.OTHER_MODS.add(() -> {
            MLuaApi.registerService("OtherMod", context -> new OtherService());
            MLuaApi.registerGlobal("othermod", "OtherGlobal", LuaValue.valueOf("shared"));
            // Registered for Side.CLIENT only, so the server script started below prints it as
            // nil.
            MLuaApi.registerGlobal("othermod", "ClientGlobal", LuaValue.valueOf("client only"), Side.CLIENT);
            MLuaApi.registerModule(new MLuaModule() {
                @Override
                public String id() {
                    return "othermod_tools";
                }

                @Override
                public void contributeGlobals(Globals globals) {
                    globals.set("OtherTools", LuaValue.valueOf("tools"));
                }
            });
            // Item and block are handed over as suppliers; the second test then expects getItem,
            // getBlock and the registry lookups to return one and the same instance.
            MLuaApi.registerItem("othermod", "ruby", () -> new class_1792(new class_1792.class_1793()));
            MLuaApi.registerBlock("othermod", "ruby_block", () -> new class_2248(class_4970.class_2251.method_9637()));
            MLuaApi.registerBlockItem("othermod", "ruby_block");
            MLuaApi.registerCreativeTab("othermod", "gems", builder -> builder);
            MLuaApi.attachRegistries("othermod");
        });
        // With the client flag false only the registry and server scripts are run; the server
        // script prints the globals and the OtherMod result, then hooks chat to print the
        // ProbePlugin service's join count.
        run = HostRun.start(gameDir, false,
                "setup.registry.lua", "print(\"registry phase ran\")",
                "api.server.lua", String.join("\n",
                        "print(`globals: {OtherGlobal} {ClientGlobal} {OtherTools} {ProbePluginGreeting}`)",
                        "print(`service: {Minecraft:GetService(\"OtherMod\"):Twice(21)}`)",
                        "Minecraft:GetService(\"Chat\").OnMessage:Connect(function(e)",
                        "  print(`plug-in saw {Minecraft:GetService(\"ProbePlugin\"):Joins()} joins`)",
                        "end)"));
        // Captured once, so the first test can check what start printed after later tests have
        // added more output.
        startOutput = run.output();
    }

    @AfterAll
    static void stop() {
        // run stays null when start threw, hence the guard before close.
        if (run != null) run.close();
    }

    @Test
    void anotherModsGlobalsServicesAndModulesReachScripts() {
        assertFalse(availableBeforeStart);
        assertTrue(callBeforeStart.getMessage().contains("bridge is not installed"), callBeforeStart.getMessage());
        // ClientGlobal shows as nil on the server side, and ProbePluginGreeting comes from the
        // plug-in module found by ServiceLoader.
        assertTrue(startOutput.contains("globals: shared nil tools hello from a plug-in"), startOutput);
        // Twice(21) on OtherService returns 21 * 2 = 42.
        assertTrue(startOutput.contains("service: 42"), startOutput);
    }

    @Test
    void anotherModsItemsBlocksAndTabReachTheGameRegistries() {
        class_1792 ruby = MLuaApi.getItem("othermod", "ruby");
        assertNotNull(ruby);
        // The object from getItem must be identical to what the class_7923.field_41178 lookup
        // returns for othermod:ruby, and a second getItem call must return it again.
        assertSame(ruby, class_7923.field_41178.method_10223(class_2960.method_12829("othermod:ruby")));
        assertSame(ruby, MLuaApi.getItem("othermod", "ruby"));
        class_2248 block = MLuaApi.getBlock("othermod", "ruby_block");
        assertSame(block, class_7923.field_41175.method_10223(class_2960.method_12829("othermod:ruby_block")));
        class_1792 blockItem = class_7923.field_41178.method_10223(class_2960.method_12829("othermod:ruby_block"));
        // registerBlockItem put an item under the block's own id, and its method_7711 must return
        // the very block registered above.
        assertSame(block, ((class_1747) blockItem).method_7711());
        assertTrue(class_7923.field_44687.method_10250(class_2960.method_12829("othermod:gems")));
        // An id that was never registered gives null rather than an exception.
        assertEquals(null, MLuaApi.getItem("othermod", "missing"));
    }

    @Test
    void scriptRootRegisteredLaterRunsItsServerScriptsOnReloadButNotItsRegistryScripts() throws Exception {
        Path root = Files.createDirectories(gameDir.resolve("othermod-scripts"));
        Files.writeString(root.resolve("hello.server.lua"), "print(`other root: {Minecraft.PlaceId}`)");
        Files.writeString(root.resolve("late.registry.lua"), "print(\"late registry ran\")");
        // The root is registered after start, so nothing in it has run yet; the reload runs
        // hello.server.lua, whose PlaceId prints as othermod, while late.registry.lua is expected
        // never to run.
        MLuaApi.registerScriptRoot("othermod", root);
        String printed = run.handle("/mlua reload");
        assertTrue(printed.contains("other root: othermod"), printed);
        // output() holds everything the run has printed so far, so this catches the registry
        // script running at any point, not just during the reload.
        assertFalse(run.output().contains("late registry ran"), printed);
    }

    @Test
    void pluginEventHooksSeeGameEvents() {
        // Two joins followed by one chat line: the chat handler from api.server.lua prints the
        // join count kept by the ProbePlugin service, which must be 2.
        String printed = run.handle("join Alex", "join Bea", "chat Alex hi");
        assertTrue(printed.contains("plug-in saw 2 joins"), printed);
    }

    @Test
    void docsWrittenAtStartListEveryService() throws Exception {
        // Docs are written under mlua/docs in the game directory during start; the loop checks
        // three service pages, then the d.lua file's GetService overload for Scoreboard.
        Path docs = gameDir.resolve("mlua/docs");
        for (String page : new String[] {"scoreboard", "gui", "title"}) {
            assertTrue(Files.isRegularFile(docs.resolve("services/" + page + ".html")), page);
        }
        String dlua = Files.readString(docs.resolve("api/mlua.d.lua"));
        assertTrue(dlua.contains("---@overload fun(self: Minecraft, serviceName: \"Scoreboard\"): Scoreboard\n"), "Scoreboard overload");
    }

    /**
     * Service built by the registerService factory; scripts find it through GetService by the name
     * OtherMod.
     */
    static final class OtherService implements MLuaService, LuaBackedService {
        @Override
        public String name() {
            return "OtherMod";
        }

        @Override
        public LuaTable toLua() {
            LuaTable table = new LuaTable();
            // Scripts call Twice with a colon, so the function receives the table as self and the
            // number second; checkint raises a Lua error for a non-integer argument.
            table.set("Twice", new org.luaj.vm2.lib.TwoArgFunction() {
                @Override
                public LuaValue call(LuaValue self, LuaValue n) {
                    return LuaValue.valueOf(n.checkint() * 2);
                }
            });
            return table;
        }
    }
}
