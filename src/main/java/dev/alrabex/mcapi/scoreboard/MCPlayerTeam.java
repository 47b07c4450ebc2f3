/*
 * Scoreboard team contract covering its name, display text with prefix and suffix, and member
 * names. It also has friendly-fire and invisibility flags, plus visibility and collision rules
 * drawn from the nested enums.
 */
package dev.alrabex.mcapi.scoreboard;

import dev.alrabex.mcapi.core.MCComponent;

import java.util.Collection;

public interface MCPlayerTeam {

    String getName();

    MCComponent getDisplayName();

    MCComponent getPrefix();

    MCComponent getSuffix();

    void setDisplayName(MCComponent displayName);

    void setPrefix(MCComponent prefix);

    void setSuffix(MCComponent suffix);

    Collection<String> getPlayers();

    boolean isAllowFriendlyFire();

    boolean isSeeFriendlyInvisibles();

    MCTeamVisibility getNameTagVisibility();

    MCTeamVisibility getDeathMessageVisibility();

    MCCollisionRule getCollisionRule();

    /**
     * Used for both name tag and death message visibility.
     */
    enum MCTeamVisibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }

    enum MCCollisionRule {
        ALWAYS,
        NEVER,
        PUSH_OTHER_TEAMS,
        PUSH_OWN_TEAM
    }
}
