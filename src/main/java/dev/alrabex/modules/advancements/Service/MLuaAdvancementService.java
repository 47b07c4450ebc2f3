/*
 * Builds the Lua table for the Advancements service: toLua creates a fresh table whose function
 * fields check the side first and then act on the server's advancement data. resolveAdvancement
 * turns an id string into an advancement through the running server, and extractPlayer pulls a
 * server player out of a script's player table; both feed the grant and revoke functions. Every
 * function is wrapped by varArg, which passes LuaErrors through and turns any other exception into
 * a LuaError, so failed casts reach scripts as Lua errors. The only state is the Context given at
 * construction, through which side and server are looked up on each call.
 */
package dev.alrabex.modules.advancements.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.mc.impl.advancement.MCAdvancementImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.server.MCMinecraftServerImpl;
import dev.alrabex.mc.impl.server.MCPlayerAdvancementsImpl;
import dev.alrabex.mcapi.advancement.MCAdvancement;
import dev.alrabex.mcapi.entity.MCServerPlayer;
import dev.alrabex.mcapi.server.MCMinecraftServer;
import dev.alrabex.mcapi.server.MCPlayerAdvancements;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.function.Function;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * {@code Advancements} Lua service &mdash; bridges to
 * {@link MCMinecraftServer}, {@link MCAdvancement} and
 * {@link MCPlayerAdvancements}.
 *
 * <p>All methods are server-side only and throw on the client.</p>
 */
public final class MLuaAdvancementService implements MLuaService, LuaBackedService {

    /**
     * Side and server are read through this on each call, not stored.
     */
    private final MLuaService.Context context;

    public MLuaAdvancementService(MLuaService.Context context) {
        this.context = context;
    }

