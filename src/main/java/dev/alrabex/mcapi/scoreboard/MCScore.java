/*
 * One owner's score under an objective, readable and settable, with a lock flag.
 */
package dev.alrabex.mcapi.scoreboard;

public interface MCScore {

    String getOwner();

    int getScore();

    void setScore(int score);

    MCObjective getObjective();

    boolean isLocked();
}
