// Stand-in for the game's class_1937 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;

/**
 * A level: block states by position (unset positions are air), block entities, a list of entities,
 * time of day, weather, difficulty, game rules and a random source. Setting a block calls the old
 * block's removal hook, the new block's placement hook and the neighbours' update hooks.
 */
public class class_1937 {
    public static final class_5321<class_2378<class_1937>> DIMENSION_REGISTRY = class_5321.ofRegistry(new class_2960("minecraft", "dimension"));
    public static final class_5321<class_1937> OVERWORLD = class_5321.of(DIMENSION_REGISTRY, new class_2960("minecraft", "overworld"));

    public static final int BOTTOM_Y = -64;
    public static final int TOP_Y = 320;

    public final boolean field_9236;

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final Map<Integer, class_2338> breakingPositions = new HashMap<>();
    private final Map<Integer, Integer> breakingProgress = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final Map<class_1923, class_2818> chunks = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final class_1928 gameRules = new class_1928();
    private final class_5455 registries;
    private final class_5819 random = class_5819.method_43047();
    private final class_1282.Sources damageSources = new class_1282.Sources();
    private class_6880<class_1959> biome;
    private class_1267 difficulty = class_1267.field_5802;
    private long timeOfDay;
    private long gameTime;
    private boolean raining;
    private boolean thundering;
    private int clearWeatherTime;
    private int rainTime;

    public class_1937(class_5321<class_1937> key, boolean client) {
        this(key, client, class_5455.DEFAULT);
    }

    public class_1937(class_5321<class_1937> key, boolean client, class_5455 registries) {
        this.key = key;
        this.field_9236 = client;
        this.registries = registries;
        class_2378<class_1959> biomes = registries.method_30530(class_7924.field_41236);
        class_2960 plains = new class_2960("minecraft", "plains");
        synchronized (biomes) {
            if (!biomes.method_10250(plains)) class_2378.method_10230(biomes, plains, new class_1959(0.8f));
        }
        this.biome = new class_6880<>(biomes.method_10223(plains));
    }

    public class_5321<class_1937> method_27983() { return key; }

    public boolean method_8608() { return field_9236; }
    /** The server of a server level; null here, on a client level. */
    public net.minecraft.server.MinecraftServer method_8503() { return null; }

    public class_5455 method_30349() { return registries; }

    public class_1928 method_8450() { return gameRules; }

    public class_5819 random() { return random; }

    public class_1282.Sources method_48963() { return damageSources; }