    @Override
    public String name() { return "Advancements"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        // Metadata fields for scripts; __side is the string Server, matching the check in
        // requireServer.
        t.set("__type", "Advancements");
        t.set("__side", "Server");

        // ── GetAdvancement(identifier) → AdvancementData or nil ──
        t.set("GetAdvancement", varArg(args -> {
            requireServer();
            // Argument 1 is skipped in every function here, so scripts are expected to call with
            // colon syntax, where Lua passes the service table as the first argument.
            String id = args.checkjstring(2);
            MCAdvancement adv = resolveAdvancement(id);
            if (adv == null) return LuaValue.NIL;

            LuaTable info = new LuaTable();
            info.set("Id", LuaValue.valueOf(id));
            class_161 raw = ((MCAdvancementImpl) adv).inner();
            // A null method_686 still yields empty Title and Description strings, so both keys are
            // always present as strings.
            if (raw.method_686() != null) {
                info.set("Title", LuaValue.valueOf(raw.method_686().method_811().getString()));
                info.set("Description", LuaValue.valueOf(raw.method_686().method_817().getString()));
            } else {
                info.set("Title", LuaValue.valueOf(""));
                info.set("Description", LuaValue.valueOf(""));
            }
            // Parent is the parent's id string, or nil (the key is left unset) when method_687 is
            // null.
            info.set("Parent", raw.method_687() != null
                    ? LuaValue.valueOf(raw.method_687().method_688().toString())
                    : LuaValue.NIL);

            LuaTable requirements = new LuaTable();
            // Copied as a 1-based array of arrays: {{"a","b"},{"c"}} becomes requirements[1] =
            // {"a","b"} and requirements[2] = {"c"}; a null array leaves an empty table.
            String[][] reqs = raw.method_680();
            if (reqs != null) {
                for (int i = 0; i < reqs.length; i++) {
                    LuaTable orGroup = new LuaTable();
                    for (int j = 0; j < reqs[i].length; j++) {
                        orGroup.set(j + 1, LuaValue.valueOf(reqs[i][j]));
                    }
                    requirements.set(i + 1, orGroup);
                }
            }
            info.set("Requirements", requirements);
            return info;
        }));

        // ── GetPlayerAdvancements(player) → { [id] = { Done, Progress } } ──
        t.set("GetPlayerAdvancements", varArg(args -> {
            requireServer();
            MCServerPlayer player = extractPlayer(args.arg(2));
            // The casts assume the wrappers are the Impl classes; a failing cast becomes a
            // LuaError through varArg.
            class_2985 rawPa = ((class_3222) ((MCServerPlayerImpl) player).inner()).method_14236();
            LuaTable result = new LuaTable();

            MinecraftServer rawServer = ((MCMinecraftServerImpl) server()).inner();
            // One entry per advancement from method_3851().method_12893(), keyed by its id string.
            for (class_161 adv : rawServer.method_3851().method_12893()) {
                class_167 progress = rawPa.method_12882(adv);
                LuaTable advTable = new LuaTable();
                advTable.set("Done", LuaValue.valueOf(progress.method_740()));

                LuaTable criteria = new LuaTable();
                // Two passes: names from method_734 are set Done=true, then names from method_731
                // are added as Done=false only if absent, so a name in both stays true. With
                // method_734 {a} and method_731 {a,b}, the result is a=true, b=false.
                for (String c : progress.method_734()) {
                    LuaTable cTable = new LuaTable();
                    cTable.set("Done", LuaValue.TRUE);
                    criteria.set(c, cTable);
                }
                for (String c : progress.method_731()) {
                    if (criteria.get(c).isnil()) {
                        LuaTable cTable = new LuaTable();
                        cTable.set("Done", LuaValue.FALSE);
                        criteria.set(c, cTable);
                    }
                }
                advTable.set("Progress", criteria);
                result.set(adv.method_688().toString(), advTable);
            }
            return result;
        }));

        // ── GrantCriteria(player, advancement, criterion) → bool ──
        t.set("GrantCriteria", varArg(args -> {
            requireServer();
            MCServerPlayer player = extractPlayer(args.arg(2));
            MCAdvancement adv = resolveAdvancement(args.checkjstring(3));
            // An unknown id returns false; a bad player table has already raised a LuaError, since
            // extractPlayer runs first.
            if (adv == null) return LuaValue.FALSE;
            String criteria = args.checkjstring(4);

            // Granting goes through the MCPlayerAdvancements wrapper, while revoking below calls
            // method_12883 on the raw object.
            MCPlayerAdvancements pa = MCPlayerAdvancementsImpl.fromReal(
                    ((class_3222) ((MCServerPlayerImpl) player).inner()).method_14236());
            pa.award(adv, criteria);
            // false comes only from an unknown id; once award has been called, the result is true.
            return LuaValue.TRUE;
        }));

        // ── RevokeCriteria(player, advancement, criterion) → bool ──
        t.set("RevokeCriteria", varArg(args -> {
            requireServer();
            MCServerPlayer player = extractPlayer(args.arg(2));
            MCAdvancement adv = resolveAdvancement(args.checkjstring(3));
            if (adv == null) return LuaValue.FALSE;
            String criteria = args.checkjstring(4);

            class_2985 rawPa = ((class_3222) ((MCServerPlayerImpl) player).inner()).method_14236();
            rawPa.method_12883(((MCAdvancementImpl) adv).inner(), criteria);
            return LuaValue.TRUE;
        }));

        // ── GrantAll(player, advancement) → void ──
        t.set("GrantAll", varArg(args -> {
            requireServer();
            MCServerPlayer player = extractPlayer(args.arg(2));
            MCAdvancement adv = resolveAdvancement(args.checkjstring(3));
            // Unlike the Criteria functions, an unknown id returns no values instead of false.
            if (adv == null) return LuaValue.NONE;

            class_2985 rawPa = ((class_3222) ((MCServerPlayerImpl) player).inner()).method_14236();
            class_161 rawAdv = ((MCAdvancementImpl) adv).inner();
            // Progress is read once, then each name from method_731 is passed to method_12878 in
            // turn.
            class_167 progress = rawPa.method_12882(rawAdv);
            for (String c : progress.method_731()) {
                rawPa.method_12878(rawAdv, c);
            }
            return LuaValue.NONE;
        }));

        // ── RevokeAll(player, advancement) → void ──
        t.set("RevokeAll", varArg(args -> {
            requireServer();
            MCServerPlayer player = extractPlayer(args.arg(2));
            MCAdvancement adv = resolveAdvancement(args.checkjstring(3));
            if (adv == null) return LuaValue.NONE;

            class_2985 rawPa = ((class_3222) ((MCServerPlayerImpl) player).inner()).method_14236();
            class_161 rawAdv = ((MCAdvancementImpl) adv).inner();
            class_167 progress = rawPa.method_12882(rawAdv);
            // Mirrors GrantAll, passing each name from method_734 to method_12883, the same call
            // RevokeCriteria uses.
            for (String c : progress.method_734()) {
                rawPa.method_12883(rawAdv, c);
            }
            return LuaValue.NONE;
        }));

        // ── GetAllAdvancements() → [ { Id, Title } ] ──
        t.set("GetAllAdvancements", varArg(args -> {
            requireServer();
            LuaTable list = new LuaTable();
            // Lua arrays start at 1, so the counter starts there and advances after each insert,
            // giving a gapless sequence.
            int i = 1;
            MinecraftServer rawServer = ((MCMinecraftServerImpl) server()).inner();
            for (class_161 adv : rawServer.method_3851().method_12893()) {
                LuaTable info = new LuaTable();
                info.set("Id", LuaValue.valueOf(adv.method_688().toString()));
                if (adv.method_686() != null) {
                    info.set("Title", LuaValue.valueOf(adv.method_686().method_811().getString()));
                } else {
                    info.set("Title", LuaValue.valueOf(""));
                }
                list.set(i++, info);
            }
            return list;
        }));

        return t;
    }

