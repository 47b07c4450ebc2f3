/*
 * Starts a loopback HTTP server and one host in client mode, with Lua scripts for remote events,
 * HTTP and JSON, and files, then checks the lines those scripts print. Most tests send a chat
 * command such as '!trigger' or '!http' and search the output for the expected text. The script
 * chat handlers branch on that text. The HTTP server's real port is written into the web script
 * before the host starts. All tests share the one host and its growing output. The files checks
 * read lines the files script printed while the host started.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import host.HostRun;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the started host in client mode (integrated server and client in one process):
 * remote events both ways, HTTP against a loopback server this test starts, JSON, and Files.
 */
class NetworkFilesTest {
    @TempDir
    static Path gameDir;
    /**
     * One host serves every test, so lines printed by one test stay in run.output() for the later
     * ones.
     */
    static HostRun run;
    static HttpServer http;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port; the real port is read back
        // below and written into web.server.lua as a string literal.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "hello " plus the request method, so a GET yields "hello GET", which both the
        // synchronous and the async GET checks expect.
        http.createContext("/hello", exchange -> answer(exchange, "hello " + exchange.getRequestMethod()));
        // Reads the whole request body as UTF-8 and answers with method and body, so HttpPost with
        // 'payload' returns "POST got payload".
        http.createContext("/echo", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            answer(exchange, exchange.getRequestMethod() + " got " + body);
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();

        // Scripts are passed as alternating name and source arguments. Two scripts act only on
        // exact '!' chat texts, so each test picks its branch by what it types. files.server.lua
        // has no handler: its writes and refusals run once while the host starts.
        run = HostRun.start(gameDir, true,
            "remote.server.lua", String.join("\n",
                "local Network = Minecraft:GetService('Network')",
                "local echo = Network:GetRemote('echo')",
                "local trigger = Network:GetRemote('trigger')",
                "Network:GetRemote('sink').OnServerEvent:Connect(function(player, deep, ...)",
                "  local depth = 0",
                "  while type(deep) == 'table' do deep = deep[1]; depth = depth + 1 end",
                "  print('sink got depth ' .. depth .. ' ' .. deep .. ' and ' .. select('#', ...) .. ' more, last ' .. select(select('#', ...), ...))",
                "end)",
                "echo.OnServerEvent:Connect(function(player, n, s, b, list, map, v, cf, none)",
                "  print('server got from ' .. player:GetName() .. ' n=' .. n .. ' s=' .. s .. ' b=' .. tostring(b)",
                "    .. ' list=' .. table.concat(list, ',') .. ' map=' .. map.a .. '/' .. map.inner.c",
                "    .. ' v=' .. v.X .. ',' .. v.Y .. ',' .. v.Z .. ' cf=' .. cf.X .. ',' .. cf.Y .. ',' .. cf.Z .. ' none=' .. tostring(none))",
                "  print('fireclient ' .. tostring(echo:FireClient(player, 'back to you', n + 1)))",
                "  print('fireall ' .. tostring(echo:FireAllClients('to all')))",
                "end)",
                "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
                "  if e.Message == '!trigger' then",
                "    print('client available ' .. tostring(Network:IsClientAvailable(e.Player)))",
                "    print('trigger sent ' .. tostring(trigger:FireClient(e.Player)))",
                "  elseif e.Message == '!nomod' then",
                "    print('client available ' .. tostring(Network:IsClientAvailable(e.Player)))",
                "    print('nomod sent ' .. tostring(trigger:FireClient(e.Player)))",
                "    print('nomod optional ' .. tostring(Network:GetRemote('quiet'):FireClientOptional(e.Player)))",
                "  elseif e.Message == '!unheard' then",
                "    print('unheard sent ' .. tostring(Network:GetRemote('unheard'):FireAllClientsOptional(1)))",
                "  elseif e.Message == '!limits' then",
                "    Network:GetRemote('limits'):FireClient(e.Player)",
                "  elseif e.Message == '!wrongside' then",
                "    print('wrong side ' .. select(2, pcall(function() return echo:FireServer(1) end)))",
                "    print('bad name ' .. select(2, pcall(function() return Network:GetRemote('bad name') end)))",
                "    print('bad arg ' .. select(2, pcall(function() return echo:FireAllClients(function() end) end)))",
                "  end",
                "end)"),
            "remote.client.lua", String.join("\n",
                "local Network = Minecraft:GetService('Network')",
                "local echo = Network:GetRemote('echo')",
                "Network:GetRemote('trigger').OnClientEvent:Connect(function()",
                "  print('client triggered, server available ' .. tostring(Network:IsServerAvailable()))",
                "  print('fireserver ' .. tostring(echo:FireServer(1.5, 'text', true, {10, 20, 30}, {a = 'x', inner = {c = 'deep'}},",
                "    Vector3.new(1, 2, 3), CFrame.new(4, 5, 6), nil)))",
                "end)",
                "echo.OnClientEvent:Connect(function(...) print('client got ' .. table.concat({...}, ' ')) end)",
                "local function nest(n) local t = {'leaf'} for i = 2, n do t = {t} end return t end",
                "local function numbers(n) local t = {} for i = 1, n do t[i] = i end return t end",
                "local sink = Network:GetRemote('sink')",
                "Network:GetRemote('limits').OnClientEvent:Connect(function()",
                "  print('limit ok ' .. tostring(sink:FireServer(nest(16), table.unpack(numbers(63)))))",
                "  print('limit args ' .. select(2, pcall(function() return sink:FireServer(table.unpack(numbers(65))) end)))",
                "  print('limit depth ' .. select(2, pcall(function() return sink:FireServer(nest(17)) end)))",
                "  print('limit keys ' .. select(2, pcall(function() return sink:FireServer({[true] = 1}) end)))",
                "end)"),
            "web.server.lua", String.join("\n",
                "local Network = Minecraft:GetService('Network')",
                "local base = '" + base + "'",
                "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
                "  if e.Message ~= '!http' then return end",
                "  print('get: ' .. Network:HttpGet(base .. '/hello'))",
                "  print('post: ' .. Network:HttpPost(base .. '/echo', 'payload'))",
                "  Network:HttpGetAsync(base .. '/hello', function(ok, body) print('async get: ' .. tostring(ok) .. ' ' .. body) end)",
                "  Network:HttpPostAsync(base .. '/echo', 'later', function(ok, body) print('async post: ' .. tostring(ok) .. ' ' .. body) end)",
                "  print('scheme: ' .. select(2, pcall(function() return Network:HttpGet('file:///etc/hostname') end)))",
                "  local text = Network:JSONEncode({name = 'mlua', count = 3, ok = true, inner = {x = 1.5}, list = {10, {y = 2}}})",
                "  local back = Network:JSONDecode(text)",
                "  print('json: ' .. back.name .. ' ' .. back.count .. ' ' .. tostring(back.ok) .. ' ' .. back.inner.x .. ' ' .. back.list[1] .. ' ' .. back.list[2].y)",
                "end)"),
            "files.server.lua", String.join("\n",
                "local Files = Minecraft:GetService('Files')",
                "print('write ' .. tostring(Files:WriteText('notes/today.txt', 'written by a script')))",
                "print('read ' .. Files:ReadText('notes/today.txt'))",
                "for _, p in ipairs({'../escape.txt', 'notes/../../escape.txt', '/tmp/abs.txt'}) do",
                "  print('refused ' .. p .. ': ' .. select(2, pcall(function() return Files:WriteText(p, 'x') end)))",
                "end"));
    }

