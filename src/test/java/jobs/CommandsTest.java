/*
 * Tests the Lua Commands service and the /mlua class views in one client-mode HostRun. At start a
 * commands script registers typed, greet, secret, fails and ping, and a server script turns
 * '!exec' chat lines into Commands:Execute calls. Six bad scripts and one late server-side
 * registration each break one registration rule, and relay calls Execute from inside its own run.
 * Tests send lines as the console or, through 'as', as a named player, then check the tagged
 * output lines and the run's log. All tests share the run, so players who joined and the operator
 * status given to Bob carry over into later tests.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the started host in client mode: Lua-defined commands (typed arguments, context
 * functions, aliases, permission, parse errors, run_client), Commands:Execute and
 * GetRegisteredCommands, /mlua inspect and /mlua viewclass; then the registration rules.
 */
class CommandsTest {
    @TempDir
    static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // Arguments after the flag come in pairs of file name and text; only the *.commands.lua
        // files register during the commands phase, so late.server.lua is rejected.
        run = HostRun.start(gameDir, true,
            "cmds.commands.lua", String.join("\n",
                "local Commands = Minecraft:GetService('Commands')",
                "Commands:Register('typed', {",
                "  description = 'every type',",
                "  arguments = {",
                "    {name = 's', type = 'string'}, {name = 'i', type = 'integer'}, {name = 'n', type = 'number'},",
                "    {name = 'b', type = 'boolean'}, {name = 'p', type = 'player'}, {name = 'ps', type = 'players'},",
                "    {name = 'bp', type = 'block_pos'}, {name = 'v', type = 'vec3'}, {name = 'id', type = 'resource_location'},",
                "    {name = 'dim', type = 'dimension'}, {name = 'rest', type = 'greedy_string'} },",
                "  run = function(ctx, a)",
                "    ctx:Reply('s=' .. a.s .. ' i=' .. a.i .. ' n=' .. a.n .. ' b=' .. tostring(a.b) .. ' p=' .. a.p:GetName()",
                "      .. ' ps=' .. #a.ps .. ' bp=' .. a.bp.X .. ',' .. a.bp.Y .. ',' .. a.bp.Z",
                "      .. ' v=' .. a.v.X .. ',' .. a.v.Y .. ',' .. a.v.Z .. ' id=' .. a.id .. ' dim=' .. a.dim .. ' rest=' .. a.rest)",
                "  end })",
                "Commands:Register('greet', {",
                "  aliases = {'hello', 'Bad Alias', 'hi'},",
                "  run = function(ctx) ctx:Reply('hi ' .. ctx.Source); ctx:Broadcast('everyone: ' .. ctx.Source); ctx:Error('oops ' .. ctx.Source) end })",
                "Commands:Register('secret', { permission = 2, aliases = {'sec'}, run = function(ctx) ctx:Reply('secret ok') end })",
                "Commands:Register('fails', { run = function(ctx) error('broken handler') end })",
                "Commands:Register('ping', {",
                "  arguments = {{name = 'n', type = 'integer'}, {name = 'pos', type = 'block_pos'}, {name = 'dim', type = 'dimension'}},",
                "  run = function(ctx, a) ctx:Reply('server ping ' .. a.n) end,",
                "  run_client = function(ctx, a) print('client ping ' .. a.n .. ' at ' .. a.pos.X .. ',' .. a.pos.Y .. ',' .. a.pos.Z",
                "    .. ' in ' .. a.dim .. ' by ' .. ctx.Source) end })"),
            "exec.server.lua", String.join("\n",
                "local Commands = Minecraft:GetService('Commands')",
                "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
                "  local line = string.match(e.Message, '^!exec (.*)$')",
                "  if line then",
                "    e.Player:SendMessage('exec ' .. line .. ' -> ' .. Commands:Execute(line)",
                "      .. ' names ' .. table.concat(Commands:GetRegisteredCommands(), ','))",
                "  end",
                "end)"),

            // the rules: each script fails on its first bad registration and is skipped
            "bad1.commands.lua", "Minecraft:GetService('Commands'):Register('Bad', { run = function() end })",
            "bad2.commands.lua", "Minecraft:GetService('Commands'):Register('-dash', { run = function() end })",
            "bad3.commands.lua", "Minecraft:GetService('Commands'):Register('dup', { run = function() end }); Minecraft:GetService('Commands'):Register('dup', { run = function() end })",
            "bad4.commands.lua", "Minecraft:GetService('Commands'):Register('norun', { description = 'x' })",
            "bad5.commands.lua", "Minecraft:GetService('Commands'):Register('badarg', { arguments = {{name = 'a b', type = 'string'}}, run = function() end })",
            "bad6.commands.lua", "Minecraft:GetService('Commands'):Register('badtype', { arguments = {{name = 'a', type = 'uuid'}}, run = function() end })",
            "late.server.lua", "Minecraft:GetService('Commands'):Register('late', { run = function() end })",
            "relay.commands.lua", "local C = Minecraft:GetService('Commands') C:Register('relay', { run = function(ctx) ctx:Reply('relay -> ' .. C:Execute('secret')"
                + " .. ' ' .. Minecraft:GetSide() .. ' ' .. #Minecraft:GetService('Players'):GetPlayers()) end })",
            "view.client.lua", "print('client script loaded')");
    }

    @AfterAll
    static void stop() {
        if (run != null) run.close();
    }

    @Test
    void registeredCommandRunsWithEveryArgumentType() {
        // The block_pos is 1 2 3 and the vec3 is 1.5 ~ -2, whose ~ resolves to 0 for the console;
        // everything after the dimension becomes the greedy string.
        String out = run.handle("join Alex",
            "/typed word 5 2.5 true Alex @a 1 2 3 1.5 ~ -2 minecraft:stone minecraft:overworld the rest of it");
        // @a matches every online player, so ps is compared with the size of the server's player
        // list rather than a fixed count.
        int online = run.host().server().method_3760().method_14571().size();
        assertTrue(out.contains("[console] s=word i=5 n=2.5 b=true p=Alex ps=" + online + " bp=1,2,3 v=1.5,0,-2 id=minecraft:stone"
            + " dim=minecraft:overworld rest=the rest of it"), out);
    }

    @Test
    void replyBroadcastAndErrorReachTheSenderThroughAnAlias() {
        // hello is an alias of greet; Reply and Error go to the sender, while Broadcast goes to
        // everyone.
        String out = run.handle("as Player /hello");
        assertTrue(out.contains("[to Player] hi Player"), out);
        assertTrue(out.contains("[broadcast] everyone: Player"), out);
        assertTrue(out.contains("[to Player] oops Player"), out);
        assertTrue(run.handle("as Player /hi").contains("[to Player] hi Player"));
    }

    @Test
    void permissionIsRequiredByTheCommandAndItsAliases() {
        run.handle("join Bob");
        // Bob is not an operator, so permission 2 rejects both the name and the sec alias, each
        // message quoting the word typed; the console passes.
        assertTrue(run.handle("as Bob /secret").contains("[to Bob] You do not have permission to use 'secret'"));
        assertTrue(run.handle("as Bob /sec").contains("[to Bob] You do not have permission to use 'sec'"));
        assertTrue(run.handle("/secret").contains("[console] secret ok"));
        // Once Bob is made an operator through the player list, the alias runs for him too.
        run.host().server().method_3760().setOp(run.host().server().method_3760().method_14566("Bob").method_7334(), true);
        assertTrue(run.handle("as Bob /sec").contains("[to Bob] secret ok"));
    }

    @Test
    void badArgumentTextGivesTheParseError() {
        // Position 11 is where 'five' starts in 'typed word five ...', counting from 0.
        assertTrue(run.handle("/typed word five 2.5 true Player @a 1 2 3 1 2 3 a:b minecraft:overworld x")
            .contains("[console] Invalid value for argument 'i' at position 11: Invalid integer 'five'"));
        assertTrue(run.handle("/typed word 5 2.5 maybe Player @a 1 2 3 1 2 3 a:b minecraft:overworld x")
            .contains("[console] Invalid value for argument 'b'"));
        // Stopping after the second argument leaves the required arguments missing.
        assertTrue(run.handle("/typed word 5").contains("[console] Incomplete command"));
    }

    @Test
    void failuresWhileRunningAreReportedToTheSender() {
        // These lines parse, but resolving player Nobody and dimension the_end fails during the
        // run; that failure and a Lua error() inside a handler are both reported with the Command
        // failed prefix.
        assertTrue(run.handle("/typed word 5 2.5 true Nobody @a 1 2 3 1 2 3 a:b minecraft:overworld x")
            .contains("[console] [MLua] Command failed: No player was found"));
        assertTrue(run.handle("/typed word 5 2.5 true Player @a 1 2 3 1 2 3 a:b minecraft:the_end x")
            .contains("[console] [MLua] Command failed: Unknown dimension: minecraft:the_end"));
        assertTrue(run.handle("/fails").contains("[console] [MLua] Command failed:"));
    }

    @Test
    void runClientReachesTheClientOfThePlayerWhoRanIt() {
        // The server run replies to Player, and after a tick run_client prints on the client with
        // the same arguments and the source name.
        String out = run.handle("as Player /ping 7 4 5 6 minecraft:overworld", "tick 1");
        assertTrue(out.contains("[to Player] server ping 7"), out);
        assertTrue(out.contains("client ping 7 at 4,5,6 in minecraft:overworld by Player"), out);
        run.handle("join Carol");
        // Carol's run still gets the server reply, but run_client prints nothing on this run's
        // client, which belongs to Player.
        out = run.handle("as Carol /ping 8 0 0 0 minecraft:overworld", "tick 1");
        assertTrue(out.contains("[to Carol] server ping 8"), out);
        assertFalse(out.contains("client ping 8"), out);
    }

    @Test
    void executeRunsALineAsTheServerAndRegisteredCommandsAreListed() {
        // Execute returns 1 for a line that ran and 0 for an unknown one; dup is listed because
        // bad3's first registration succeeded before its second call failed.
        String out = run.handle("chat Player !exec secret");
        assertTrue(out.contains("[console] secret ok"), out);
        assertTrue(out.contains("[to Player] exec secret -> 1 names dup,typed,greet,secret,fails,ping"), out);
        out = run.handle("chat Player !exec nosuchcommand");
        assertTrue(out.contains("[console] Unknown command: nosuchcommand"), out);
        assertTrue(out.contains("[to Player] exec nosuchcommand -> 0 names"), out);
    }

    @Test
    void inspectAndViewclassPrintTheClassMembers() {
        String out = run.handle("as Player /mlua inspect java.lang.Runnable");
        // inspect and viewclass both print Lua-style stubs of the class's methods; the first line
        // names the requested class together with its runtime class.
        assertTrue(out.contains("[to Player] [MLua] Class view: java.lang.Runnable (runtime: java.lang.Runnable)"), out);
        assertTrue(out.contains("[to Player] function Runnable:run() end"), out);
        out = run.handle("/mlua viewclass java.util.concurrent.atomic.AtomicInteger");
        assertTrue(out.contains("[console] function AtomicInteger:incrementAndGet() end"), out);
        assertTrue(run.handle("/mlua inspect no.such.Type").contains("[console] [MLua] Class not found: no.such.Type"));
    }

    @Test
    void registrationRules() {
        String log = run.output();
        // Each bad script stops at its first failing registration and is logged with the script's
        // id and line number.
        assertTrue(log.contains("Command script 'mlua:bad1.commands.lua' failed and was skipped: mlua:bad1.commands.lua:1 [MLua] Invalid command name: Bad"), log);
        assertTrue(log.contains("[MLua] Invalid command name: -dash"), log);
        assertTrue(log.contains("[MLua] Duplicate command registration: dup"), log);
        assertTrue(log.contains("[MLua] Command 'norun' requires a run and/or run_client function"), log);
        assertTrue(log.contains("[MLua] Invalid command argument name: a b"), log);
        assertTrue(log.contains("[MLua] Unsupported command argument type: uuid"), log);
        assertTrue(log.contains("[MLua] Cannot register command 'late': commands must be registered during run_commands"), log);
        // an alias failing the name rule is dropped; the others stay
        assertTrue(run.handle("/Bad").contains("[console] Unknown command: Bad"));
    }

    @Test
    void executeRunsInsideACommandsOwnRun() {
        // relay calls Execute('secret') inside its own run, so secret ok reaches the console, and
        // the 1 it returns appears in the reply.
        String out = run.handle("as Player /relay");
        assertTrue(out.contains("[console] secret ok"), out);
        // the run keeps the commands script's server side and sees the live server's players
        assertTrue(out.matches("(?s).*\\[to Player\\] relay -> 1 SERVER [1-9].*"), out);
    }
}
