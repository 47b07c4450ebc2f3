package dev.alrabex.minecraft.ui.element;

import org.luaj.vm2.LuaTable;

/**
 * 2D GUI element base class.
 *
 * Contains properties shared by all 2D GuiBase elements:
 *   selectionChanged      : (callback name for Lua)
 */
public abstract class GuiBase2d extends GuiBase {

    // ================================================================
    // GuiBase2d properties (shared by all 2D GuiBase elements)
    // ================================================================
    protected String selectionChanged;

    /**
     * Only picked up when the Lua table is first built. A call after toLua() does not reach Lua.
     */
    public void setSelectionChanged(String v) { this.selectionChanged = v; }

    @Override
    protected void writeProperties(LuaTable t) {
        super.writeProperties(t);

        // The key is left unset while no name has been given.
        if (selectionChanged != null) t.set("SelectionChanged", selectionChanged);
    }
}