    // ── Helpers ─────────────────────────────────────────────

    private void requireServer() {
        // Called first in every function, so on a non-server side the error comes before any
        // argument is read.
        if (context.mlua().side() != Side.SERVER) {
            throw new LuaError("[MLua] Advancement service methods are server-side only");
        }
    }

    private MCMinecraftServer server() {
        return MCMinecraftServerImpl.fromReal(context.mlua().server());
    }

    private MCAdvancement resolveAdvancement(String id) {
        MCMinecraftServer server = server();
        // A null server leaves every id unresolved, which callers report as nil, false or no
        // values.
        if (server == null) return null;

        class_2960 location = MLuaResourceLocations.parse(id);
        class_161 raw = ((MCMinecraftServerImpl) server).inner().method_3851().method_12896(location);
        return raw == null ? null : MCAdvancementImpl.fromReal(raw);
    }

    private MCServerPlayer extractPlayer(LuaValue playerTable) {
        if (!playerTable.istable()) {
            throw new LuaError("[MLua] Expected a player table");
        }
        // The table must carry the server player as userdata under __entity; checkuserdata raises
        // a LuaError if that object is not a class_3222.
        LuaValue ud = playerTable.get("__entity");
        if (ud != null && ud.isuserdata()) {
            Object obj = ud.checkuserdata(class_3222.class);
            if (obj instanceof class_3222 sp) return MCServerPlayerImpl.fromReal(sp);
        }
        throw new LuaError("[MLua] Expected a valid player table");
    }

    private static VarArgFunction varArg(Function<Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // LuaErrors are rethrown unchanged so their message is kept; any other exception
                // becomes a LuaError prefixed [MLua], so a NullPointerException with no message
                // yields "[MLua] null".
                try {
                    return fn.apply(args);
                } catch (LuaError err) {
                    throw err;
                } catch (Exception ex) {
                    throw new LuaError("[MLua] " + ex.getMessage());
                }
            }
        };
    }
}
