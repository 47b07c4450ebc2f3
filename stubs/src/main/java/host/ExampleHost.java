// Example host: plays the game's launcher and the Fabric loader for the mod (reads fabric.mod.json, calls its entrypoints, runs the stand-in server and client, and takes host actions, one a line).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

/**
 * Usage: {@code java -cp <mod jar>:<classes>:<libraries> host.ExampleHost [--gameDir DIR] [--client]},
 * then one action a line on standard input: {@code /command args}, {@code as NAME /command args},
 * {@code join NAME}, {@code leave NAME}, {@code chat NAME text}, {@code break NAME x y z},
 * {@code use NAME}, {@code hurt NAME amount}, {@code tick N}, {@code stop}.
 */
public final class ExampleHost {
    private final MinecraftServer server;
    private final class_3218 level;
    private final class_310 client;
    private boolean stopped;

    private ExampleHost(MinecraftServer server, class_3218 level, class_310 client) {
        this.server = server;
        this.level = level;
        this.client = client;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get(".");
        boolean client = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) gameDir = Paths.get(args[++i]);
            else if (args[i].equals("--client")) client = true;
        }
        ExampleHost host = start(gameDir, client, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            try {
                host.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[host] " + line + " failed: " + e);
            }
        }
        host.handle("stop");
        System.exit(0);
    }

    public static ExampleHost start(Path gameDir, boolean client) throws Exception {
        return start(gameDir, client, client ? new String[] {"--gameDir", gameDir.toString(), "--client"}
                : new String[] {"--gameDir", gameDir.toString()});
    }

    /** The loader's part, then the game's: entrypoints, a server with one overworld, a first tick. */
    public static ExampleHost start(Path gameDir, boolean client, String[] args) throws Exception {
        Files.createDirectories(gameDir);
        FabricLoader.setGameDir(gameDir);
        FabricLoader.setEnvironmentType(client ? EnvType.CLIENT : EnvType.SERVER);
        FabricLoader.setLaunchArguments(args);
        URL modJson = ExampleHost.class.getClassLoader().getResource("fabric.mod.json");
        if (modJson == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
        JsonObject mod;
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        FabricLoader.addMod(new ModContainer(new ModMetadata(mod.get("id").getAsString(), mod.get("name").getAsString()),
                List.of(origin(modJson))));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        run(entrypoints, "preLaunch");
        class_2246.bootstrap(); // the game's own blocks are registered before the mods' main entrypoints
        // The game makes its client first; the loader calls main and client while the client starts.
        class_310 mc = client ? new class_310(gameDir.toAbsolutePath()) : null;
        run(entrypoints, "main");
        run(entrypoints, client ? "client" : "server");

        MinecraftServer server = new MinecraftServer(!client, "world");
        class_3218 level = new class_3218(server, class_1937.OVERWORLD);
        server.addLevel(level);
        server.start(); // fires the command registration callback, then SERVER_STARTED
        ExampleHost host = new ExampleHost(server, level, mc);
        if (client) host.connectClient("Player");
        host.tick(1);
        return host;
    }

    /** Where the mod was loaded from: the jar holding fabric.mod.json, or its classes folder. */
    private static Path origin(URL modJson) throws Exception {
        if (modJson.getProtocol().equals("jar")) {
            return Paths.get(((JarURLConnection) modJson.openConnection()).getJarFileURL().toURI());
        }
        return Paths.get(modJson.toURI()).getParent();
    }

    private static void run(JsonObject entrypoints, String key) throws Exception {
        if (entrypoints == null || !entrypoints.has(key)) return;
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            Object instance = Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance();
            switch (key) {
                case "preLaunch" -> ((PreLaunchEntrypoint) instance).onPreLaunch();
                case "main" -> ((ModInitializer) instance).onInitialize();
                case "client" -> ((ClientModInitializer) instance).onInitializeClient();
                default -> ((DedicatedServerModInitializer) instance).onInitializeServer();
            }
        }
    }

    /** The client joins its integrated server: a server player, the client's player and level, the link. */
    private void connectClient(String name) {
        GameProfile profile = profile(name);
        class_3222 serverPlayer = new class_3222(server, level, profile);
        level.method_8649(serverPlayer);
        class_634 clientHandler = new class_634(new class_2535());
        ClientPlayNetworking.connect(client, clientHandler, server, serverPlayer, null);
        class_3244 serverHandler = server.method_3760().join(serverPlayer);
        ClientPlayNetworking.connect(client, clientHandler, server, serverPlayer, serverHandler);
        class_638 clientLevel = new class_638(class_1937.OVERWORLD);
        class_746 player = new class_746(clientLevel, profile);
        clientLevel.method_8649(player);
        client.setLevel(clientLevel);
        client.setPlayer(player);
        client.setConnection(clientHandler);
        client.setGameMode(class_1934.field_9215);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientHandler, ClientPlayNetworking::send, client);
    }

    /** One host action. */
    public void handle(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#") || stopped) return;
        if (line.startsWith("/")) {
            server.runCommand(line);
            return;
        }
        String[] w = line.split("\\s+", 3);
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "as" -> server.method_3734().method_44252(class_2168.ofPlayer(player(w[1])), rest);
            case "join" -> join(w[1]);
            case "leave" -> {
                class_3222 player = player(w[1]);
                server.method_3760().leave(player);
                level.removeEntity(player);
            }
            case "chat" -> {
                ServerMessageEvents.ChatMessage message = new ServerMessageEvents.ChatMessage(new ServerMessageEvents.MessageBody(rest));
                if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, player(w[1]),
                        new ServerMessageEvents.ChatParameters("chat"))) {
                    server.method_3760().method_43514(class_2561.method_43470("<" + w[1] + "> " + rest), false);
                }
            }
            case "break" -> breakBlock(player(w[1]), rest.split("\\s+"));
            case "use" -> use(player(w[1]));
            case "hurt" -> {
                class_1309 target = living(w[1]); // its hurt method asks ServerLivingEntityEvents.ALLOW_DAMAGE first
                boolean hurt = target.method_5643(level.method_48963().method_48830(), Float.parseFloat(rest));
                System.out.println("[host] " + w[1] + (hurt ? " hurt, health " + target.method_6032() : " not hurt"));
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "stop" -> stop();
            default -> System.out.println("[host] unknown action: " + line);
        }
    }

    private void join(String name) {
        class_3222 player = new class_3222(server, level, profile(name));
        level.method_8649(player);
        server.method_3760().join(player); // fires ServerPlayConnectionEvents.JOIN
    }

    private void breakBlock(class_3222 player, String[] xyz) {
        class_2338 pos = new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        class_2680 state = level.method_8320(pos);
        if (state.method_26215()) {
            System.out.println("[host] nothing to break at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
        } else if (PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.method_8321(pos))) {
            level.playerBreakBlock(player, pos);
            System.out.println("[host] " + player.method_7334().getName() + " broke " + state);
        } else {
            System.out.println("[host] breaking refused");
        }
    }

    private void use(class_3222 player) {
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, level, class_1268.field_5808);
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (result.method_5467() == class_1269.field_5811 && !stack.method_7960()) {
            result = stack.use(level, player, class_1268.field_5808);
            player.setItemInHand(class_1268.field_5808, result.method_5466());
        }
        System.out.println("[host] " + player.method_7334().getName() + " used " + (stack.method_7960() ? "an empty hand" : stack) + ": " + result.method_5467());
    }

    /** N game ticks: the server, and on a client the client tick and a rendered frame. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.tick();
            if (client != null) {
                client.tick();
                client.renderFrame();
            }
        }
    }

    /** The client leaves, the server stops (SERVER_STOPPING), then the client closes. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        if (client != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
            ClientPlayNetworking.disconnect();
        }
        server.stop();
        if (client != null) ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        System.out.println("[host] stopped");
    }

    public boolean stopped() {
        return stopped;
    }

    public MinecraftServer server() {
        return server;
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    /** A player by name, else a living entity of the overworld by name or UUID. */
    private class_1309 living(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player != null) return player;
        for (class_1297 entity : level.entityList()) {
            if (entity instanceof class_1309 living
                    && (entity.method_5477().getString().equals(name) || entity.method_5667().toString().equals(name))) {
                return living;
            }
        }
        throw new IllegalArgumentException("no living entity named " + name);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }
}
