/*
 * Scoreboard objective with a fixed name, an editable display name, its criteria, and whether
 * scores render as integers or hearts.
 */
package dev.alrabex.mcapi.scoreboard;

import dev.alrabex.mcapi.core.MCComponent;

public interface MCObjective {

    String getName();

    MCComponent getDisplayName();

    void setDisplayName(MCComponent displayName);

    MCObjectiveCriteria getCriteria();

    MCObjectiveRenderType getRenderType();

    enum MCObjectiveRenderType {
        INTEGER,
        HEARTS
    }
}
