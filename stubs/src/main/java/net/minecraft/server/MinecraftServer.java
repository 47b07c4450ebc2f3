// Stand-in for the game's dedicated/integrated server (net.minecraft.server.MinecraftServer); plain state, not the game's code.
package net.minecraft.server;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_155;
import net.minecraft.class_161;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The server: its levels by dimension id, its players, its commands, a task queue and a tick
 * counter. The host makes it, adds levels, calls start(), then tick() as often as it likes, and
 * stop() at the end; players join through method_3760().join(player).
 */
public class MinecraftServer {
    /** Server-wide list of advancements, by id. */
    public static class Advancements {
        private final Map<class_2960, class_161> byId = new LinkedHashMap<>();

        public void add(class_161 advancement) { byId.put(advancement.method_688(), advancement); }

        public Collection<class_161> method_12893() { return Collections.unmodifiableCollection(byId.values()); }

        public class_161 method_12896(class_2960 id) { return byId.get(id); }
    }

    /** What the server keeps about its world as a whole. */
    public static class WorldData {
        private final String levelName;
        private class_1267 difficulty = class_1267.field_5802;

        WorldData(String levelName) { this.levelName = levelName; }

        public String levelName() { return levelName; }

        public class_1267 difficulty() { return difficulty; }

        @Override
        public String toString() { return "WorldData[" + levelName + ", " + difficulty.key() + "]"; }
    }

    private final boolean dedicated;
    private final Map<class_2960, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList = new class_3324(this);
    private final class_2170 commands = new class_2170();
    private final class_269 scoreboard = new class_269();
    private final Advancements advancements = new Advancements();
    private final WorldData worldData;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean running;

    /** dedicated: a dedicated server (true) or one integrated in a client (false). */
    public MinecraftServer(boolean dedicated, String levelName) {
        this.dedicated = dedicated;
        this.worldData = new WorldData(levelName);
    }

    public MinecraftServer() {
        this(true, "world");
    }

    // ---- set-up and running, for the host ----

    /** The key of the registry of dimensions, under which level keys are made. */
    public static final class_5321<class_2378<class_1937>> DIMENSIONS = class_5321.ofRegistry(new class_2960("minecraft", "dimension"));

    /** The level key for a dimension id. */
    public static class_5321<class_1937> dimension(class_2960 id) {
        return class_5321.of(DIMENSIONS, id);
    }

    /** Makes a level for the dimension id and adds it. */
    public class_3218 addLevel(class_2960 dimensionId) {
        class_3218 level = new class_3218(this, dimension(dimensionId));
        addLevel(level);
        return level;
    }

    /** Adds a level under its dimension id (the first one added is the overworld unless one is named so). */
    public void addLevel(class_3218 level) {
        level.setDifficulty(worldData.difficulty);
        levels.put(level.method_27983().method_29177(), level);
    }

    /**
     * Starts the server on the calling thread: the command registration callback fires with the
     * server's dispatcher, then SERVER_STARTED.
     */
    public void start() {
        serverThread = Thread.currentThread();
        running = true;
        CommandRegistrationCallback.EVENT.invoker().register(commands.method_9235(), null,
                dedicated ? CommandRegistrationCallback.Environment.DEDICATED : CommandRegistrationCallback.Environment.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /**
     * One server tick: runs the queued tasks, then ticks each level and fires END_WORLD_TICK for
     * it, then fires END_SERVER_TICK, and counts the tick.
     */
    public void tick() {
        serverThread = Thread.currentThread();
        runTasks();
        for (class_3218 level : new ArrayList<>(levels.values())) {
            level.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickCount++;
    }

    /** Stops the server: SERVER_STOPPING fires, every player leaves, queued tasks run, saved data is saved. */
    public void stop() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (var player : new ArrayList<>(playerList.method_14571())) playerList.leave(player);
        runTasks();
        for (class_3218 level : levels.values()) level.method_17983().save();
        running = false;
    }

    public boolean isRunning() { return running; }

    /** Runs the task now on the server thread; from another thread it waits for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    private void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Runs one command line as the console; its replies are printed as "[console] text". */
    public int runCommand(String line) {
        return commands.method_44252(method_3739(), line);
    }

    /** Every message sent to a console source of this server, in order. */
    public List<String> consoleMessages() { return Collections.unmodifiableList(consoleMessages); }

    public class_3218 level(class_2960 dimensionId) { return levels.get(dimensionId); }

    public Advancements method_3851() { return advancements; }

    // ---- what the project calls ----

    public class_3324 method_3760() { return playerList; }

    public Iterable<class_3218> method_3738() { return Collections.unmodifiableCollection(levels.values()); }

    /** The overworld: the level with id minecraft:overworld, else the first level added. */
    public class_3218 method_30002() {
        class_3218 overworld = levels.get(new class_2960("minecraft", "overworld"));
        if (overworld != null || levels.isEmpty()) return overworld;
        return levels.values().iterator().next();
    }

    public class_2170 method_3734() { return commands; }

    /** A console source: at the overworld's origin, operator permission 4, named "Server". */
    public class_2168 method_3739() {
        return new class_2168((message, failure) -> {
            consoleMessages.add(message.getString());
            class_2168.CONSOLE.send(message, failure);
        }, new class_243(0, 0, 0), method_30002(), 4, "Server", class_2561.method_43470("Server"), this, null);
    }

    public int method_3780() { return tickCount; }

    public String method_3827() { return class_155.VERSION_NAME; }

    public int method_3788() { return playerList.method_14574(); }

    public int method_3802() { return playerList.method_14592(); }

    public boolean method_3724() { return !dedicated; }

    public boolean method_3816() { return dedicated; }

    public WorldData method_27728() { return worldData; }

    /** Operator permission level given to ops. */
    public int method_3798() { return 4; }

    public class_269 method_3845() { return scoreboard; }

    public void method_3776(class_1267 difficulty, boolean force) {
        worldData.difficulty = difficulty;
        for (class_3218 level : levels.values()) level.setDifficulty(difficulty);
    }
}
