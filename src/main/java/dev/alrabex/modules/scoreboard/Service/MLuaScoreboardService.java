/*
 * Exposes the server's scoreboard objectives, scores and teams to Lua as a table of functions.
 * Each function is wrapped by fn and reads its arguments from index 2 onward, because under
 * method-call syntax index 1 is the receiver. Every function reaches the game through scoreboard()
 * or rawServer(), and both run requireServer first. Reads go through the MC wrapper types, while
 * several writes cast those wrappers back to their impl classes to reach the raw scoreboard.
 * objectiveTable and teamTable copy the results into plain Lua tables.
 */
package dev.alrabex.modules.scoreboard.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mc.impl.scoreboard.MCObjectiveImpl;
import dev.alrabex.mc.impl.scoreboard.MCPlayerTeamImpl;
import dev.alrabex.mc.impl.scoreboard.MCScoreboardImpl;
import dev.alrabex.mcapi.scoreboard.MCObjective;
import dev.alrabex.mcapi.scoreboard.MCPlayerTeam;
import dev.alrabex.mcapi.scoreboard.MCScore;
import dev.alrabex.mcapi.scoreboard.MCScoreboard;

import java.util.function.Function;

import net.minecraft.class_124;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaScoreboardService implements MLuaService, LuaBackedService {

    private final MLuaService.Context context;

    public MLuaScoreboardService(MLuaService.Context context) {
        this.context = context;
    }

    @Override public String name() { return "Scoreboard"; }

    @Override
    public LuaTable toLua() {
        LuaTable t = new LuaTable();
        t.set("__type", "Scoreboard");
        t.set("__side", "Server");

        // ── GetObjective(name) -> ObjectiveData | nil ─────────────────────
        t.set("GetObjective", fn(args -> {
            MCScoreboard sb = scoreboard();
            MCObjective obj = sb.getObjective(args.checkjstring(2));
            // A missing objective gives nil rather than an error, unlike SetScore.
            if (obj == null) return LuaValue.NIL;
            return objectiveTable(sb, obj);
        }));

        // ── CreateObjective(name, criteria, displayName) -> ObjectiveData ─
        t.set("CreateObjective", fn(args -> {
            String name        = args.checkjstring(2);
            // Criteria defaults to "dummy" and the display name to the objective name, so
            // CreateObjective("kills") behaves like CreateObjective("kills", "dummy", "kills").
            String criteriaName = args.optjstring(3, "dummy");
            String displayName  = args.optjstring(4, name);

            // An unknown criteria name gives an empty Optional and becomes a LuaError; this check
            // runs before rawServer(), so on a client this error is raised instead of the side
            // error.
            class_274 criteria = class_274.method_1224(criteriaName).orElse(null);
            if (criteria == null) throw new LuaError("[MLua] Unknown criteria: " + criteriaName);

            class_269 rawSb = rawServer().method_3845();
            class_266 obj = rawSb.method_1168(
                name, criteria,
                MCComponentImpl.literal(displayName).inner(),
                criteria.method_1227()
            );
            // The raw scoreboard is rewrapped with fromReal because objectiveTable casts its
            // scoreboard argument back to MCScoreboardImpl.
            return objectiveTable(MCScoreboardImpl.fromReal(rawSb), MCObjectiveImpl.fromReal(obj));
        }));

        // ── RemoveObjective(name) ─────────────────────────────────────────
        t.set("RemoveObjective", fn(args -> {
            MCScoreboard sb = scoreboard();
            MCObjective obj = sb.getObjective(args.checkjstring(2));
            // Removing an absent objective does nothing; the cast unwraps the objective so the raw
            // scoreboard can remove it.
            if (obj != null) rawServer().method_3845().method_1194(((MCObjectiveImpl) obj).inner());
            return LuaValue.NONE;
        }));

        // ── GetScores(objectiveName) -> {{PlayerName, Score}} ─────────────
        t.set("GetScores", fn(args -> {
            MCScoreboard sb   = scoreboard();
            MCObjective  obj  = sb.getObjective(args.checkjstring(2));
            // A missing objective gives an empty table, so scripts can iterate the result without
            // a nil check.
            if (obj == null) return new LuaTable();

            LuaTable result = new LuaTable();
            int i = 1;
            for (MCScore score : sb.getPlayerScores(obj)) {
                LuaTable entry = new LuaTable();
                entry.set("PlayerName", LuaValue.valueOf(score.getOwner()));
                entry.set("Score",      LuaValue.valueOf(score.getScore()));
                // Entries form a 1-based array in the order getPlayerScores yields them; two
                // scores give result[1] and result[2], each a {PlayerName, Score} table.
                result.set(i++, entry);
            }
            return result;
        }));

        // ── SetScore(playerName, objectiveName, score) ────────────────────
        t.set("SetScore", fn(args -> {
            String playerName    = args.checkjstring(2);
            String objectiveName = args.checkjstring(3);
            int    scoreValue    = args.checkint(4);

            MCScoreboard sb  = scoreboard();
            MCObjective  obj = sb.getObjective(objectiveName);
            // Unlike GetScore and ResetScore, a missing objective is an error here, since there is
            // nothing to write the score into.
            if (obj == null) throw new LuaError("[MLua] Objective not found: " + objectiveName);

            // Works on the raw scoreboard with the unwrapped objective and is keyed only by the
            // playerName string; the object this returns receives scoreValue.
            rawServer().method_3845()
                .method_1180(playerName, ((MCObjectiveImpl) obj).inner())
                .method_1128(scoreValue);
            return LuaValue.NONE;
        }));

        // ── GetScore(playerName, objectiveName) -> number | nil ───────────
        t.set("GetScore", fn(args -> {
            String playerName    = args.checkjstring(2);
            String objectiveName = args.checkjstring(3);
            MCScoreboard sb  = scoreboard();
            MCObjective  obj = sb.getObjective(objectiveName);
            if (obj == null) return LuaValue.NIL;

            // Linear scan over the objective's scores with an exact, case-sensitive name match;
            // the first match wins, and nil is returned when nothing matches.
            for (MCScore score : sb.getPlayerScores(obj)) {
                if (score.getOwner().equals(playerName)) return LuaValue.valueOf(score.getScore());
            }
            return LuaValue.NIL;
        }));

        // ── ResetScore(playerName, objectiveName) ─────────────────────────
        t.set("ResetScore", fn(args -> {
            String playerName    = args.checkjstring(2);
            String objectiveName = args.checkjstring(3);
            MCScoreboard sb  = scoreboard();
            MCObjective  obj = sb.getObjective(objectiveName);
            // A missing objective makes the reset a no-op rather than an error.
            if (obj != null)
                rawServer().method_3845().method_1155(playerName, ((MCObjectiveImpl) obj).inner());
            return LuaValue.NONE;
        }));

        // ── CreateTeam(name, displayName) -> TeamData ─────────────────────
        t.set("CreateTeam", fn(args -> {
            String name        = args.checkjstring(2);
            // The display name defaults to the team name and is set as a literal component after
            // the team is added.
            String displayName = args.optjstring(3, name);
            MCScoreboard sb   = scoreboard();
            MCPlayerTeam team = sb.addPlayerTeam(name);
            team.setDisplayName(MCComponentImpl.literal(displayName));
            return teamTable(team);
        }));

        // ── RemoveTeam(name) ──────────────────────────────────────────────
        t.set("RemoveTeam", fn(args -> {
            MCScoreboard sb   = scoreboard();
            MCPlayerTeam team = sb.getPlayerTeam(args.checkjstring(2));
            if (team != null) sb.removePlayerTeam(team);
            return LuaValue.NONE;
        }));

        // ── GetTeam(name) -> TeamData | nil ───────────────────────────────
        t.set("GetTeam", fn(args -> {
            MCScoreboard sb   = scoreboard();
            MCPlayerTeam team = sb.getPlayerTeam(args.checkjstring(2));
            if (team == null) return LuaValue.NIL;
            return teamTable(team);
        }));

        // ── AddPlayerToTeam(playerName, teamName) ─────────────────────────
        t.set("AddPlayerToTeam", fn(args -> {
            String playerName = args.checkjstring(2);
            String teamName   = args.checkjstring(3);
            MCScoreboard sb   = scoreboard();
            MCPlayerTeam team = sb.getPlayerTeam(teamName);
            // A missing team raises an error here, whereas RemoveTeam ignores it.
            if (team == null) throw new LuaError("[MLua] Team not found: " + teamName);
            sb.addPlayerToTeam(playerName, team);
            return LuaValue.NONE;
        }));

        // ── RemovePlayerFromTeam(playerName, teamName) ────────────────────
        t.set("RemovePlayerFromTeam", fn(args -> {
            String playerName = args.checkjstring(2);
            String teamName   = args.checkjstring(3);
            MCScoreboard sb   = scoreboard();
            MCPlayerTeam team = sb.getPlayerTeam(teamName);
            if (team == null) throw new LuaError("[MLua] Team not found: " + teamName);
            sb.removePlayerFromTeam(playerName, team);
            return LuaValue.NONE;
        }));

        return t;
    }

    // ── Table builders ────────────────────────────────────────────────────

    private LuaTable objectiveTable(MCScoreboard scoreboard, MCObjective obj) {
        // A snapshot of the objective's name, display text, criteria name and occupied display
        // slots; later changes to the objective do not show in this table.
        LuaTable t = new LuaTable();
        t.set("Name",        LuaValue.valueOf(obj.getName()));
        t.set("DisplayName", LuaValue.valueOf(obj.getDisplayName().getString()));
        t.set("Criteria",    LuaValue.valueOf(obj.getCriteria().getName()));
        // Which display slots this objective occupies
        LuaTable slots = new LuaTable();
        int si = 1;
        // Both wrappers are unwrapped so that the raw scoreboard's per-slot lookup can be compared
        // with the raw objective.
        class_269 rawSb = ((MCScoreboardImpl) scoreboard).inner();
        class_266 rawObj = ((MCObjectiveImpl) obj).inner();
        // Minecraft display slots: list(0), sidebar(1), belowName(2)
        // Use method_1167(int) to get slot name; method_1189(int) gets objective at slot.
        int[] displaySlots20 = {0, 1, 2};
        for (int slot : displaySlots20) {
            // This is an identity comparison, so a slot counts only if it holds this exact
            // instance. An objective shown in slots 0 and 1 gives Slots with two names in that
            // order, and one shown nowhere gives an empty table.
            if (rawSb.method_1189(slot) == rawObj) {
                slots.set(si++, LuaValue.valueOf(class_269.method_1167(slot)));
            }
        }
        t.set("Slots", slots);
        return t;
    }

    private LuaTable teamTable(MCPlayerTeam team) {
        LuaTable t = new LuaTable();
        t.set("Name",        LuaValue.valueOf(team.getName()));
        t.set("DisplayName", LuaValue.valueOf(team.getDisplayName().getString()));
        // A team with no color gives null here, which is reported as an empty string.
        class_124 color = ((MCPlayerTeamImpl) team).inner().method_1202();
        t.set("Color", LuaValue.valueOf(color != null ? color.method_537() : ""));
        t.set("Prefix",  LuaValue.valueOf(((MCPlayerTeamImpl) team).inner().method_1144().getString()));
        t.set("Suffix",  LuaValue.valueOf(((MCPlayerTeamImpl) team).inner().method_1136().getString()));
        LuaTable members = new LuaTable();
        int i = 1;
        for (String member : team.getPlayers()) members.set(i++, LuaValue.valueOf(member));
        t.set("Members", members);
        return t;
    }

    // ── Server-context guards ─────────────────────────────────────────────

    private void requireServer() {
        // Any side other than SERVER is rejected.
        if (context.mlua().side() != Side.SERVER)
            throw new LuaError("[MLua] Scoreboard service methods are server-side only");
    }

    /**
     * Every path to the game server runs this guard first, and scoreboard() is built on this
     * method.
     */
    private MinecraftServer rawServer() {
        requireServer();
        return MLuaRuntime.get().server();
    }

    private MCScoreboard scoreboard() {
        // The raw scoreboard is wrapped on each call, so functions use the server's current
        // scoreboard rather than one cached at construction.
        return MCScoreboardImpl.fromReal(rawServer().method_3845());
    }

    /**
     * LuaErrors are rethrown unchanged so their messages are not prefixed twice. Any other
     * exception, such as a failed wrapper cast, becomes a LuaError reading "[MLua] " plus its
     * message, which is "[MLua] null" when the exception has no message.
     */
    private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                try {
                    return body.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }
}
