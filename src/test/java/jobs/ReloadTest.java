/*
 * Drives one shared host run, a client with its integrated server started once with the scripts
 * built in start, through a fixed order of tests that each rely on what earlier ones left behind.
 * Test 1 has Bob join, test 2 reloads with Bob present, and test 4 edits a script on disk. Each
 * test sends commands through run.handle and checks the printed text it returns.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** On a client with its integrated server: /mlua reload, client hot reload, diagnostics. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReloadTest {
    /**
     * Shared by every test; test 4 edits view.client.lua under mlua/scripts in this folder.
     */
    @TempDir
    static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // A flat list of file name then source, kept mutable so the failing scripts can be
        // appended. The Runs global in count.server.lua shows whether a reload gives fresh state:
        // a reused global would print "server run 2".
        List<String> scripts = new ArrayList<>(List.of(
                "count.server.lua", "Runs = (Runs or 0) + 1\nprint(`server run {Runs}`)",
                "view.client.lua", "print(\"client run\")",
                "entry.lua", String.join("\n",
                        "function run_server(ctx) print(`entry {ctx.Phase} server`) end",
                        "function run_client(ctx) print(`entry {ctx.Phase} client`) end",
                        "function run_commands(ctx) print(\"entry commands\") end"),
                "hello.commands.lua", String.join("\n",
                        "Minecraft:GetService(\"Commands\"):Register(\"hello\", {",
                        "  run = function(ctx, args) print(\"hello ran\") end })"),
                "welcome.server.lua", String.join("\n",
                        "Minecraft:GetService(\"Players\").PlayerAdded:Connect(function(p) p:SendMessage(\"Welcome, \" .. p:GetName()) end)",
                        "Minecraft:GetService(\"Chat\").OnMessage:Connect(function(m) print(\"chat hook \" .. m.Message) end)"),
                "greet.client.lua", "Minecraft:GetService(\"Players\").PlayerAdded:Connect(function(p) print(\"client saw \" .. p:GetName()) end)"));
        // Nine failures, one more than the eight replayed to a later joiner, so fail1 drops out
        // and fail2 to fail9 remain.
        for (int i = 1; i <= 9; i++) {
            scripts.add("fail" + i + ".server.lua");
            scripts.add("error(\"failure number " + i + "\")");
        }
        run = HostRun.start(gameDir, true, scripts.toArray(String[]::new));
    }

    @AfterAll
    static void stop() {
        // run stays null if start threw, and then there is nothing to close.
        if (run != null) run.close();
    }

    /**
     * Counts lines that contain part, not occurrences, so a line with two matches counts once.
     */
    private static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }

    @Test
    @Order(1)
    void failingScriptsReachChatAndTheLastEightAreReplayedToAPlayerWhoJoinsLater() {
        assertTrue(run.output().contains("[to Player] [MLua] Server script 'mlua:fail9.server.lua' failed: mlua:fail9.server.lua:1 failure number 9"),
                run.output());
        // Bob joins after every failure was reported, so he only sees the replayed ones.
        String joined = run.handle("join Bob");
        assertEquals(8, count(joined, "[to Bob] [MLua] Server script"), joined);
        assertFalse(joined.contains("failure number 1"), joined);
        assertTrue(joined.contains("[to Bob] [MLua] Server script 'mlua:fail2.server.lua' failed"), joined);
    }

    @Test
    @Order(2)
    void operatorReloadRerunsServerEntrypointAndCommandScriptsWithFreshStateAndReloadsClients() {
        String printed = run.handle("/mlua reload");
        assertTrue(printed.contains("server run 1"), printed);
        assertFalse(printed.contains("server run 2"), printed);
        assertTrue(printed.contains("entry RUNTIME server"), printed);
        assertTrue(printed.contains("entry commands"), printed);
        assertTrue(printed.contains("[console] [MLua] Server reload complete."), printed);
        // Failures during the reload are absent from the reload's own output and only appear after
        // the next tick, so the check spans both handle calls.
        assertFalse(printed.contains("[to Bob] [MLua] Server script 'mlua:fail9.server.lua' failed during reload"), printed);
        String next = run.handle("tick 1");
        assertTrue(next.contains("[to Bob] [MLua] Server script 'mlua:fail9.server.lua' failed during reload"), next);
        assertTrue(next.contains("client run"), next);
        assertTrue(next.contains("entry RUNTIME client"), next);
        assertTrue(run.handle("/hello").contains("hello ran"));
    }

    @Test
    @Order(3)
    void playerWithoutPermissionReloadsOnlyTheirClient() {
        // The tick lets the client's reload run within the same captured output.
        String printed = run.handle("as Player /mlua reload", "tick 1");
        assertTrue(printed.contains("[to Player] [MLua] Reloading client scripts..."), printed);
        assertTrue(printed.contains("client run"), printed);
        assertFalse(printed.contains("server run"), printed);
        assertFalse(printed.contains("Server reload complete"), printed);
    }

    @Test
    @Order(4)
    void changedScriptFileReloadsTheClientOnceItsWindowHasFocus() throws Exception {
        class_310 client = class_310.method_1551();
        Path file = gameDir.resolve("mlua/scripts/view.client.lua");
        run.handle("tick 1");
        client.setWindowActive(false);
        Files.writeString(file, "print(\"client run v2\")");
        // Moves the modification time 5000 ms into the future so it is clearly later than the time
        // seen before the edit.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        // About 2.5 s of ticks without focus, during which the changed file must not be reloaded.
        String unfocused = tickFor(2500);
        assertFalse(unfocused.contains("client run v2"), unfocused);
        client.setWindowActive(true);
        String focused = tickFor(2500);
        // Once focus is back, the same wait must pick up the new file and report it to the player.
        assertTrue(focused.contains("client run v2"), focused);
        assertTrue(focused.contains("[to Player] [MLua] Script changes detected. Client scripts reloaded."), focused);
        assertFalse(focused.contains("server run"), focused);
    }

    @Test
    @Order(5)
    void clientReloadsLeaveTheServerScriptsHandlersConnected() {
        String printed = run.handle("join Dan", "chat Dan hi");
        assertTrue(printed.contains("[to Dan] Welcome, Dan"), printed);
        assertTrue(printed.contains("chat hook hi"), printed);
        // Exactly one line: the client reloads in tests 2 to 4 must not leave extra PlayerAdded
        // handlers behind.
        assertEquals(1, count(printed, "client saw Dan"), printed);
    }

    /**
     * Sends "tick 1" about every 100 ms until the deadline and joins all output; 2500 ms gives
     * about 25 ticks, fewer if handle is slow.
     */
    private static String tickFor(long millis) throws InterruptedException {
        StringBuilder printed = new StringBuilder();
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            printed.append(run.handle("tick 1"));
            Thread.sleep(100);
        }
        return printed.toString();
    }
}
