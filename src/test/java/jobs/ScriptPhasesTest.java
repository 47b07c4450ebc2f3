package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example host calls the mod's entrypoints on a client with its
 * integrated server; the scripts of the game folder run by phase (script print goes to the log
 * as "INFO MLua - ...").
 */
class ScriptPhasesTest {
    @TempDir
    static Path gameDir;
    static HostRun run;
    static String out;

    @BeforeAll
    static void start() throws Exception {
        run = HostRun.start(gameDir, true,
                "a_fail.server.lua", "error('boom in a_fail')",
                "b_ok.server.lua", "print('phase server b', Minecraft:GetSide())",
                "sub/deep.server.lua", "print('phase server deep')",
                "c.client.lua", "print('phase client c', Minecraft:GetSide())",
                "d.registry.lua", "print('phase registry d', run_server == nil)",
                "e.register.lua", "print('phase registry e')",
                "f.commands.lua", "print('phase commands f', Minecraft:GetSide())",
                "g.mixin.lua", "print('phase mixin g', Minecraft.IsServer == nil and 'early' or 'runtime')",
                "h.server.mixin.lua", "print('phase mixin h', Minecraft.IsServer == nil and 'early' or 'runtime')",
                "i.client.mixin.lua", "print('phase mixin i', Minecraft.IsServer == nil and 'early' or 'runtime')",
                "plain.lua", "local my_run_server = 1\nprint('plain module ran')",
                "entry.lua", String.join("\n",
                        "print('entry top')",
                        "local function show(ctx) print('entry', ctx.ModId, ctx.ScriptName, ctx.Phase, tostring(ctx.IsRuntime), Minecraft:GetSide()) end",
                        "function run_mixin(ctx) show(ctx) end",
                        "function run_registry(ctx) show(ctx) end",
                        "function run_commands(ctx) show(ctx) end",
                        "function run_server(ctx) show(ctx) end",
                        "function run_client(ctx) show(ctx) end"),
                "returned.lua", "return { run_server = function(ctx) print('returned entry', ctx.Phase) end }",
                "bad_entry.lua", "run_server = 5",
                "lib/util.lua", "print('util loaded', Minecraft:GetSide())\nreturn { n = 0 }",
                "lib/helper.lua", "local u = Require('./util')\nu.n += 1\nreturn { util = u }",
                "lib/cyc_a.lua", "return Require('./cyc_b')",
                "lib/cyc_b.lua", "return Require('./cyc_a')",
                "req.server.lua", String.join("\n",
                        "local a = Require('./lib/util')",
                        "local b = Require('mlua.lib.util')",
                        "local h = Require('lib.helper')",
                        "print('require server', a == b, h.util == a, a.n)"),
                "req.client.lua", "local a = Require('lib.util')\nprint('require client', a.n)",
                "reqerr.server.lua", String.join("\n",
                        "print('require missing', pcall(Require, 'lib.nothing'))",
                        "print('require escape', pcall(Require, '../outside'))",
                        "print('require cycle', pcall(Require, 'lib.cyc_a'))"),
                "luau.server.lua", String.join("\n",
                        "local total: number = 0",
                        "for i = 1, 5 do",
                        "  if i == 3 then continue end",
                        "  total += i",
                        "end",
                        "local kind = if total > 10 then 2 else 1 end",
                        "local t = { type = 'field' }",
                        "print(`luau {total} {kind}`, type(t), t.type)"),
                "sides.server.lua", String.join("\n",
                        "Minecraft:GetService('Players').PlayerAdded:Connect(function(p)",
                        "  print('server handler side', Minecraft:GetSide())",
                        "  task.delay(1, function() print('handler task side', Minecraft:GetSide()) end)",
                        "end)"),
                "j.mixin.lua", "local n: number = 3\nn //= 2\nlocal p = if Minecraft.IsServer == nil then 'early' else 'runtime' end\nprint('luau mixin', n, p)");
        run.handle("tick 3");
        out = run.output();
    }

    @AfterAll
    static void stop() {
        if (run != null) run.close();
    }

    private static int at(String text) {
        int i = out.indexOf(text);
        assertTrue(i >= 0, "missing: " + text + "\n" + out);
        return i;
    }

