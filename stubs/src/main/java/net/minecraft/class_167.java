// Stand-in for the game's class_167 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Progress of one player on one advancement: which criteria are done. */
public class class_167 {
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    public void update(Map<String, ?> criteria, String[][] requirements) {
        for (String name : criteria.keySet()) this.criteria.putIfAbsent(name, false);
        this.criteria.keySet().retainAll(criteria.keySet());
        this.requirements = requirements;
    }

    /** Done when every requirement group has a done criterion (and there is at least one group). */
    public boolean method_740() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) if (Boolean.TRUE.equals(criteria.get(c))) any = true;
            if (!any) return false;
        }
        return true;
    }

    public boolean grant(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion)) return false;
        criteria.put(criterion, true);
        return true;
    }

    public boolean revoke(String criterion) {
        if (!criteria.containsKey(criterion) || !criteria.get(criterion)) return false;
        criteria.put(criterion, false);
        return true;
    }

    /** Criteria not yet done. */
    public Iterable<String> method_731() {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, v) -> { if (!v) out.add(k); });
        return out;
    }

    /** Criteria done. */
    public Iterable<String> method_734() {
        List<String> out = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v) out.add(k); });
        return out;
    }
}
