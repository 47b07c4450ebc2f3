/*
 * Wraps a class_267 score: its owner, value, lock flag and objective are read from it, and its
 * value is written back through method_1128.
 */
package dev.alrabex.mc.impl.scoreboard;

import dev.alrabex.mcapi.scoreboard.MCObjective;
import dev.alrabex.mcapi.scoreboard.MCScore;

import net.minecraft.class_267;

public class MCScoreImpl implements MCScore {
    private final class_267 inner;

    public MCScoreImpl(class_267 inner) {
        this.inner = inner;
    }

    public static MCScoreImpl fromReal(class_267 inner) {
        return inner == null ? null : new MCScoreImpl(inner);
    }

    public class_267 inner() {
        return inner;
    }

    @Override
    public String getOwner() {
        return inner.method_1129();
    }

    @Override
    public int getScore() {
        return inner.method_1126();
    }

    @Override
    public void setScore(int score) {
        // Writes the value straight to the wrapped score. This method makes no range check and
        // does not consult isLocked.
        inner.method_1128(score);
    }

    @Override
    public MCObjective getObjective() {
        // A new objective wrapper is built on each call, and a null from method_1127 gives null.
        return MCObjectiveImpl.fromReal(inner.method_1127());
    }

    @Override
    public boolean isLocked() {
        return inner.method_1131();
    }
}
