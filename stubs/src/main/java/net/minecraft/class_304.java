// Stand-in for the game's class_304 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Key mapping: a named binding to one key, with held state and a count of presses not yet consumed. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, class_304> BY_KEY = new HashMap<>();

    private final String name;
    private final String category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 key;
    private boolean down;
    private int clickCount;

    public class_304(String name, class_3675.class_307 type, int code, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(code);
        this.key = defaultKey;
        synchronized (class_304.class) {
            ALL.add(this);
            BY_KEY.put(key, this);
        }
    }

    public String method_1431() { return name; }

    public String getName() { return name; }

    public String method_1423() { return category; }

    public String getCategory() { return category; }

    public boolean method_1434() { return down; }

    public boolean isDown() { return down; }

    public boolean method_1436() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean consumeClick() { return method_1436(); }

    public class_3675.class_306 getKey() { return key; }

    public class_3675.class_306 getDefaultKey() { return defaultKey; }

    public void setKey(class_3675.class_306 key) { this.key = key; }

    /** Rebuilds the key-to-mapping table after keys changed. */
    public static synchronized void resetMapping() {
        BY_KEY.clear();
        for (class_304 mapping : ALL) BY_KEY.put(mapping.key, mapping);
    }

    /** Host side (through the client): a key went down or up. */
    public static synchronized void onKey(class_3675.class_306 key, boolean pressed) {
        class_304 mapping = BY_KEY.get(key);
        if (mapping == null) return;
        mapping.down = pressed;
        if (pressed) mapping.clickCount++;
    }

    /** Releases every mapping, as when focus leaves the game. */
    public static synchronized void releaseAll() {
        for (class_304 mapping : ALL) mapping.down = false;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
