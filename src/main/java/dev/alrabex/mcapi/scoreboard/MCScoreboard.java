/*
 * Scoreboard contract for finding objectives by name or display slot, and for creating, finding
 * and removing teams. It also moves players into and out of teams by name and lists an objective's
 * scores.
 */
package dev.alrabex.mcapi.scoreboard;

import java.util.Collection;
import java.util.List;

public interface MCScoreboard {

    MCObjective getObjective(String name);

    MCObjective getDisplayObjective(int slot);

    Collection<MCObjective> getObjectives();

    MCPlayerTeam addPlayerTeam(String name);

    MCPlayerTeam getPlayerTeam(String name);

    void removePlayerTeam(MCPlayerTeam team);

    Collection<MCPlayerTeam> getPlayerTeams();

    void addPlayerToTeam(String playerName, MCPlayerTeam team);

    void removePlayerFromTeam(String playerName, MCPlayerTeam team);

    List<MCScore> getPlayerScores(MCObjective objective);
}
