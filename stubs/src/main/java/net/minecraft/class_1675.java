// Stand-in for the game's class_1675 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /**
     * The entity nearest to from whose box (grown by 0.3) the segment from..to crosses, among the
     * level's entities in box other than the projectile that pass the filter; null if none.
     */
    public static class_3966 method_18077(class_1937 level, class_1297 projectile, class_243 from, class_243 to, class_238 box, Predicate<class_1297> filter) {
        class_3966 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_1297 e : level.method_8333(projectile, box, filter)) {
            java.util.Optional<class_243> hit = e.method_5829().method_1014(0.3).method_992(from, to);
            if (hit.isPresent()) {
                double d = from.method_1025(hit.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = new class_3966(e, hit.get());
                }
            }
        }
        return best;
    }
}