    /**
     * Sends status 200 with the exact byte length before any body bytes; closing the response
     * stream finishes the exchange, so every request is completed by this try block.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterAll
    static void stop() {
        // The null checks cover a start that failed before a field was set; the host is closed
        // before the HTTP server stops, and stop(0) does not wait for open exchanges.
        if (run != null) run.close();
        if (http != null) http.stop(0);
    }

    /** Ticks the server alone, as on a dedicated server, until the output holds the text (async work lands on a tick). */
    private static String tickUntil(String text) throws InterruptedException {
        // Only output after this point is searched, so the same text printed by an earlier test or
        // command cannot end the wait early.
        int from = run.output().length();
        // At most 100 rounds of one tick plus 50 ms, roughly 5 seconds. On timeout it still
        // returns the new output, and the caller's assertion then shows it.
        for (int i = 0; i < 100 && !run.output().substring(from).contains(text); i++) {
            // Only the server is ticked; the client side is not advanced here.
            run.host().server().tick();
            Thread.sleep(50);
        }
        return run.output().substring(from);
    }

    @Test
    void remoteEventsTravelBetweenClientAndServer() {
        // '!trigger' makes the server fire 'trigger' to the client. The client answers with
        // echo:FireServer. The server's echo handler then calls FireClient and FireAllClients. The
        // two ticks are what this test gives the whole chain to finish.
        String out = run.handle("chat Player !trigger", "tick 2");
        assertTrue(out.contains("client available true"), out);
        assertTrue(out.contains("trigger sent true"), out);
        assertTrue(out.contains("client triggered, server available true"), out);
        // Checks every kind of value the client sent: number, string, boolean, array order, a
        // nested map, a Vector3, a CFrame's position, and a trailing nil that still arrives as the
        // eighth argument.
        assertTrue(out.contains("server got from Player n=1.5 s=text b=true list=10,20,30 map=x/deep v=1,2,3 cf=4,5,6 none=nil"), out);
        assertTrue(out.contains("fireserver true"), out);
        assertTrue(out.contains("fireclient true"), out);
        // The server replies with n + 1, so the 1.5 sent by the client comes back as 2.5.
        assertTrue(out.contains("client got back to you 2.5"), out);
        assertTrue(out.contains("fireall true"), out);
        assertTrue(out.contains("client got to all"), out);
    }

