/*
 * Wraps a class_269 scoreboard and converts between its objects and the API wrappers. Single
 * lookups go through fromReal, so a null from the scoreboard comes back as null. Collection
 * getters build a new ArrayList of wrappers on each call. Team and objective arguments are
 * unwrapped only when they are the matching Impl type, and any other implementation makes the call
 * do nothing.
 */
package dev.alrabex.mc.impl.scoreboard;

import dev.alrabex.mcapi.scoreboard.MCObjective;
import dev.alrabex.mcapi.scoreboard.MCPlayerTeam;
import dev.alrabex.mcapi.scoreboard.MCScore;
import dev.alrabex.mcapi.scoreboard.MCScoreboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_266;
import net.minecraft.class_267;
import net.minecraft.class_268;
import net.minecraft.class_269;

public class MCScoreboardImpl implements MCScoreboard {
    private final class_269 inner;

    public MCScoreboardImpl(class_269 inner) {
        this.inner = inner;
    }

    public static MCScoreboardImpl fromReal(class_269 inner) {
        return inner == null ? null : new MCScoreboardImpl(inner);
    }

    public class_269 inner() {
        return inner;
    }

    @Override
    public MCObjective getObjective(String name) {
        class_266 obj = inner.method_1170(name);
        return MCObjectiveImpl.fromReal(obj);
    }

    @Override
    public MCObjective getDisplayObjective(int slot) {
        // The slot number is passed to method_1189 unchanged, with no range check here. A null
        // from method_1189 gives null.
        class_266 obj = inner.method_1189(slot);
        return MCObjectiveImpl.fromReal(obj);
    }

    @Override
    public Collection<MCObjective> getObjectives() {
        // The returned list is a copy, so adding to it or removing from it does not change the
        // scoreboard. The wrappers inside still point at the live objectives.
        List<MCObjective> result = new ArrayList<>();
        for (class_266 obj : inner.method_1151()) {
            result.add(MCObjectiveImpl.fromReal(obj));
        }
        return result;
    }

    @Override
    public MCPlayerTeam addPlayerTeam(String name) {
        // The name goes to method_1171 as it is, so what happens with a duplicate or empty name is
        // decided there and not here.
        class_268 team = inner.method_1171(name);
        return MCPlayerTeamImpl.fromReal(team);
    }

    @Override
    public MCPlayerTeam getPlayerTeam(String name) {
        class_268 team = inner.method_1153(name);
        return MCPlayerTeamImpl.fromReal(team);
    }

    @Override
    public void removePlayerTeam(MCPlayerTeam team) {
        // A team from another MCPlayerTeam implementation, or null, is ignored without error.
        // addPlayerToTeam and removePlayerFromTeam follow the same rule.
        if (team instanceof MCPlayerTeamImpl impl) {
            inner.method_1191(impl.inner());
        }
    }

    @Override
    public Collection<MCPlayerTeam> getPlayerTeams() {
        List<MCPlayerTeam> result = new ArrayList<>();
        for (class_268 team : inner.method_1159()) {
            result.add(MCPlayerTeamImpl.fromReal(team));
        }
        return result;
    }

    @Override
    public void addPlayerToTeam(String playerName, MCPlayerTeam team) {
        if (team instanceof MCPlayerTeamImpl impl) {
            inner.method_1172(playerName, impl.inner());
        }
    }

    @Override
    public void removePlayerFromTeam(String playerName, MCPlayerTeam team) {
        if (team instanceof MCPlayerTeamImpl impl) {
            inner.method_1157(playerName, impl.inner());
        }
    }

    @Override
    public List<MCScore> getPlayerScores(MCObjective objective) {
        List<MCScore> result = new ArrayList<>();
        // An objective that is not an MCObjectiveImpl yields an empty list rather than an
        // exception. Otherwise each class_267 from method_1184 is wrapped in iteration order.
        if (objective instanceof MCObjectiveImpl impl) {
            for (class_267 score : inner.method_1184(impl.inner())) {
                result.add(MCScoreImpl.fromReal(score));
            }
        }
        return result;
    }
}