    private static int count(String text) {
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The main entrypoint boots the runtime (registry phase), the server events and the client tick run the rest. */
    @Test
    void fabricInitBootsTheRuntimeOnServerAndClient() {
        at("INFO MLua - phase registry d");
        at("INFO MLua - phase commands f SERVER");
        at("INFO MLua - phase server b SERVER");
        at("INFO MLua - phase client c CLIENT");
    }

    /** Each suffix in its phase, phases in order, on both sides. */
    @Test
    void scriptsRunInTheirPhaseAndOrder() {
        int mixin = at("INFO MLua - phase mixin g runtime");
        assertTrue(mixin < at("INFO MLua - phase mixin h runtime"));
        assertTrue(mixin < at("INFO MLua - phase mixin i runtime"));
        int registry = at("INFO MLua - phase registry e");
        assertTrue(mixin < registry && registry < at("INFO MLua - phase commands f SERVER"));
        assertTrue(at("INFO MLua - phase commands f SERVER") < at("INFO MLua - phase server b SERVER"));
        assertTrue(at("INFO MLua - phase server b SERVER") < at("INFO MLua - phase commands f CLIENT"));
        assertTrue(at("INFO MLua - phase commands f CLIENT") < at("INFO MLua - phase client c CLIENT"));
        at("INFO MLua - phase server deep");
        // the preLaunch bootstrap ran the mixin scripts too, before the runtime
        assertTrue(at("phase mixin g\tearly") < mixin);
        assertEquals(1, count("phase client c"), "client scripts run once");
    }

    /** A failing script is reported and skipped; the next of its phase still runs. */
    @Test
    void aFailingScriptIsSkippedAndTheRestRun() {
        int failed = at("Server script 'mlua:a_fail.server.lua' failed and was skipped: mlua:a_fail.server.lua:1 boom in a_fail");
        assertTrue(failed < at("INFO MLua - phase server b SERVER"));
        assertFalse(out.contains("plain module ran"), "a plain module without entrypoints is not run by itself");
    }

    /** Each run_* function in its phase, with the ctx table. */
    @Test
    void entrypointFunctionsRunInTheirPhaseWithContext() {
        int mixin = at("INFO MLua - entry mlua mlua:entry.lua MIXIN false SERVER");
        int registry = at("INFO MLua - entry mlua mlua:entry.lua REGISTRY false SERVER");
        int commands = at("INFO MLua - entry mlua mlua:entry.lua COMMANDS false SERVER");
        int server = at("INFO MLua - entry mlua mlua:entry.lua RUNTIME true SERVER");
        int client = at("INFO MLua - entry mlua mlua:entry.lua RUNTIME true CLIENT");
        assertTrue(mixin < registry && registry < commands && commands < server && server < client, out);
    }

    /** The body runs once, a returned table counts, globals do not leak, a non-function fails. */
    @Test
    void entrypointRules() {
        assertEquals(1, count("INFO MLua - entry top"), out);
        at("INFO MLua - returned entry RUNTIME");
        at("INFO MLua - phase registry d true");
        at("Entrypoint 'run_server' in mlua:bad_entry.lua must be a function.");
    }

    /** Relative and absolute paths reach one cached module per side. */
    @Test
    void requireLoadsModulesOncePerSide() {
        at("INFO MLua - require server true true 1");
        at("INFO MLua - require client 0");
        assertEquals(1, count("INFO MLua - util loaded SERVER"), out);
        assertEquals(1, count("INFO MLua - util loaded CLIENT"), out);
    }

    /** Error paths: a missing module, a path above the root, a cycle. */
    @Test
    void requireErrors() {
        at("INFO MLua - require missing false [MLua] Require could not find module 'lib.nothing'");
        at("INFO MLua - require escape false [MLua] Relative Require escaped script root: ../outside");
        int cycle = at("INFO MLua - require cycle false");
        assertTrue(out.indexOf("Circular Require detected", cycle) > cycle, out);
    }

    /** A host-run script gets the Luau dialect; the type() builtin and a 'type' field stay. */
    @Test
    void luauDialectInHostScripts() {
        at("INFO MLua - luau 12 2 table field");
    }

    /** Once the client scripts ran, a server script's handler and tasks keep the server side. */
    @Test
    void serverHandlersAndTasksKeepTheServerSideOnAClient() {
        String printed = run.handle("join Sam", "tick 2");
        assertTrue(printed.contains("INFO MLua - server handler side SERVER"), printed);
        assertTrue(printed.contains("INFO MLua - handler task side SERVER"), printed);
    }

    /** The preLaunch bootstrap runs a mixin script in the Luau dialect. */
    @Test
    void earlyMixinScriptsUseTheLuauDialect() {
        at("luau mixin\t1\tearly");
    }
}
