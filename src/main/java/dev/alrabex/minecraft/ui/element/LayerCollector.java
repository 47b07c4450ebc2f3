package dev.alrabex.minecraft.ui.element;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Base class for GUI containers that control rendering layers.
 */
public abstract class LayerCollector extends GuiBase2d {

    protected boolean enabled = true;
    protected boolean resetOnSpawn = true;
    protected String zIndexBehavior = "Sibling";

    /**
     * Enabled is read through __index; ResetOnSpawn and ZIndexBehavior reach Lua only the next
     * time writeProperties runs.
     */
    public void setEnabled(boolean enabled)         { this.enabled = enabled; }
    public void setResetOnSpawn(boolean reset)      { this.resetOnSpawn = reset; }
    public void setZIndexBehavior(String behavior)  { this.zIndexBehavior = behavior; }

    @Override
    protected void writeProperties(LuaTable table) {
        super.writeProperties(table);
        table.set("ResetOnSpawn",      LuaValue.valueOf(resetOnSpawn));
        // The String is stored directly, with no enum check. Any value passed to the setter
        // reaches Lua unchanged.
        table.set("ZIndexBehavior",    zIndexBehavior);
    }
}
