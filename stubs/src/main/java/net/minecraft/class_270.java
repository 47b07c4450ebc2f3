// Stand-in for the game's class_270 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collection;

/** What every team has: a name and members, and the rule kinds a team carries. */
public abstract class class_270 {
    public abstract String method_1197();

    public abstract Collection<String> method_1204();

    /** Who entities of a team push. */
    public enum class_271 {
        field_1437,
        field_1435,
        field_1434,
        field_1440
    }

    /** Who sees name tags or death messages of a team's members. */
    public enum class_272 {
        field_1442,
        field_1443,
        field_1444,
        field_1446
    }
}
