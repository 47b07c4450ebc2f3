// Stand-in for the game's class_3283 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pack repository: its sources and the packs they offered at the last reload. The mod reads the
 * sources through its accessor mixin (mlua.mixins.json), which the host applies.
 */
public class class_3283 {
    private final Set<class_3285> sources;
    private final Map<String, class_3288> available = new LinkedHashMap<>();

    public class_3283(class_3285... sources) {
        this.sources = new LinkedHashSet<>(Arrays.asList(sources));
    }

    public void addSource(class_3285 source) {
        sources.add(source);
    }

    /** Asks every source again for its packs. */
    public void reload() {
        available.clear();
        for (class_3285 source : sources) {
            source.loadPacks(pack -> available.put(pack.id(), pack));
        }
    }

    public List<class_3288> packs() {
        return new ArrayList<>(available.values());
    }
}
