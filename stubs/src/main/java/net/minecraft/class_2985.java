// Stand-in for the game's class_2985 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** One player's progress on each advancement, started on first look. */
public class class_2985 {
    private final class_3222 player;
    private final Map<class_161, class_167> progress = new LinkedHashMap<>();

    public class_2985(class_3222 player) {
        this.player = player;
    }

    public class_3222 player() { return player; }

    public class_167 method_12882(class_161 advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            class_167 p = new class_167();
            p.update(a.criteria(), a.method_680());
            return p;
        });
    }

    /** Marks the criterion done; true when it was not done before. */
    public boolean method_12878(class_161 advancement, String criterion) {
        return method_12882(advancement).grant(criterion);
    }

    /** Marks the criterion not done; true when it was done before. */
    public boolean method_12883(class_161 advancement, String criterion) {
        return method_12882(advancement).revoke(criterion);
    }
}
