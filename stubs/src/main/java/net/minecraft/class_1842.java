// Stand-in for the game's class_1842 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.List;

public class class_1842 {
    private final String name;
    private final List<class_1293> effects;

    public class_1842(class_1293... effects) {
        this(null, effects);
    }

    public class_1842(String name, class_1293... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public List<class_1293> method_8049() { return effects; }

    /** The translation key: the prefix followed by this potion's registry path (or its own name). */
    public String method_8051(String prefix) {
        if (name != null) return prefix + name;
        class_2960 id = class_7923.field_41179.method_10221(this);
        return prefix + (id == null ? "empty" : id.method_12832());
    }
}
