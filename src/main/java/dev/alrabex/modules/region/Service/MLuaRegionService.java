/*
 * Keeps named spherical and box regions in static maps that every instance shares. Each call to
 * tick recomputes which living entities stand inside each region and diffs that set against the
 * previous tick's set to fire per-region enter, exit and within signals. Lua reaches the same maps
 * through the table from toLua. The create functions add definitions, the remove functions tear
 * down a region's definition, membership and signals together, and the query functions read the
 * membership recorded by the last tick. Signals are created lazily by name, so handlers can be
 * attached before their region exists.
 */
package dev.alrabex.modules.region.Service;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Region / zone trigger system.
 *
 * <p>Lua functions exposed by this service:
 * <ul>
 *   <li>{@code CreateRegion(name, x, y, z, radius)} — spherical region</li>
 *   <li>{@code CreateBoxRegion(name, minX, minY, minZ, maxX, maxY, maxZ)} — box region</li>
 *   <li>{@code RemoveRegion(name)} — delete region</li>
 *   <li>{@code GetRegion(name)} / {@code GetRegions()} — region info and names</li>
 *   <li>{@code OnEnter(region)} / {@code OnExit(region)} / {@code OnWithin(region)} — per-region signals</li>
 *   <li>{@code GetEntitiesInRegion(region)} — snapshot of current occupants</li>
 * </ul>
 *
 * <p>Signal args: a table with {@code Entity} (the entity wrapper, if the entity is still found)
 * and {@code Region} (the region name).</p>
 *
 * <p>Spatial query: during {@link #tick(MinecraftServer)} each level is queried for living entities
 * within the region's bounding box, the result is post-filtered by {@link RegionDef#contains},
 * and membership is diffed to fire enter / exit / within signals.</p>
 */
public final class MLuaRegionService implements MLuaService, LuaBackedService {

    /* ────────────── Region definition ────────────── */

    private static final class RegionDef {
        final String name;
        /**
         * Selects which group of coordinates contains reads; the constructor sets the other group
         * to zero.
         */
        final boolean spherical;
        // Spherical
        final double centerX, centerY, centerZ, radius;
        // Box (non-spherical)
        final double minX, minY, minZ, maxX, maxY, maxZ;
        /**
         * For a sphere this is the cube of side 2r around the center. That cube also covers
         * corners outside the sphere, so query results still pass through contains.
         */
        final class_238 bounds;  // for quick entity queries

        RegionDef(String name, double cx, double cy, double cz, double r) {
            this.name = name;
            this.spherical = true;
            this.centerX = cx; this.centerY = cy; this.centerZ = cz; this.radius = r;
            this.minX = this.minY = this.minZ = this.maxX = this.maxY = this.maxZ = 0;
            this.bounds = new class_238(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
        }

        RegionDef(String name, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            this.name = name;
            this.spherical = false;
            this.centerX = this.centerY = this.centerZ = this.radius = 0;
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
            this.bounds = new class_238(minX, minY, minZ, maxX, maxY, maxZ);
        }

        /**
         * Comparing squared distances avoids a square root, and points on the surface count as
         * inside. Example: with center (0,0,0) and radius 5, position (4,4,0) gives 16+16=32 > 25,
         * so it is outside even though it lies within the bounds.
         */
        boolean contains(class_243 pos) {
            if (spherical) {
                double dx = pos.field_1352 - centerX;
                double dy = pos.field_1351 - centerY;
                double dz = pos.field_1350 - centerZ;
                return (dx * dx + dy * dy + dz * dz) <= (radius * radius);
            }
            // Box faces are inclusive. If any min exceeds its max, no position satisfies this
            // test, so such a region never gains occupants.
            return pos.field_1352 >= minX && pos.field_1352 <= maxX
                    && pos.field_1351 >= minY && pos.field_1351 <= maxY
                    && pos.field_1350 >= minZ && pos.field_1350 <= maxZ;
        }
    }

    /* ────────────── State (static — shared across instances) ────────────── */

    private static final Map<String, RegionDef> REGIONS = new ConcurrentHashMap<>();
    /** Current occupants per region, keyed by entity id. */
    private static final Map<String, Set<Integer>> REGION_ENTITIES = new ConcurrentHashMap<>();
    /** Inverse lookup: entity id → set of region names it's currently inside. */
    private static final Map<Integer, Set<String>> ENTITY_REGIONS = new ConcurrentHashMap<>();
    /* Per-region signals. */
    private static final Map<String, MLuaSignal> ON_ENTER = new ConcurrentHashMap<>();
    private static final Map<String, MLuaSignal> ON_EXIT = new ConcurrentHashMap<>();
    private static final Map<String, MLuaSignal> ON_WITHIN = new ConcurrentHashMap<>();

    /**
     * Only OnEnter, OnExit, OnWithin and GetEntitiesInRegion read this, to reach the scheduler and
     * the server; all other state is static.
     */
    private final Context context;

    /**
     * Calls Destroy on every signal before clearing the maps, then forgets all regions and
     * membership, so the next tick returns at once. Handles returned earlier still work, but their
     * Remove finds nothing.
     */
    public static void DestroyAll() {
        for (MLuaSignal s : ON_ENTER.values()) s.Destroy();
        for (MLuaSignal s : ON_EXIT.values()) s.Destroy();
        for (MLuaSignal s : ON_WITHIN.values()) s.Destroy();
        ON_ENTER.clear(); ON_EXIT.clear(); ON_WITHIN.clear();
        REGIONS.clear();
        REGION_ENTITIES.clear();
        ENTITY_REGIONS.clear();
    }

    public MLuaRegionService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Region";
    }

    /* ────────────── Tick (polled from event registry) ────────────── */

    /**
     * Walk every active region and recompute entity membership. Dispatches
     * enter / exit / within signals. Callers invoke this once per server tick.
     */
    public static void tick(MinecraftServer server) {
        // With no regions defined, the method returns before any level is fetched or queried.
        if (REGIONS.isEmpty()) return;
        List<class_3218> levels = new ArrayList<>();
        // Levels are copied into a list once per tick, so the same list serves every region query
        // and every signal lookup below.
        for (class_3218 level : server.method_3738()) levels.add(level);
        if (levels.isEmpty()) return;

        // REGIONS is a ConcurrentHashMap, so a handler that creates or removes regions during this
        // loop does not break the iteration. Whether the loop then visits that change is not
        // fixed.
        for (var entry : REGIONS.entrySet()) {
            String name = entry.getKey();
            RegionDef def = entry.getValue();
            Set<Integer> currentIds = new HashSet<>();
            for (class_3218 level : levels) {
                // The filter keeps only class_1309 instances, which is what makes the cast below
                // hold. contains then trims the box result to the region's real shape.
                List<class_1297> entities = level.method_8333((class_1297) null, def.bounds,
                        e -> e instanceof class_1309);
                for (class_1297 e : entities) {
                    class_1309 living = (class_1309) e;
                    if (def.contains(living.method_19538())) {
                        // Membership is keyed by the int from method_5628, which fireEntitySignal
                        // and GetEntitiesInRegion resolve back through method_8469.
                        currentIds.add(living.method_5628());
                    }
                }
            }

            // A region seen for the first time has no previous set, so every current occupant
            // counts as entered on that tick. Example: previous {1,2} and current {2,3} give
            // entered {3}, exited {1} and within {2}.
            Set<Integer> prevIds = REGION_ENTITIES.getOrDefault(name, Collections.emptySet());
            Set<Integer> entered = new HashSet<>(currentIds);
            entered.removeAll(prevIds);
            Set<Integer> exited = new HashSet<>(prevIds);
            exited.removeAll(currentIds);
            Set<Integer> within = new HashSet<>(currentIds);
            // Within holds only entities present on both ticks. An entity therefore fires OnEnter
            // on its first tick inside and OnWithin from the next tick onward, never both on the
            // same tick.
            within.retainAll(prevIds);

            // Membership is stored before any signal fires, so a handler that calls
            // GetEntitiesInRegion or GetRegion already sees this tick's occupants.
            REGION_ENTITIES.put(name, currentIds);
            for (int id : entered) {
                ENTITY_REGIONS.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(name);
            }
            for (int id : exited) {
                Set<String> regions = ENTITY_REGIONS.get(id);
                if (regions != null) {
                    regions.remove(name);
                    // Empty sets are dropped, so ENTITY_REGIONS holds only entities that are
                    // inside at least one region.
                    if (regions.isEmpty()) ENTITY_REGIONS.remove(id);
                }
            }

            // Signals are looked up by name at fire time, so a region with no handlers still has
            // its membership tracked. The id sets are unordered, so entities fire in no fixed
            // order.
            MLuaSignal enterSig = ON_ENTER.get(name);
            if (enterSig != null) {
                for (int id : entered) fireEntitySignal(enterSig, levels, id, name);
            }
            MLuaSignal exitSig = ON_EXIT.get(name);
            if (exitSig != null) {
                for (int id : exited) fireEntitySignal(exitSig, levels, id, name);
            }
            MLuaSignal withinSig = ON_WITHIN.get(name);
            if (withinSig != null) {
                for (int id : within) fireEntitySignal(withinSig, levels, id, name);
            }
        }
    }

    /**
     * Searches each level in turn for the id and stops at the first hit. An entity that cannot be
     * found, or that is not a class_1309, gets a table with only Region. Exceptions from fire are
     * logged rather than thrown, so the rest of this tick's signals and regions still run.
     */
    private static void fireEntitySignal(MLuaSignal signal, List<class_3218> levels, int entityId, String regionName) {
        class_1297 entity = null;
        for (class_3218 level : levels) {
            entity = level.method_8469(entityId);
            if (entity != null) break;
        }
        LuaTable args = new LuaTable();
        if (entity instanceof class_1309 living) {
            args.set("Entity", MLuaEntityWrapper.entityTable(living));
        }
        args.set("Region", LuaValue.valueOf(regionName));
        try {
            signal.fire(args);
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("[MLua] Region signal handler error", e);
        }
    }

    /* ────────────── Lua table ────────────── */

    @Override
    public LuaTable toLua() {
        LuaTable table = new LuaTable();
        table.set("__type", "Region");
        table.set("__side", "Both");

        // Region.CreateRegion(name, x, y, z, radius)
        table.set("CreateRegion", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Creating a region under an existing name replaces the definition but keeps its
                // occupant set and signals. The next tick then diffs the new shape against the old
                // occupants and fires enter or exit only for the difference.
                String name = args.checkjstring(2);
                double cx = args.checkdouble(3);
                double cy = args.checkdouble(4);
                double cz = args.checkdouble(5);
                double radius = args.checkdouble(6);
                REGIONS.put(name, new RegionDef(name, cx, cy, cz, radius));
                return regionHandle(name);
            }
        });

        // Region.CreateBoxRegion(name, minX, minY, minZ, maxX, maxY, maxZ)
        table.set("CreateBoxRegion", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                double minX = args.checkdouble(3);
                double minY = args.checkdouble(4);
                double minZ = args.checkdouble(5);
                double maxX = args.checkdouble(6);
                double maxY = args.checkdouble(7);
                double maxZ = args.checkdouble(8);
                // Same replace-by-name rule as CreateRegion. A region can switch between sphere
                // and box this way while keeping its signals.
                REGIONS.put(name, new RegionDef(name, minX, minY, minZ, maxX, maxY, maxZ));
                return regionHandle(name);
            }
        });

        // Region.RemoveRegion(name)
        table.set("RemoveRegion", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                // Unknown names are ignored, so a second call has no further effect.
                removeRegion(name);
                return NONE;
            }
        });

        // Region.GetRegion(name) → region info or nil
        table.set("GetRegion", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                RegionDef def = REGIONS.get(name);
                return def == null ? LuaValue.NIL : regionInfo(def);
            }
        });

        // Region.GetRegions() → list of region names
        table.set("GetRegions", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Names fill a 1-based array in the map's iteration order, which is unspecified.
                LuaTable result = new LuaTable();
                int i = 1;
                for (String name : REGIONS.keySet()) {
                    result.set(i++, valueOf(name));
                }
                return result;
            }
        });

        // ── Signals ──
        // Each signal is keyed by region name. Create on demand.
        table.set("OnEnter", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                // signal creates the signal if it is missing, even for a name with no region, and
                // a region created later under that name uses the same signal.
                return MLuaLuaBindings.signalInstance(signal(ON_ENTER, name), null, context.mlua().scheduler());
            }
        });
        table.set("OnExit", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                return MLuaLuaBindings.signalInstance(signal(ON_EXIT, name), null, context.mlua().scheduler());
            }
        });
        table.set("OnWithin", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                return MLuaLuaBindings.signalInstance(signal(ON_WITHIN, name), null, context.mlua().scheduler());
            }
        });

        // Region.GetEntitiesInRegion(name) → snapshot list
        table.set("GetEntitiesInRegion", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                LuaTable result = new LuaTable();
                // Reads the set stored by the last tick and does not query again. An entity that
                // has moved since then stays listed until the next tick.
                Set<Integer> ids = REGION_ENTITIES.get(name);
                if (ids == null || ids.isEmpty()) return result;
                // Without a server there are no levels in which to resolve ids, so the empty table
                // is returned.
                if (context.mlua().server() == null) return result;
                int i = 1;
                for (int id : ids) {
                    class_1297 entity = null;
                    for (class_3218 level : context.mlua().server().method_3738()) {
                        entity = level.method_8469(id);
                        if (entity != null) break;
                    }
                    // Ids that no longer resolve to a class_1309 are skipped. Because i advances
                    // only on a hit, the result stays a dense 1-based array.
                    if (entity instanceof class_1309 living) {
                        result.set(i++, MLuaEntityWrapper.entityTable(living));
                    }
                }
                return result;
            }
        });

        return table;
    }

    private static MLuaSignal signal(Map<String, MLuaSignal> map, String name) {
        return map.computeIfAbsent(name, k -> new MLuaSignal());
    }

    // Parameter is not called "name": inside the anonymous function that would resolve to the inherited LibFunction field.
    private static LuaTable regionHandle(String regionName) {
        LuaTable handle = new LuaTable();
        handle.set("Name", LuaValue.valueOf(regionName));
        // Remove captures only the name. If the region is removed and then re-created under that
        // name, an old handle removes the new region.
        handle.set("Remove", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                removeRegion(regionName);
                return NONE;
            }
        });
        return handle;
    }

    /**
     * Clears a region from every map: its definition, its occupant set, its inverse entries and
     * all three signals. No exit signal fires for the entities that were inside.
     */
    private static void removeRegion(String name) {
        RegionDef def = REGIONS.remove(name);
        if (def == null) return;
        Set<Integer> ids = REGION_ENTITIES.remove(name);
        if (ids != null) {
            for (int id : ids) {
                Set<String> regions = ENTITY_REGIONS.get(id);
                if (regions != null) {
                    regions.remove(name);
                    if (regions.isEmpty()) ENTITY_REGIONS.remove(id);
                }
            }
        }
        // Each signal is taken out of its map before Destroy is called. A later OnEnter for this
        // name therefore creates a fresh signal, and handlers attached earlier remain on the
        // destroyed one.
        MLuaSignal s = ON_ENTER.remove(name); if (s != null) s.Destroy();
        s = ON_EXIT.remove(name); if (s != null) s.Destroy();
        s = ON_WITHIN.remove(name); if (s != null) s.Destroy();
    }

    private static LuaTable regionInfo(RegionDef def) {
        LuaTable info = new LuaTable();
        info.set("Name", LuaValue.valueOf(def.name));
        Set<Integer> ids = REGION_ENTITIES.get(def.name);
        // EntityCount reflects the last tick and is 0 until a tick has recorded the region.
        info.set("EntityCount", LuaValue.valueOf(ids != null ? ids.size() : 0));
        // Spherical regions report Center and Radius. Boxes instead report Bounds with Min and
        // Max, and a region never reports both.
        if (def.spherical) {
            info.set("Center", MLuaPlayerWrapper.positionTable(def.centerX, def.centerY, def.centerZ));
            info.set("Radius", LuaValue.valueOf(def.radius));
        } else {
            LuaTable bounds = new LuaTable();
            bounds.set("Min", MLuaPlayerWrapper.positionTable(def.minX, def.minY, def.minZ));
            bounds.set("Max", MLuaPlayerWrapper.positionTable(def.maxX, def.maxY, def.maxZ));
            info.set("Bounds", bounds);
        }
        return info;
    }
}
