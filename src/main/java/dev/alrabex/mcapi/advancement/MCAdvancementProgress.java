/*
 * Reports progress on one advancement: which advancement, whether it is done, and its criteria
 * keyed by string.
 */
package dev.alrabex.mcapi.advancement;

import java.util.Map;

public interface MCAdvancementProgress {
    MCAdvancement getAdvancement();

    boolean isDone();

    Map<String, Object> getCriteria();
}
