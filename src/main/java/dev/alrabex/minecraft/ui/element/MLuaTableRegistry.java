package dev.alrabex.minecraft.ui.element;

import java.util.Map;
import java.util.WeakHashMap;

import org.luaj.vm2.LuaTable;

/**
 * Maps LuaTable instances to their corresponding MLua element objects.
 *
 * <p>Tables are held as weak keys, so entries vanish once a table is no
 * longer referenced.
 */
public final class MLuaTableRegistry {

    /** Maps Lua tables to their corresponding MLua elements */
    private static final Map<LuaTable, GuiBase> TABLE_TO_ELEMENT = new WeakHashMap<>();

    /**
     * Register a Lua table as belonging to an MLua element.
     */
    public static void register(LuaTable table, GuiBase element) {
        // Registering the same table again replaces the earlier element.
        TABLE_TO_ELEMENT.put(table, element);
    }

    /**
     * Get the MLua element associated with a Lua table.
     */
    public static GuiBase getElement(LuaTable table) {
        // Returns null for a table that was never registered, or whose entry was dropped after the
        // table became unreachable.
        return TABLE_TO_ELEMENT.get(table);
    }
}
