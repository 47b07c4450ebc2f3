// Stand-in for the game's class_269 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A scoreboard: objectives, scores by holder and objective, teams, and display slots. */
public class class_269 {
    private static final String[] SLOT_NAMES = {"list", "sidebar", "belowName"};

    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, Map<class_266, class_267>> scores = new LinkedHashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamOfPlayer = new HashMap<>();
    /**
     * Holds only slots 0 to 2; the game also has team-colored sidebar slots 3 to 18, which here
     * read null, cannot be set and have no name.
     */
    private final class_266[] displaySlots = new class_266[SLOT_NAMES.length];

    public synchronized class_266 method_1168(String name, class_274 criteria, class_2561 displayName, class_274.class_275 renderType) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        class_266 objective = new class_266(this, name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public synchronized void method_1194(class_266 objective) {
        objectives.remove(objective.method_1113(), objective);
        for (int i = 0; i < displaySlots.length; i++) {
            if (displaySlots[i] == objective) displaySlots[i] = null;
        }
        for (Map<class_266, class_267> byObjective : scores.values()) {
            byObjective.remove(objective);
        }
    }

    public synchronized class_266 method_1170(String name) { return objectives.get(name); }

    public synchronized Collection<class_266> method_1151() { return List.copyOf(objectives.values()); }

    /** The holder's score in the objective, made (at 0) if missing. */
    public synchronized class_267 method_1180(String holder, class_266 objective) {
        return scores.computeIfAbsent(holder, k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, o -> new class_267(this, o, holder));
    }

    /** Forgets the holder's score in the objective (or in all objectives when objective is null). */
    public synchronized void method_1155(String holder, class_266 objective) {
        Map<class_266, class_267> byObjective = scores.get(holder);
        if (byObjective == null) return;
        if (objective == null) byObjective.clear(); else byObjective.remove(objective);
        if (byObjective.isEmpty()) scores.remove(holder);
    }

    /** Every score in the objective, lowest first, then by holder name. */
    public synchronized Collection<class_267> method_1184(class_266 objective) {
        List<class_267> result = new ArrayList<>();
        for (Map<class_266, class_267> byObjective : scores.values()) {
            class_267 s = byObjective.get(objective);
            if (s != null) result.add(s);
        }
        result.sort(Comparator.comparingInt(class_267::method_1126).thenComparing(class_267::method_1129));
        return result;
    }

    public synchronized class_266 method_1189(int slot) {
        return slot >= 0 && slot < displaySlots.length ? displaySlots[slot] : null;
    }

    /** Shows an objective in a slot (0 list, 1 sidebar, 2 below name), or clears it with null. */
    public synchronized void setDisplaySlot(int slot, class_266 objective) {
        if (slot >= 0 && slot < displaySlots.length) displaySlots[slot] = objective;
    }

    public static String method_1167(int slot) {
        return slot >= 0 && slot < SLOT_NAMES.length ? SLOT_NAMES[slot] : null;
    }

    public synchronized class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    public synchronized class_268 method_1153(String name) { return teams.get(name); }

    public synchronized void method_1191(class_268 team) {
        teams.remove(team.method_1197(), team);
        for (String player : List.copyOf(team.members())) {
            teamOfPlayer.remove(player, team);
        }
        team.members().clear();
    }

    public synchronized Collection<class_268> method_1159() { return List.copyOf(teams.values()); }

    /** Puts the player in the team, leaving any other team first. */
    public synchronized boolean method_1172(String player, class_268 team) {
        class_268 previous = teamOfPlayer.get(player);
        if (previous != null) previous.members().remove(player);
        teamOfPlayer.put(player, team);
        return team.members().add(player);
    }

    public synchronized void method_1157(String player, class_268 team) {
        if (teamOfPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.method_1197() + "'.");
        }
        teamOfPlayer.remove(player);
        team.members().remove(player);
    }

    public synchronized class_268 teamOf(String player) { return teamOfPlayer.get(player); }

    public synchronized Collection<String> holders() { return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(scores.keySet())); }
}
