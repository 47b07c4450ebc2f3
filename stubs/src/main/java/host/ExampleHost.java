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
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1887;
import net.minecraft.class_161;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1838;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_18;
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
 * {@code place NAME x y z}, {@code use NAME}, {@code interact NAME TARGET}, {@code hurt NAME amount}, {@code tick N}, {@code stop}; on a client also
 * {@code click X Y [button]}, {@code scroll X Y amount} (window pixels), {@code key NAME|CODE [down|up]} and {@code type TEXT}.
 */
public final class ExampleHost {
    /** Other mods' main entrypoints (a test plays such a mod): the loader calls them after this mod's. */
    public static final List<ModInitializer> OTHER_MODS = new java.util.ArrayList<>();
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
        HostMixin.apply(mod, client); // the loader's Mixin: the mod's mixin configs applied to the game classes they target
        class_2246.bootstrap(); // the game's own blocks are registered before the mods' main entrypoints
        registerGameEntries();
        // The game makes its client first; the loader calls main and client while the client starts.
        class_310 mc = client ? new class_310(gameDir.toAbsolutePath()) : null;
        run(entrypoints, "main");
        for (ModInitializer other : OTHER_MODS) other.onInitialize(); // other mods' main entrypoints come after
        run(entrypoints, client ? "client" : "server");

        MinecraftServer server = new MinecraftServer(!client, "world");
        class_3218 level = new class_3218(server, class_1937.OVERWORLD);
        server.addLevel(level);
        level.setDataStorage(new class_18.Storage(gameDir.resolve("world/data"))); // the level's saved data lives in the world folder
        // The game's data pack advancements, as the host has them: a root and a child with two requirement groups.
        class_161 root = new class_161(new class_2960("host", "root"), null,
                new class_161.Display(class_2561.method_43470("Host"), class_2561.method_43470("Joined the host")),
                java.util.Map.of("joined", true), new String[][] {{"joined"}});
        server.method_3851().add(root);
        server.method_3851().add(new class_161(new class_2960("host", "collector"), root,
                new class_161.Display(class_2561.method_43470("Collector"), class_2561.method_43470("Find a gem and a tool")),
                java.util.Map.of("ruby", true, "emerald", true, "tool", true), new String[][] {{"ruby", "emerald"}, {"tool"}}));
        server.start(); // fires the command registration callback, then SERVER_STARTED
        ExampleHost host = new ExampleHost(server, level, mc);
        if (client) host.connectClient("Player");
        host.tick(1);
        return host;
    }

    /** The game's own attributes, mob effects, enchantments and damage types, a few of each, in their registries. */
    private static void registerGameEntries() {
        class_5134.BY_ID.forEach((path, attribute) -> register(class_7923.field_41190, "minecraft:" + path, attribute));
        class_1299.BUILTIN.forEach((id, type) -> register(class_7923.field_41177, id, type));
        register(class_7923.field_41174, "minecraft:speed", new class_1291(class_4081.field_18271, 0x33EBFF));
        register(class_7923.field_41174, "minecraft:poison", new class_1291(class_4081.field_18272, 0x87A363));
        register(class_7923.field_41176, "minecraft:sharpness", new class_1887(class_1887.Rarity.COMMON, 1, 5, false, false));
        register(class_7923.field_41176, "minecraft:mending", new class_1887(class_1887.Rarity.RARE, 1, 1, true, false));
        register(class_7923.field_41176, "minecraft:binding_curse", new class_1887(class_1887.Rarity.VERY_RARE, 1, 1, true, true));
        class_2378<Object> damageTypes = class_5455.DEFAULT.method_30530(class_7924.field_42534);
        for (String msgId : new String[] {"generic", "inFire", "explosion", "magic", "fall", "arrow", "lightningBolt", "player", "mob"}) {
            register(damageTypes, "minecraft:" + msgId.replaceAll("([A-Z])", "_$1").toLowerCase(), class_1282.DamageType.of(msgId));
        }
    }

    private static <T> void register(class_2378<T> registry, String id, T value) {
        class_2960 key = class_2960.method_12829(id);
        if (!registry.method_10250(key)) class_2378.method_10230(registry, key, value);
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
            case "place" -> place(player(w[1]), rest.split("\\s+"));
            case "use" -> use(player(w[1]));
            case "interact" -> System.out.println("[host] " + w[1] + " interacted with " + rest + ": " + UseEntityCallback.EVENT.invoker()
                    .interact(player(w[1]), level, class_1268.field_5808, living(rest), null));
            case "hurt" -> {
                class_1309 target = living(w[1]); // its hurt method asks ServerLivingEntityEvents.ALLOW_DAMAGE first
                boolean hurt = target.method_5643(level.method_48963().method_48830(), Float.parseFloat(rest));
                System.out.println("[host] " + w[1] + (hurt ? " hurt, health " + target.method_6032() : " not hurt"));
            }
            case "attack" -> { // attack NAME TARGET: NAME hits TARGET (1 damage), then the main-hand item's hit hook runs
                class_3222 player = player(w[1]);
                class_1309 target = living(rest);
                class_1799 stack = player.method_5998(class_1268.field_5808);
                target.method_5643(level.method_48963().method_48802(player), 1);
                System.out.println("[host] " + w[1] + " hit " + rest + " with " + stack + ": " + stack.method_7909().method_7873(stack, target, player));
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "click" -> { // click X Y [BUTTON]: window pixels, 0 left, 1 right
                String[] yb = rest.split("\\s+");
                client.clickMouse(Double.parseDouble(w[1]), Double.parseDouble(yb[0]), yb.length > 1 ? Integer.parseInt(yb[1]) : 0);
            }
            case "scroll" -> { // scroll X Y AMOUNT
                String[] ya = rest.split("\\s+");
                client.scrollMouse(Double.parseDouble(w[1]), Double.parseDouble(ya[0]), Double.parseDouble(ya[1]));
            }
            case "type" -> client.typeText(line.substring(5)); // type TEXT: into the open screen's focused box
            case "key" -> { // key NAME|CODE [down|up]: a GLFW key name (G, SPACE) or code; both when no third word
                int code = w[1].matches("-?\\d+") ? Integer.parseInt(w[1]) : glfwKey(w[1]);
                if (!rest.equals("up")) client.pressKey(code);
                if (!rest.equals("down")) client.releaseKey(code);
            }
            case "stop" -> stop();
            default -> System.out.println("[host] unknown action: " + line);
        }
    }

    private static int glfwKey(String name) {
        try {
            return org.lwjgl.glfw.GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no key named " + name);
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

    /** The block item in the main hand placed at x y z, as clicking the top face of the block below places it. */
    private void place(class_3222 player, String[] xyz) {
        class_2338 pos = new class_2338(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (!(stack.method_7909() instanceof class_1747 item)) {
            System.out.println("[host] " + player.method_7334().getName() + " holds no block item");
            return;
        }
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5),
                class_2350.field_11036, pos.method_10093(class_2350.field_11033), false);
        class_1269 result = item.place(new class_1750(new class_1838(player, class_1268.field_5808, hit)));
        System.out.println("[host] " + player.method_7334().getName() + " placed " + item.method_7711() + ": " + result);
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