    @Test
    void aPlayerWithoutTheModIsSkippedAndOptionalStaysQuiet() {
        // This joined player has no mod client. IsClientAvailable is false and FireClient returns
        // false and logs the skip, while FireClientOptional returns false without logging.
        run.handle("join Alex");
        String out = run.handle("chat Alex !nomod");
        assertTrue(out.contains("client available false"), out);
        assertTrue(out.contains("nomod sent false"), out);
        assertTrue(out.contains("[MLua] Skipped remote 'trigger' for player 'Alex' because that client does not have MLua."), out);
        assertTrue(out.contains("nomod optional false"), out);
        assertFalse(out.contains("Skipped remote 'quiet'"), out);
        // FireAllClientsOptional returns true because the client's own player can receive it; no
        // client script listens on 'unheard', and receiving it must not log a packet-handling
        // failure.
        out = run.handle("chat Player !unheard", "tick 1");
        assertTrue(out.contains("unheard sent true"), out);
        assertFalse(out.contains("Failed to handle MLua Network packet"), out);
    }

    @Test
    void payloadLimitsAreTheSameWhenSendingAndReceiving() {
        String out = run.handle("chat Player !limits", "tick 1");
        // nest(16) builds the 'leaf' table plus 15 wrappers, 16 levels in all, and 63 numbers
        // follow: 64 arguments. The sink unwraps to depth 16 and prints the last extra value, 63.
        assertTrue(out.contains("limit ok true"), out);
        assertTrue(out.contains("sink got depth 16 leaf and 63 more, last 63"), out);
        // One argument more (65), one level deeper (17) or a boolean table key is refused while
        // sending, with the messages checked here.
        assertTrue(out.contains("limit args [MLua] Network payload has too many arguments: 65"), out);
        assertTrue(out.contains("limit depth [MLua] Network payload table nesting is too deep"), out);
        assertTrue(out.contains("limit keys [MLua] Network table maps only support string keys"), out);
    }

