/*
 * Exposes Minecraft worlds to Lua scripts as tables of callable functions, plus a service table
 * that finds those worlds. The service table's Current, Get and GetAll build a world table for
 * each level. Each world function is a closure that fetches the level from a supplier and then
 * calls into the game. Read functions go through levelFn and run on either side. Mutating
 * functions go through serverLevelFn, which raises a LuaError unless the script runs on the server
 * side against a server level. Every closure is wrapped by varArg, so any Java exception reaches
 * the script as a LuaError.
 */
package dev.alrabex.modules.world.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.mc.impl.container.MCContainerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.binding.MLuaContainer;
import dev.alrabex.minecraft.binding.MLuaMinecraftEnums;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;
import dev.alrabex.runtime.data.MLuaDataManager;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1263;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.VarArgFunction;

 public final class MLuaWorldService implements MLuaService, LuaBackedService {
    /**
     * Filled once by the static initializer and only read afterwards. Maps each game rule's name
     * to its key, and is the sole lookup for ListGameRules, GetGameRule and SetGameRule.
     */
    private static final Map<String, class_1928.class_4313<?>> GAME_RULE_KEYS = new HashMap<>();
 
    // Collect every registered game rule key by its name.
    static {
        class_1928.method_20744(new class_1928.class_4311() {
            @Override
            public <T extends class_1928.class_4315<T>> void method_20762(class_1928.class_4313<T> key, class_1928.class_4314<T> type) {
                // Names are the map keys, so a later key with the same name would replace an
                // earlier one.
                GAME_RULE_KEYS.put(key.method_20771(), key);
            }
        });
    }
 
    /**
     * Shared source of the running side, the server instance (may be null) and the owner mod id
     * used to prefix bare entity ids.
     */
    private final MLuaService.Context context;
 
    public static void DestroyAll() {
    }
 
    public MLuaWorldService(MLuaService.Context context) {
        this.context = context;
    }
 
    @Override
    public String name() {
        return "World";
    }
 
    /**
     * Builds a new service table on each call. Its functions look the level up when they are
     * called, not when the table is built.
     */
    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "WorldService");
        table.set("__side", LuaValue.valueOf(context.mlua().side().name()));
        table.set("Current", varArg(args -> worldValue(currentLevel())));
        // Argument 2 is the name, because a colon call passes the service table as argument 1.
        // Returns nil when the id cannot be parsed or matches no level.
        table.set("Get", varArg(args -> worldValue(resolveLevel(args.checkjstring(2)))));
        table.set("GetAll", varArg(args -> allWorlds()));
        table.set("GetSide", varArg(args -> LuaValue.valueOf(context.mlua().side().name())));
        return table;
    }
 
    /**
     * Maps a missing level to nil, so scripts test for nil instead of receiving a table whose
     * methods all return nil.
     */
    private LuaValue worldValue(class_1937 level) {
        return level == null ? LuaValue.NIL : worldTable(() -> level);
    }
 
    /**
     * The supplier is read once here to fill __side and __world. Every function below reads it
     * again on each call. When the first read gives null, __side says "SERVER" and __world is left
     * unset.
     */
    private LuaTable worldTable(Supplier<class_1937> supplier) {
        LuaTable table = new LuaTable();
        class_1937 initial = supplier.get();
        table.set("__type", "World");
        table.set("__side", LuaValue.valueOf(initial != null && initial.field_9236 ? "CLIENT" : "SERVER"));
        if (initial != null) {
            table.set("__world", LuaValue.userdataOf(initial));
        }
 
        table.set("GetId", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_27983().method_29177().toString())));
        // Alias entries reuse the very same function object. They must be set after the entry they
        // copy, or table.get would return nil.
        table.set("GetDimension", table.get("GetId"));
        table.set("GetSide", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.field_9236 ? "CLIENT" : "SERVER")));
        table.set("IsClient", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.field_9236)));
        table.set("IsServer", levelFn(supplier, (level, args) -> LuaValue.valueOf(!level.field_9236)));
        // Positions take three consecutive arguments starting at the given index, here 2 to 4.
        // Later arguments therefore start at 5.
        table.set("IsChunkLoaded", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            return LuaValue.valueOf(level.method_22340(class_2338.method_49637(pos[0], pos[1], pos[2])));
        }));
        table.set("IsBlockLoaded", table.get("IsChunkLoaded"));
 
        table.set("GetTime", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_8532())));
        // Reduces the value GetTime returns modulo 24000; for example 30000 gives 6000 and 48000
        // gives 0.
        table.set("GetDayTime", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_8532() % 24000L)));
        table.set("GetGameTime", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_8510())));
        table.set("IsDay", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_8530())));
        table.set("IsNight", levelFn(supplier, (level, args) -> LuaValue.valueOf(level.method_23886())));
        table.set("SetTime", serverLevelFn(supplier, (level, args) -> {
            level.method_29199(args.checklong(2));
            return LuaValue.NONE;
        }));
        // Relative to the current value from the same getter GetTime uses; for example 1000 plus
        // an argument of 500 sets 1500. A negative argument moves it back.
        table.set("AddTime", serverLevelFn(supplier, (level, args) -> {
            level.method_29199(level.method_8532() + args.checklong(2));
            return LuaValue.NONE;
        }));
 
        // The thunder check comes first, so a level where both checks hold reports "thunder"
        // rather than "rain".
        table.set("GetWeather", levelFn(supplier, (level, args) -> {
            if (level.method_8546()) {
                return LuaValue.valueOf("thunder");
            }
            if (level.method_8419()) {
                return LuaValue.valueOf("rain");
            }
            return LuaValue.valueOf("clear");
        }));
        // The name is converted by weatherToJava and matched case-insensitively, so "RAIN" behaves
        // like "rain". Duration defaults to 6000 when argument 3 is absent. For "clear" the
        // duration goes in the first slot and 0 in the second; rain and thunder do the reverse and
        // differ only in the last flag. Any other name raises a LuaError.
        table.set("SetWeather", serverLevelFn(supplier, (level, args) -> {
            String weather = MLuaMinecraftEnums.weatherToJava(args.arg(2));
            int duration = args.optint(3, 6000);
            switch (weather.toLowerCase()) {
                case "clear" -> level.method_27910(duration, 0, false, false);
                case "rain" -> level.method_27910(0, duration, true, false);
                case "thunder" -> level.method_27910(0, duration, true, true);
                default -> throw new LuaError("[MLua] Unknown weather: " + weather);
            }
            return LuaValue.NONE;
        }));
 
        table.set("GetDifficulty", levelFn(supplier, (level, args) -> MLuaMinecraftEnums.difficultyOf(level.method_8407())));
        // Still requires the server side through serverLevelFn, but does nothing and returns no
        // value when the context has no server instance.
        table.set("SetDifficulty", serverLevelFn(supplier, (level, args) -> {
            MinecraftServer server = context.mlua().server();
            if (server != null) {
                class_1267 difficulty = MLuaMinecraftEnums.resolveDifficulty(args.arg(2));
                server.method_3776(difficulty, true);
            }
            return LuaValue.NONE;
        }));
 
        table.set("GetBlock", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            return MLuaBlockWrapper.blockTable(level, class_2338.method_49637(pos[0], pos[1], pos[2]));
        }));
        table.set("GetBlockState", table.get("GetBlock"));
        // Returns nil both for a null state and for one whose emptiness check holds. Otherwise it
        // returns the fluid's registry id as a string, or nil when the registry has no id for it.
        table.set("GetFluid", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            class_3610 state = level.method_8316(class_2338.method_49637(pos[0], pos[1], pos[2]));
            if (state == null || state.method_15769()) {
                return LuaValue.NIL;
            }
            class_2960 id = class_7923.field_41173.method_10221(state.method_15772());
            return id == null ? LuaValue.NIL : LuaValue.valueOf(id.toString());
        }));
        // The biome id comes from the level's own registry access, not the static registries. A
        // biome with no id there is reported as "unknown".
        table.set("GetBiome", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            class_1959 biome = level.method_23753(class_2338.method_49637(pos[0], pos[1], pos[2])).comp_349();
            class_2960 id = level.method_30349().method_30530(class_7924.field_41236).method_10221(biome);
            return LuaValue.valueOf(id == null ? "unknown" : id.toString());
        }));
        table.set("GetLightLevel", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            return LuaValue.valueOf(level.method_22339(class_2338.method_49637(pos[0], pos[1], pos[2])));
        }));
        table.set("GetSkyLight", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            return LuaValue.valueOf(level.method_8314(class_1944.field_9284, class_2338.method_49637(pos[0], pos[1], pos[2])));
        }));
        // Differs from GetSkyLight only in the light-type constant passed to the same level call.
        table.set("GetBlockLight", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            return LuaValue.valueOf(level.method_8314(class_1944.field_9282, class_2338.method_49637(pos[0], pos[1], pos[2])));
        }));
 
        // Arguments: origin at 2 to 4, direction at 5 to 7, maximum distance at 8 (default 100)
        // and a fluid flag at 9 (default false). The direction is normalized, so only its heading
        // counts. For example origin (0,64,0), direction (0,0,2) and distance 10 end the ray at
        // (0,64,10). No entity is passed as context.
        table.set("Raycast", levelFn(supplier, (level, args) -> {
            double[] origin = positionArgs(args, 2);
            double[] direction = positionArgs(args, 5);
            double distance = args.optdouble(8, 100.0);
            boolean includeFluids = args.optboolean(9, false);
            class_243 from = new class_243(origin[0], origin[1], origin[2]);
            class_243 dir = new class_243(direction[0], direction[1], direction[2]).method_1029();
            class_3965 hitResult = level.method_17742(new class_3959(from, from.method_1019(dir.method_1021(distance)), class_3959.class_3960.field_17558, includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, (class_1297) null));
            // A result of the type compared here yields nil. Any other result is reported as a
            // block hit with its exact hit position, block id and face name.
            if (hitResult.method_17783() == class_239.class_240.field_1333) {
                return LuaValue.NIL;
            }
            LuaTable result = new LuaTable();
            result.set("Type", LuaValue.valueOf("block"));
            result.set("Position", MLuaPlayerWrapper.positionTable(hitResult.method_17784().field_1352, hitResult.method_17784().field_1351, hitResult.method_17784().field_1350));
            // String.valueOf turns a missing registry id into the text "null" rather than failing.
            result.set("Block", LuaValue.valueOf(String.valueOf(class_7923.field_41175.method_10221(level.method_8320(hitResult.method_17777()).method_26204()))));
            result.set("Face", LuaValue.valueOf(hitResult.method_17780().method_10151()));
            return result;
        }));
 
        // Only server levels list players. On a client level the table is empty.
        table.set("GetPlayers", levelFn(supplier, (level, args) -> playersTable(level)));
        table.set("GetEntities", levelFn(supplier, (level, args) -> entitiesTable(level, null, LuaValue.NIL)));
        // Searches an axis-aligned cube, not a sphere, so corners farther than the radius count
        // too. For example center (0,64,0) and radius 5 search from (-5,59,-5) to (5,69,5), which
        // includes an entity at (5,69,5), about 8.66 away. Argument 6 is the optional filter.
        table.set("FindEntitiesInRadius", levelFn(supplier, (level, args) -> {
            double[] center = positionArgs(args, 2);
            double radius = args.checkdouble(5);
            class_238 box = new class_238(center[0] - radius, center[1] - radius, center[2] - radius, center[0] + radius, center[1] + radius, center[2] + radius);
            return entitiesTable(level, box, args.arg(6));
        }));
        table.set("GetEntitiesInRadius", table.get("FindEntitiesInRadius"));
        table.set("GetEntitiesNearby", table.get("FindEntitiesInRadius"));
        // The two corners are passed to the box as given. Argument 8 is the filter.
        table.set("FindEntitiesInBox", levelFn(supplier, (level, args) -> {
            double[] min = positionArgs(args, 2);
            double[] max = positionArgs(args, 5);
            class_238 box = new class_238(min[0], min[1], min[2], max[0], max[1], max[2]);
            return entitiesTable(level, box, args.arg(8));
        }));
        table.set("FindPlayersInRadius", levelFn(supplier, (level, args) -> {
            double[] center = positionArgs(args, 2);
            double radius = args.checkdouble(5);
            class_238 box = new class_238(center[0] - radius, center[1] - radius, center[2] - radius, center[0] + radius, center[1] + radius, center[2] + radius);
            return playersTable(level, box);
        }));
        table.set("GetPlayersNearby", table.get("FindPlayersInRadius"));
        // Distances are compared squared against maxDistance squared; for example a limit of 10
        // admits a player whose squared distance is 81 but not 121. The default Double.MAX_VALUE
        // squares to infinity, so every player qualifies. Because the test is <=, a tie goes to
        // the player met later in iteration. Non-server levels return nil.
        table.set("FindNearestPlayer", levelFn(supplier, (level, args) -> {
            if (level instanceof class_3218 serverLevel) {
                double[] pos = positionArgs(args, 2);
                double maxDistance = args.optdouble(5, Double.MAX_VALUE);
                class_3222 nearest = null;
                double nearestDistance = maxDistance * maxDistance;
                for (class_3222 player : serverLevel.method_18456()) {
                    double distance = player.method_5649(pos[0], pos[1], pos[2]);
                    if (distance <= nearestDistance) {
                        nearestDistance = distance;
                        nearest = player;
                    }
                }
                return nearest == null ? LuaValue.NIL : MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(nearest));
            }
            return LuaValue.NIL;
        }));
        table.set("GetNearestPlayer", table.get("FindNearestPlayer"));
        // Works on any level. It first collects entities in the cube of half-side maxDistance,
        // then drops those the filter rejects, and finally applies the same squared-distance rule
        // as FindNearestPlayer. Returns nil when nothing qualifies.
        table.set("FindNearestEntity", levelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            double maxDistance = args.optdouble(5, Double.MAX_VALUE);
            LuaValue filter = args.arg(6);
            class_238 box = new class_238(pos[0] - maxDistance, pos[1] - maxDistance, pos[2] - maxDistance, pos[0] + maxDistance, pos[1] + maxDistance, pos[2] + maxDistance);
            class_1297 nearest = null;
            double nearestDistance = maxDistance * maxDistance;
            for (class_1297 entity : level.method_8335(null, box)) {
                if (!matchesFilter(entity, filter)) {
                    continue;
                }
                double distance = entity.method_5649(pos[0], pos[1], pos[2]);
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearest = entity;
                }
            }
            return wrapEntity(nearest);
        }));
 
        // Places the block's default state at the position and returns true. An id the block
        // registry does not contain raises a LuaError before the level is touched.
        table.set("SetBlock", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            String blockId = args.checkjstring(5);
            class_2248 block = class_7923.field_41175.method_17966(MLuaResourceLocations.parse(blockId)).orElse(null);
            if (block == null) {
                throw new LuaError("[MLua] Unknown block: " + blockId);
            }
            level.method_8652(class_2338.method_49637(pos[0], pos[1], pos[2]), block.method_9564(), 3);
            return LuaValue.TRUE;
        }));
        // Items drop unless argument 5 is false. DestroyBlock is the same function.
        table.set("BreakBlock", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            boolean dropItems = args.optboolean(5, true);
            level.method_22352(class_2338.method_49637(pos[0], pos[1], pos[2]), dropItems);
            return LuaValue.TRUE;
        }));
        table.set("DestroyBlock", table.get("BreakBlock"));
        // The sound id is looked up in the sound registry. Volume (argument 6) and pitch (argument
        // 7) both default to 1.0, and no player is passed as the source.
        table.set("PlaySound", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            String soundName = args.checkjstring(5);
            class_3414 sound = class_7923.field_41172.method_17966(MLuaResourceLocations.parse(soundName)).orElse(null);
            if (sound == null) {
                throw new LuaError("[MLua] Unknown sound: " + soundName);
            }
            float volume = (float) args.optdouble(6, 1.0);
            float pitch = (float) args.optdouble(7, 1.0);
            level.method_43128((class_1657) null, pos[0], pos[1], pos[2], sound, class_3419.field_15248, volume, pitch);
            return LuaValue.NONE;
        }));
        // Two failures are kept apart: text that does not parse as an id, and a parsed id with no
        // registered particle. Only particle types that are themselves option instances can be
        // spawned, since no options are built from arguments. Count defaults to 1; the trailing
        // values are fixed.
        table.set("SpawnParticle", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            String particleName = args.checkjstring(5);
            int count = args.optint(6, 1);
            class_2960 id = MLuaResourceLocations.tryParseOrNull(particleName);
            if (id == null) {
                throw new LuaError("[MLua] Invalid particle id: " + particleName);
            }
            class_2396<?> particle = class_7923.field_41180.method_17966(id).orElse(null);
            if (particle == null) {
                throw new LuaError("[MLua] Unknown particle: " + particleName);
            }
            if (!(particle instanceof class_2394 options)) {
                throw new LuaError("[MLua] Particle type " + particleName + " does not have default options");
            }
            level.method_14199(options, pos[0], pos[1], pos[2], count, 0.5, 0.5, 0.5, 0.0);
            return LuaValue.NONE;
        }));
 
        // Unlike the other world functions, the id comes first at argument 2 and the position
        // follows at 3 to 5. Yaw (6) and pitch (7) both default to 0. A bare id gets the owner mod
        // id as namespace, so "zombie" under owner "mymod" becomes "mymod:zombie".
        table.set("SpawnEntity", serverLevelFn(supplier, (level, args) -> {
            String entityId = args.checkjstring(2);
            double[] pos = MLuaPlayerWrapper.positionArgs(args, 3);
            double yaw = args.optdouble(6, 0.0);
            double pitch = args.optdouble(7, 0.0);
            if (!entityId.contains(":")) {
                entityId = context.mlua().ownerModId() + ":" + entityId;
            }
            // The limit of 2 splits only at the first colon, so "a:b:c" gives namespace "a" and
            // path "b:c".
            String[] parts = entityId.split(":", 2);
            // Types registered through the loader registry are checked before the game's own
            // registry.
            RegistryHandle<class_1299<?>> handle = MLuaLoaderRegistry.get(RegistryKind.ENTITY, parts[0], parts[1]);
            // An id no script registered is looked up in the game's entity registry.
            class_2960 id = MLuaResourceLocations.parse(entityId);
            if (handle == null && class_7923.field_41177.method_10250(id)) {
                handle = () -> class_7923.field_41177.method_10223(id);
            }
            if (handle == null) {
                throw new LuaError("[MLua] Unknown entity: " + entityId);
            }
            // A handle can exist before its type does; that case gets its own error message
            // instead of a null failure later.
            class_1299<?> entityType = handle.get();
            if (entityType == null) {
                throw new LuaError("[MLua] Entity type not yet available: " + entityId);
            }
            class_1297 entity = entityType.method_5883(level);
            if (entity == null) {
                throw new LuaError("[MLua] Failed to spawn entity: " + entityId);
            }
            // Position and rotations are set before the entity is added to the level. Yaw is
            // passed to three rotation setters and pitch to one.
            entity.method_5814(pos[0], pos[1], pos[2]);
            entity.method_36456((float) yaw);
            entity.method_36457((float) pitch);
            entity.method_5847((float) yaw);
            entity.method_5636((float) yaw);
            level.method_8649(entity);
            return wrapEntity(entity);
        }));
        // The stack size is at least 1, so a count of 0 or -3 drops a single item. The item entity
        // is added to the level and returned wrapped.
        table.set("DropItem", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            String itemId = args.checkjstring(5);
            int count = args.optint(6, 1);
            class_1792 item = class_7923.field_41178.method_17966(MLuaResourceLocations.parse(itemId)).orElse(null);
            if (item == null) {
                throw new LuaError("[MLua] Unknown item: " + itemId);
            }
            class_1542 entity = new class_1542(level, pos[0], pos[1], pos[2], new class_1799(item, Math.max(1, count)));
            level.method_8649(entity);
            return wrapEntity(entity);
        }));
        // Power defaults to 4.0 and fire to false. No source entity is passed.
        table.set("Explode", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            float power = (float) args.optdouble(5, 4.0);
            boolean fire = args.optboolean(6, false);
            level.method_8537(null, pos[0], pos[1], pos[2], power, fire, class_1937.class_7867.field_40889);
            return LuaValue.NONE;
        }));
        // Created from a fixed entity type, placed at the position, added to the level and
        // returned as an entity table.
        table.set("SpawnLightning", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            net.minecraft.class_1297 lightning = net.minecraft.class_1299.field_6112.method_5883(level);
            if (lightning == null) {
                throw new LuaError("[MLua] Failed to create lightning entity");
            }
            lightning.method_5814(pos[0], pos[1], pos[2]);
            level.method_8649(lightning);
            return wrapEntity(lightning);
        }));
        // Gated to server levels even though it only reads. Returns nil when there is no block
        // entity at the position or it does not implement the container type checked here.
        table.set("GetBlockInventory", serverLevelFn(supplier, (level, args) -> {
            double[] pos = positionArgs(args, 2);
            class_2586 blockEntity = level.method_8321(class_2338.method_49637(pos[0], pos[1], pos[2]));
            if (blockEntity instanceof class_1263 container) {
                return MLuaContainer.containerTable(MCContainerImpl.fromReal(container));
            }
            return LuaValue.NIL;
        }));
 
        table.set("GetPersistentData", levelFn(supplier, (level, args) -> MLuaDataManager.worldPersistentData(level)));
        table.set("GetSyncedData", levelFn(supplier, (level, args) -> MLuaDataManager.worldSyncedData(level)));
        // The stored table's own functions are called with that table as their first argument,
        // matching a Lua colon call.
        table.set("GetData", levelFn(supplier, (level, args) -> {
            LuaTable persistent = MLuaDataManager.worldPersistentData(level);
            return persistent.get("Get").call(persistent, LuaValue.valueOf(args.checkjstring(2)));
        }));
        // Writes go through the same persistent table as GetData, but only on a server level.
        table.set("SetData", serverLevelFn(supplier, (level, args) -> {
            LuaTable persistent = MLuaDataManager.worldPersistentData(level);
            persistent.get("Set").call(persistent, LuaValue.valueOf(args.checkjstring(2)), args.arg(3));
            return LuaValue.NONE;
        }));
        table.set("RemoveData", serverLevelFn(supplier, (level, args) -> {
            LuaTable persistent = MLuaDataManager.worldPersistentData(level);
            persistent.get("Remove").call(persistent, LuaValue.valueOf(args.checkjstring(2)));
            return LuaValue.NONE;
        }));
 
        // Reading rules works on either side. Writing requires a server level, because setGameRule
        // takes one.
        table.set("ListGameRules", levelFn(supplier, (level, args) -> listGameRules(level)));
        table.set("GetGameRule", levelFn(supplier, (level, args) -> getGameRule(level, args.checkjstring(2))));
        table.set("SetGameRule", serverLevelFn(supplier, (level, args) -> {
            setGameRule(level, args.checkjstring(2), args.arg(3));
            return LuaValue.NONE;
        }));
        return table;
    }
 
    /**
     * With a server instance it returns one entry per server level, indexed from 1, and never
     * consults the client. Without one it returns only the current level, or an empty table when
     * there is none.
     */
    private LuaTable allWorlds() {
        LuaTable out = new LuaTable();
        int index = 1;
        if (context.mlua().server() != null) {
            for (class_3218 level : context.mlua().server().method_3738()) {
                out.set(index++, worldTable(() -> level));
            }
            return out;
        }
        class_1937 current = currentLevel();
        if (current != null) {
            out.set(index, worldTable(() -> current));
        }
        return out;
    }
 
    /**
     * The client side reads the client's current level. Every other side uses the server's level
     * from method_30002, or null before a server exists.
     */
    private class_1937 currentLevel() {
        if (context.mlua().side() == Side.CLIENT) {
            return class_310.method_1551().field_1687;
        }
        return context.mlua().server() == null ? null : context.mlua().server().method_30002();
    }
 
    /**
     * An empty id means the current level, and text that does not parse gives null. Server levels
     * are searched first. The client level is matched only on the client side and only when its id
     * equals the target.
     */
    private class_1937 resolveLevel(String id) {
        if (id == null || id.isEmpty()) {
            return currentLevel();
        }
        class_2960 target = MLuaResourceLocations.tryParseOrNull(id);
        if (target == null) {
            return null;
        }
        if (context.mlua().server() != null) {
            for (class_3218 level : context.mlua().server().method_3738()) {
                if (level.method_27983().method_29177().equals(target)) {
                    return level;
                }
            }
        }
        if (context.mlua().side() != Side.CLIENT) {
            return null;
        }
        class_638 clientLevel = class_310.method_1551().field_1687;
        return clientLevel != null && clientLevel.method_27983().method_29177().equals(target) ? clientLevel : null;
    }
 
    private LuaTable playersTable(class_1937 level) {
        return playersTable(level, null);
    }
 
    /**
     * A null box means no position test. Otherwise a player is kept only when the box contains the
     * player's position. Indices run from 1 with no gaps.
     */
    private LuaTable playersTable(class_1937 level, class_238 box) {
        LuaTable list = new LuaTable();
        if (level instanceof class_3218 serverLevel) {
            int index = 1;
            for (class_3222 player : serverLevel.method_18456()) {
            if (box == null || box.method_1006(player.method_19538())) {
                    list.set(index++, MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(player)));
                }
            }
            return list;
        }
        return list;
    }
 
    /**
     * Without a box it iterates every entity the level exposes. With a box it asks the level for
     * entities inside it, excluding none. Filtered-out entities leave no gaps in the indices.
     */
    private LuaTable entitiesTable(class_1937 level, class_238 box, LuaValue filter) {
        LuaTable list = new LuaTable();
        Iterable<class_1297> entities = box == null ? allEntities(level) : level.method_8335(null, box);
        int index = 1;
        for (class_1297 entity : entities) {
            if (matchesFilter(entity, filter)) {
                list.set(index++, wrapEntity(entity));
            }
        }
        return list;
    }
 
    /**
     * Only server and client levels can list all entities. Any other level type yields an empty
     * list.
     */
    private Iterable<class_1297> allEntities(class_1937 level) {
        if (level instanceof class_3218 serverLevel) {
            return serverLevel.method_27909();
        }
        if (level instanceof class_638 clientLevel) {
            return clientLevel.method_18112();
        }
        return List.of();
    }
 
    /**
     * Names are sorted so the array part has a stable order. The same table also maps each name to
     * its value, so rules.doFireTick and rules[1].Value read the same data.
     */
    private LuaTable listGameRules(class_1937 level) {
        LuaTable table = new LuaTable();
        int index = 1;
        List<String> names = new ArrayList<>(GAME_RULE_KEYS.keySet());
        names.sort(String::compareTo);
        for (String name : names) {
            LuaTable entry = new LuaTable();
            entry.set("Name", LuaValue.valueOf(name));
            entry.set("Value", getGameRule(level, name));
            table.set(index++, entry);
            table.set(name, entry.get("Value"));
        }
        return table;
    }
 
    /**
     * Unknown names raise a LuaError instead of returning nil.
     */
    private LuaValue getGameRule(class_1937 level, String name) {
        class_1928.class_4313<?> key = GAME_RULE_KEYS.get(name);
        if (key == null) {
            throw new LuaError("[MLua] Unknown gamerule: " + name);
        }
        return gameRuleValue(level.method_8450(), key);
    }
 
    /**
     * Only boolean and integer rules can be set. A value of the wrong Lua type fails in
     * checkboolean or checkint, and any other rule type raises an error. The context's server is
     * passed with the new value.
     */
    private void setGameRule(class_3218 level, String name, LuaValue value) {
        class_1928.class_4313<?> key = GAME_RULE_KEYS.get(name);
        if (key == null) {
            throw new LuaError("[MLua] Unknown gamerule: " + name);
        }
        class_1928.class_4315 rule = level.method_8450().method_20746(key);
        if (rule instanceof class_1928.class_4310 booleanValue) {
            booleanValue.method_20758(value.checkboolean(), context.mlua().server());
            return;
        }
        if (rule instanceof class_1928.class_4312 integerValue) {
            integerValue.method_35236(value.checkint(), context.mlua().server());
            return;
        }
        throw new LuaError("[MLua] Unsupported gamerule type: " + name);
    }
 
    /**
     * Boolean and integer rules return their native Lua type. Any other rule falls back to its
     * toString text.
     */
    private static LuaValue gameRuleValue(class_1928 rules, class_1928.class_4313<?> key) {
        class_1928.class_4315 rule = rules.method_20746(key);
        if (rule instanceof class_1928.class_4310 booleanValue) {
            return LuaValue.valueOf(booleanValue.method_20753());
        }
        if (rule instanceof class_1928.class_4312 integerValue) {
            return LuaValue.valueOf(integerValue.method_20763());
        }
        return LuaValue.valueOf(rule.toString());
    }
 
    private static LuaValue wrapEntity(class_1297 entity) {
        return entity == null ? LuaValue.NIL : MLuaEntityWrapper.entityTable(entity);
    }
 
    /**
     * Nil accepts every entity, and a string must equal the entity's type id exactly, for example
     * "minecraft:zombie". A value that is neither string nor table also accepts every entity. A
     * table combines its optional keys type, players_only, exclude_players, alive and name; each
     * key that is present must hold.
     */
    private static boolean matchesFilter(class_1297 entity, LuaValue filter) {
        if (filter == null || filter.isnil()) {
            return true;
        }
        if (filter.isstring()) {
            return entityTypeId(entity).equals(filter.tojstring());
        }
        if (!filter.istable()) {
            return true;
        }
        LuaTable table = filter.checktable();
        LuaValue type = table.get("type");
        if (!type.isnil() && !entityTypeId(entity).equals(type.tojstring())) {
            return false;
        }
        LuaValue playersOnly = table.get("players_only");
        if (!playersOnly.isnil() && playersOnly.toboolean() && !(entity instanceof class_1657)) {
            return false;
        }
        LuaValue excludePlayers = table.get("exclude_players");
        if (!excludePlayers.isnil() && excludePlayers.toboolean() && entity instanceof class_1657) {
            return false;
        }
        LuaValue alive = table.get("alive");
        // With alive set, the entity's state must equal its truth value, so alive = false selects
        // only entities that are not alive.
        if (!alive.isnil() && alive.toboolean() != entity.method_5805()) {
            return false;
        }
        LuaValue name = table.get("name");
        // Compared against the string form of the entity's name, case-sensitive.
        return name.isnil() || entity.method_5477().getString().equals(name.tojstring());
    }
 
    /**
     * Entity types without a registry id report "unknown", which a type filter can still match.
     */
    private static String entityTypeId(class_1297 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return id == null ? "unknown" : id.toString();
    }
 
    /**
     * Shares the player wrapper's parsing so every position argument is read the same way.
     */
    private static double[] positionArgs(org.luaj.vm2.Varargs args, int startIndex) {
        return MLuaPlayerWrapper.positionArgs(args, startIndex);
    }
 
    /**
     * Fetches the level on each call and returns nil when there is none, so a world table outlives
     * a lost level without erroring.
     */
    private LuaValue levelFn(Supplier<class_1937> supplier, LevelFunction fn) {
        return varArg(args -> {
            class_1937 level = supplier.get();
            return level == null ? LuaValue.NIL : fn.apply(level, args);
        });
    }
 
    /**
     * The side check runs before the level is fetched, so calling from the client fails even for a
     * table built from a server level. A non-server level raises its own error rather than
     * returning nil.
     */
    private LuaValue serverLevelFn(Supplier<class_1937> supplier, ServerLevelFunction fn) {
        return varArg(args -> {
            if (context.mlua().side() != Side.SERVER) {
                throw new LuaError("[MLua] World mutation methods are server-side only");
            }
            class_1937 level = supplier.get();
            if (level instanceof class_3218 serverLevel) {
                return fn.apply(serverLevel, args);
            }
            throw new LuaError("[MLua] This world is not a server world");
        });
    }
 
    /**
     * Every Lua-facing function is built here, so no Java exception escapes to the script
     * unconverted.
     */
    private static LuaValue varArg(Function<org.luaj.vm2.Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override
            public org.luaj.vm2.Varargs invoke(org.luaj.vm2.Varargs args) {
                try {
                    return fn.apply(args);
                } catch (LuaError e) {
                    // Rethrown unchanged so messages raised on purpose above keep their exact
                    // text.
                    throw e;
                } catch (Exception e) {
                    // Other exceptions become a LuaError with the prefix added; an exception
                    // without a message gives "[MLua] null".
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
 
    /**
     * Typed body for levelFn closures, which may get either side's level.
     */
    @FunctionalInterface
    private interface LevelFunction {
        LuaValue apply(class_1937 level, org.luaj.vm2.Varargs args);
    }
 
    /**
     * Typed body for serverLevelFn closures, which only ever receive a server level.
     */
    @FunctionalInterface
    private interface ServerLevelFunction {
        LuaValue apply(class_3218 level, org.luaj.vm2.Varargs args);
    }
 }
