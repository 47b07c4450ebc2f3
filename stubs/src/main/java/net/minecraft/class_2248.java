// Stand-in for the game's class_2248 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A block: its settings, its default state, and the hooks the level calls. */
public class class_2248 extends class_4970 {
    private static final List<class_2680> STATE_IDS = new ArrayList<>();

    private final class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        this.defaultState = new class_2680(this, defaultValues());
    }

    /** The properties of this block's states with their default values (none for a plain block). */
    protected Map<class_2769<?>, Comparable<?>> defaultValues() {
        return new LinkedHashMap<>();
    }

    public class_2680 method_9564() { return defaultState; }

    public boolean isAir() { return settings.isAir(); }

    public String idString() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** The translation key, "block.namespace.path". */
    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); }

    /** The item registered under the same id (the registry's default when there is none). */
    public class_1792 method_8389() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return class_7923.field_41178.method_10223(id);
    }

    public class_2498 method_9573(class_2680 state) { return settings.sounds(); }

    public class_3610 fluidState(class_2680 state) { return class_3610.EMPTY; }

    /** A number standing for the state, the same for equal states. */
    public static int method_9507(class_2680 state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            int i = STATE_IDS.indexOf(state);
            if (i >= 0) return i;
            STATE_IDS.add(state);
            return STATE_IDS.size() - 1;
        }
    }

    /** A player broke the block: called after it was removed, with what stood there. */
    public void method_9556(class_1937 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity, class_1799 tool) {
    }

    /** An entity walks on top of the block. */
    public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
    }

    /** An entity fell onto the block. */
    public void method_9554(class_1937 level, class_2680 state, class_2338 pos, class_1297 entity, float fallDistance) {
    }

    @Override
    public String toString() { return "Block{" + idString() + "}"; }
}