    @Test
    void malformedWirePayloadsAreRejectedBeforeReachingScripts() {
        // The packets below go straight onto the channel named by these two strings and skip the
        // script-side checks, so only the receiving decoder sees them.
        class_2960 channel = new class_2960("mlua", "main_network");
        // argument count over the limit
        class_2540 tooMany = PacketByteBufs.create();
        tooMany.writeByte(0);
        tooMany.method_10788("echo", 128);
        tooMany.method_10804(65);
        // The test expects send itself to throw the decoder's IllegalArgumentException in this
        // host, so each check runs on the sending call.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ClientPlayNetworking.send(channel, tooMany));
        assertTrue(e.getMessage().contains("Invalid network argument count: 65"), e.getMessage());
        // an array claiming more elements than bytes remain
        class_2540 shortArray = PacketByteBufs.create();
        shortArray.writeByte(0);
        shortArray.method_10788("echo", 128);
        shortArray.method_10804(1);
        // One argument whose tag byte 4 is followed by a claimed size of 1000 with no element
        // bytes after it.
        shortArray.writeByte(4);
        shortArray.method_10804(1000);
        e = assertThrows(IllegalArgumentException.class, () -> ClientPlayNetworking.send(channel, shortArray));
        assertTrue(e.getMessage().contains("Invalid network collection size: 1000"), e.getMessage());
        // a value tag no writer produces
        class_2540 unknownTag = PacketByteBufs.create();
        unknownTag.writeByte(0);
        unknownTag.method_10788("echo", 128);
        unknownTag.method_10804(1);
        // Tag 9 follows the one-argument header.
        unknownTag.writeByte(9);
        e = assertThrows(IllegalArgumentException.class, () -> ClientPlayNetworking.send(channel, unknownTag));
        assertTrue(e.getMessage().contains("Unknown network value type"), e.getMessage());
        // A tick afterwards shows that none of the three payloads reached the server's echo
        // handler.
        assertFalse(run.handle("tick 1").contains("server got from"));
    }

    @Test
    void wrongSideBadNameAndUnsendableValuesAreErrors() {
        // Each pcall's second result is the error message printed after its label. The three cases
        // are FireServer called from a server script, a remote name containing a space, and a
        // function passed as an argument.
        String out = run.handle("chat Player !wrongside");
        assertTrue(out.contains("wrong side [MLua] Network:FireServer must be called from CLIENT scripts"), out);
        assertTrue(out.contains("bad name [MLua] Invalid Network remote name: bad name"), out);
        assertTrue(out.contains("bad arg [MLua] Unsupported network argument type: function"), out);
    }

    @Test
    void httpAndJson() throws Exception {
        // During the chat command itself the handler prints the synchronous GET and POST results,
        // the refused file: URL and a JSON encode/decode round trip of nested maps and lists.
        String out = run.handle("chat Player !http");
        assertTrue(out.contains("get: hello GET"), out);
        assertTrue(out.contains("post: POST got payload"), out);
        assertTrue(out.contains("scheme: [MLua] Network HTTP URL must use http or https"), out);
        assertTrue(out.contains("json: mlua 3 true 1.5 10 2"), out);
        // The async callbacks print on later server ticks, so the output is extended by waiting
        // for each one. Each wait searches only text printed after it starts, and the two results
        // are joined into out.
        out = out + tickUntil("async post:");
        out = out + tickUntil("async get:");
        assertTrue(out.contains("async get: true hello GET"), out);
        assertTrue(out.contains("async post: true POST got later"), out);
    }

    @Test
    void filesStayUnderTheModDataFolder() throws Exception {
        // Reads the whole log, because files.server.lua printed its lines while the host started,
        // before any test ran.
        String log = run.output();
        assertTrue(log.contains("write true"), log);
        assertTrue(log.contains("read written by a script"), log);
        // The script's relative path 'notes/today.txt' is expected under mlua/data/mlua inside the
        // game folder.
        Path file = gameDir.resolve("mlua/data/mlua/notes/today.txt");
        assertTrue(Files.isRegularFile(file), "no " + file);
        assertTrue(log.contains("refused ../escape.txt: [MLua] Files path is outside the MLua data folder: ../escape.txt"), log);
        assertTrue(log.contains("refused notes/../../escape.txt: [MLua] Files path is outside"), log);
        assertTrue(log.contains("refused /tmp/abs.txt: [MLua] Files path is outside"), log);
        // '../escape.txt' taken one level up from the data folder would be mlua/data/escape.txt;
        // this confirms no such file was written.
        assertFalse(Files.exists(gameDir.resolve("mlua/data/escape.txt")));
    }
}
