/*
 * Two tooltip modes, of which only ADVANCED reports isAdvanced as true.
 */
package dev.alrabex.mcapi.item;

public enum MCTooltipFlag {

    NORMAL(false),
    ADVANCED(true);

    private final boolean advanced;

    MCTooltipFlag(boolean advanced) {
        this.advanced = advanced;
    }

    public boolean isAdvanced() { return advanced; }
}
