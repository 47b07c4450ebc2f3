// Stand-in for the game's class_267 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** One holder's score in one objective. */
public class class_267 {
    private final class_269 scoreboard;
    private final class_266 objective;
    private final String owner;
    private int score;
    private boolean locked;

    public class_267(class_269 scoreboard, class_266 objective, String owner) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.owner = owner;
    }

    public String method_1129() { return owner; }
    public class_266 method_1127() { return objective; }
    public class_269 scoreboard() { return scoreboard; }
    public int method_1126() { return score; }
    public void method_1128(int score) { this.score = score; }
    public boolean method_1131() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
}