    // ---- blocks ----

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state;
        synchronized (blocks) {
            state = blocks.get(pos);
        }
        return state != null ? state : class_2246.AIR.method_9564();
    }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).fluidState(); }

    /** Whether the position lies within the level's height (every column counts as loaded). */
    public boolean method_22340(class_2338 pos) {
        return pos.method_10264() >= BOTTOM_Y && pos.method_10264() < TOP_Y;
    }

    /**
     * Sets the state at pos. Returns false when the position is out of range or already holds the
     * state. Flag 1 updates the neighbours' blocks.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_22340(pos)) return false;
        class_2338 at = pos.method_10062();
        class_2680 old;
        synchronized (blocks) {
            old = blocks.get(at);
            if (old == null) old = class_2246.AIR.method_9564();
            if (old.equals(state)) return false;
            if (state.method_26215()) blocks.remove(at); else blocks.put(at, state);
        }
        if (old.method_26204() != state.method_26204()) {
            class_2586 be;
            synchronized (blockEntities) {
                be = blockEntities.remove(at);
            }
            if (be != null) be.setLevel(null);
        }
        old.method_26204().method_9536(old, this, at, state, false);
        state.method_26204().method_9615(state, this, at, old, false);
        if ((flags & 1) != 0) {
            for (class_2350 dir : class_2350.values()) {
                class_2338 neighbour = at.method_10093(dir);
                class_2680 ns = method_8320(neighbour);
                if (!ns.method_26215()) ns.method_26204().method_9612(ns, this, neighbour, state.method_26204(), at, false);
            }
        }
        method_8413(at, old, state, flags);
        return true;
    }

    /** Clears the position to air. */
    public boolean method_8650(class_2338 pos, boolean moved) {
        return method_8652(pos, class_2246.AIR.method_9564(), 3);
    }

    /** Breaks the block at pos (as by an explosion or a command, not by a player): it becomes air. */
    public boolean method_22352(class_2338 pos, boolean drop) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        method_20290(2001, pos, class_2248.method_9507(state));
        return method_8650(pos, false);
    }

    /**
     * A player breaks the block at pos: the block is removed (its removal hook runs) and then the
     * block's player-break hook gets what stood there and the player's main-hand stack. The host calls
     * this after firing the before-break event. Returns false when there was nothing to break.
     */
    public boolean playerBreakBlock(class_1657 player, class_2338 pos) {
        class_2338 at = pos.method_10062();
        class_2680 state = method_8320(at);
        if (state.method_26215()) return false;
        class_2586 be = method_8321(at);
        method_20290(2001, at, class_2248.method_9507(state));
        if (!method_8650(at, false)) return false;
        state.method_26204().method_9556(this, player, at, state, be, player.method_6047());
        return true;
    }

    /** Notes that a block changed (what clients would be told). */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        record("block " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + newState);
    }

    /** Records a level event (sound or particles by number) at pos. */
    public void method_20290(int event, class_2338 pos, int data) {
        record("event " + event + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " data " + data);
    }

    /** Sets (progress 0 to 9) or clears (any other value) the crack an entity is making in a block. */
    public void method_8517(int entityId, class_2338 pos, int progress) {
        synchronized (breakingPositions) {
            if (progress >= 0 && progress < 10) {
                breakingPositions.put(entityId, pos.method_10062());
                breakingProgress.put(entityId, progress);
            } else {
                breakingPositions.remove(entityId);
                breakingProgress.remove(entityId);
            }
        }
    }

    public Integer breakingProgress(int entityId) {
        synchronized (breakingPositions) {
            return breakingProgress.get(entityId);
        }
    }

    public class_2586 method_8321(class_2338 pos) {
        synchronized (blockEntities) {
            return blockEntities.get(pos);
        }
    }

    /** Puts a block entity at its position (replacing any other there). */
    public void setBlockEntity(class_2586 blockEntity) {
        blockEntity.setLevel(this);
        synchronized (blockEntities) {
            blockEntities.put(blockEntity.method_11016().method_10062(), blockEntity);
        }
    }

    /** Every non-air state, by position. */
    public Map<class_2338, class_2680> blockMap() {
        synchronized (blocks) {
            return new HashMap<>(blocks);
        }
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        synchronized (chunks) {
            return chunks.computeIfAbsent(new class_1923(chunkX, chunkZ), p -> new class_2818(this, p));
        }
    }

    public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }

    public void setBiome(class_1959 biome) { this.biome = new class_6880<>(biome); }

    // ---- light ----

    /** Sky light: 15 unless a solid block stands above pos. Block light: the brightest source minus its distance. */
    public int method_8314(class_1944 type, class_2338 pos) {
        Map<class_2338, class_2680> all = blockMap();
        if (type == class_1944.field_9284) {
            for (Map.Entry<class_2338, class_2680> e : all.entrySet()) {
                class_2338 p = e.getKey();
                if (p.method_10263() == pos.method_10263() && p.method_10260() == pos.method_10260()
                        && p.method_10264() > pos.method_10264() && e.getValue().method_51367()) {
                    return 0;
                }
            }
            return 15;
        }
        int light = 0;
        for (Map.Entry<class_2338, class_2680> e : all.entrySet()) {
            int lum = e.getValue().luminance();
            if (lum <= light) continue;
            class_2338 p = e.getKey();
            int dist = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
                    + Math.abs(p.method_10260() - pos.method_10260());
            light = Math.max(light, lum - dist);
        }
        return light;
    }

    public int method_22339(class_2338 pos) {
        return Math.max(method_8314(class_1944.field_9284, pos), method_8314(class_1944.field_9282, pos));
    }

    // ---- raycast ----

    /** Walks the blocks on the segment and reports the first face the ray enters, or a miss at the end. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 start = ctx.method_17750();
        class_243 end = ctx.method_17747();
        double dx = end.field_1352 - start.field_1352, dy = end.field_1351 - start.field_1351, dz = end.field_1350 - start.field_1350;
        int x = (int) Math.floor(start.field_1352), y = (int) Math.floor(start.field_1351), z = (int) Math.floor(start.field_1350);
        class_2350 facing = mainFacing(dx, dy, dz);
        class_2338 first = new class_2338(x, y, z);
        if (stops(ctx, first)) return new class_3965(start, facing.method_10153(), first, true);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = dx > 0 ? (x + 1 - start.field_1352) * tdx : dx < 0 ? (start.field_1352 - x) * tdx : Double.MAX_VALUE;
        double ty = dy > 0 ? (y + 1 - start.field_1351) * tdy : dy < 0 ? (start.field_1351 - y) * tdy : Double.MAX_VALUE;
        double tz = dz > 0 ? (z + 1 - start.field_1350) * tdz : dz < 0 ? (start.field_1350 - z) * tdz : Double.MAX_VALUE;
        while (true) {
            double t;
            class_2350 side;
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += tdx; side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += tdy; side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tz; z += sz; tz += tdz; side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            if (t > 1.0) break;
            class_2338 pos = new class_2338(x, y, z);
            if (stops(ctx, pos)) {
                return new class_3965(new class_243(start.field_1352 + dx * t, start.field_1351 + dy * t, start.field_1350 + dz * t), side, pos, false);
            }
        }
        return class_3965.miss(end, facing.method_10153(), class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350));
    }

    private boolean stops(class_3959 ctx, class_2338 pos) {
        class_2680 state = method_8320(pos);
        class_3610 fluid = state.fluidState();
        if (!fluid.method_15769()) {
            if (ctx.fluidHandling() == class_3959.class_242.field_1347) return true;
            if (ctx.fluidHandling() == class_3959.class_242.field_1345 && fluid.isSource()) return true;
        }
        if (state.method_26215()) return false;
        return ctx.shapeType() == class_3959.class_3960.field_23142 || state.method_26204().settings().collidable();
    }

    private static class_2350 mainFacing(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return dy >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        return dz >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    // ---- entities ----

    /** Adds the entity to the level. */
    public boolean method_8649(class_1297 entity) {
        if (entity == null) return false;
        synchronized (entities) {
            if (entities.contains(entity)) return false;
            entities.add(entity);
        }
        if (entity.method_37908() != this) entity.setLevel(this);
        if (this instanceof class_3218 server) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, server);
        return true;
    }

    public void removeEntity(class_1297 entity) {
        boolean removed;
        synchronized (entities) {
            removed = entities.remove(entity);
        }
        if (removed && this instanceof class_3218 server) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, server);
    }

    /** The entities not yet removed, in the order they were added; the removed ones leave the level here. */
    public List<class_1297> entityList() {
        List<class_1297> live = new ArrayList<>();
        List<class_1297> gone = new ArrayList<>();
        synchronized (entities) {
            for (class_1297 e : entities) (e.method_31481() ? gone : live).add(e);
            entities.retainAll(live);
        }
        if (this instanceof class_3218 server) gone.forEach(e -> ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, server));
        return live;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entityList()) {
            if (e.method_5628() == id) return e;
        }
        return null;
    }

    /** Entities whose box meets the given box, but not the one excluded. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (e != except && e.method_5829().intersects(box)) result.add(e);
        }
        return result;
    }

    /** Entities whose box meets the given box, but not the one excluded, that pass the test (if any). */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 e : method_8335(except, box)) {
            if (test == null || test.test(e)) result.add(e);
        }
        return result;
    }

    /** The player nearest to the entity within maxDistance (any distance when negative), or null. */
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_243 from = entity.method_19538();
        class_1657 best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1297 e : entityList()) {
            if (!(e instanceof class_1657 player) || e == entity) continue;
            double d = e.method_19538().method_1025(from);
            if (d < bestSq) {
                bestSq = d;
                best = player;
            }
        }
        return best;
    }

    /** Entities of the class whose box meets the given box and that pass the test (if any). */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> test) {
        List<T> result = new ArrayList<>();
        for (class_1297 e : entityList()) {
            if (type.isInstance(e) && e.method_5829().intersects(box)) {
                T t = type.cast(e);
                if (test == null || test.test(t)) result.add(t);
            }
        }
        return result;
    }

    // ---- time, weather, difficulty ----

    public long method_8532() { return timeOfDay; }

    public void setTimeOfDay(long time) { this.timeOfDay = time; }

    public long method_8510() { return gameTime; }

    /** Day while the time of day is in the first half of the 24000-tick cycle. */
    public boolean method_8530() { return Math.floorMod(timeOfDay, 24000L) < 12000L; }

    public boolean method_23886() { return !method_8530(); }

    public boolean method_8419() { return raining; }

    public boolean method_8546() { return raining && thundering; }

    /** Sets the weather: clear for clearTime ticks, or rain (and maybe thunder) for rainTime ticks. */
    public void setWeather(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = raining && thundering;
    }

    public class_1267 method_8407() { return difficulty; }

    public void setDifficulty(class_1267 difficulty) {
        if (difficulty != null) this.difficulty = difficulty;
    }

    // ---- sounds, particles, explosions: recorded ----

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        record("sound " + (sound == null ? "null" : sound.method_14833()) + " " + category + " at " + x + " " + y + " " + z
                + " volume " + volume + " pitch " + pitch);
    }

    /** Adds a particle seen by this level's viewers (recorded for the host). */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        record("particle " + particle + " at " + x + " " + y + " " + z);
    }

    /**
     * An explosion of the given power at x, y, z: every block within that distance whose blast
     * resistance is below the power becomes air. Returns how many blocks broke.
     */
    public int method_8537(class_1297 source, double x, double y, double z, float power, boolean fire, class_7867 kind) {
        record("explosion at " + x + " " + y + " " + z + " power " + power + (fire ? " fire" : ""));
        int broken = 0;
        for (Map.Entry<class_2338, class_2680> e : blockMap().entrySet()) {
            class_2338 p = e.getKey();
            double ddx = p.method_10263() + 0.5 - x, ddy = p.method_10264() + 0.5 - y, ddz = p.method_10260() + 0.5 - z;
            if (ddx * ddx + ddy * ddy + ddz * ddz <= power * power
                    && e.getValue().method_26204().method_9520() < power && method_22352(p, false)) {
                broken++;
            }
        }
        return broken;
    }

    protected void record(String event) {
        synchronized (events) {
            events.add(event);
            if (events.size() > 1000) events.remove(0);
        }
    }

    /** Takes the recorded events (block changes, sounds, particles, level events) since the last call. */
    public List<String> drainEvents() {
        synchronized (events) {
            List<String> out = new ArrayList<>(events);
            events.clear();
            return out;
        }
    }

    // ---- ticking ----

    /**
     * One tick: time moves on (if the daylight rule allows), the weather counts down, every entity
     * ticks, blocks under and inside entities get their step and inside hooks, and on a server level
     * random-ticking blocks get random ticks.
     */
    public void tick() {
        gameTime++;
        if (gameRules.getBoolean(class_1928.DO_DAYLIGHT_CYCLE)) timeOfDay++;
        if (gameRules.getBoolean(class_1928.DO_WEATHER_CYCLE)) {
            if (raining && rainTime > 0 && --rainTime == 0) {
                raining = false;
                thundering = false;
            } else if (!raining && clearWeatherTime > 0) {
                clearWeatherTime--;
            }
        }
        for (class_1297 entity : entityList()) {
            if (entity.method_31481()) continue;
            entity.method_5773();
            if (!entity.method_31481()) touchBlocks(entity);
        }
        entityList();
    }

    private void touchBlocks(class_1297 entity) {
        class_238 box = entity.method_5829();
        int x1 = (int) Math.floor(box.field_1323), y1 = (int) Math.floor(box.field_1322), z1 = (int) Math.floor(box.field_1321);
        int x2 = (int) Math.floor(box.field_1320 - 1.0E-7), y2 = (int) Math.floor(box.field_1325 - 1.0E-7), z2 = (int) Math.floor(box.field_1324 - 1.0E-7);
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_2680 s = method_8320(p);
                    if (!s.method_26215()) s.method_26204().method_9548(s, this, p, entity);
                }
            }
        }
        class_243 feet = entity.method_19538();
        class_2338 below = class_2338.method_49637(feet.field_1352, feet.field_1351 - 0.2, feet.field_1350);
        class_2680 under = method_8320(below);
        if (!under.method_26215() && feet.field_1351 - (below.method_10264() + 1) < 1.0E-3) {
            under.method_26204().method_9591(this, below, under, entity);
        }
    }

    /** Random ticks: each random-ticking block is picked with chance randomTickSpeed / 4096 per tick. */
    protected void randomTicks(class_3218 serverLevel) {
        int speed = gameRules.getInt(class_1928.RANDOM_TICK_SPEED);
        if (speed <= 0) return;
        for (Map.Entry<class_2338, class_2680> e : blockMap().entrySet()) {
            class_2680 s = e.getValue();
            if (s.method_26204().settings().randomTicks() && random.method_43048(4096) < speed
                    && method_8320(e.getKey()).equals(s)) {
                s.method_26204().method_9514(s, serverLevel, e.getKey(), random);
            }
        }
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + key.method_29177() + "]"; }

    /** What caused an explosion. */
    public enum class_7867 {
        field_40889
    }
}
