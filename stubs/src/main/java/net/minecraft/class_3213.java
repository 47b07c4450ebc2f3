// Stand-in for the game's class_3213 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A server boss bar: the bar plus the players who see it and whether it is shown. */
public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    public void method_14088(class_3222 player) {
        if (player != null) players.add(player);
    }

    public void method_14089(class_3222 player) { players.remove(player); }

    public void method_14094() { players.clear(); }

    public Collection<class_3222> method_14092() { return Collections.unmodifiableList(new ArrayList<>(players)); }

    public boolean method_14093() { return visible; }

    public void method_14091(boolean visible) { this.visible = visible; }
}
