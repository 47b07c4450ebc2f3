package dev.alrabex.minecraft.ui.element;

import dev.alrabex.common.enums.CoreGuiType;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Top-level container for GUI content.
 *
 * Extends LayerCollector and writes its name, display order, safe-area,
 * inset and core GUI settings to Lua.
 */
public class ScreenGui extends LayerCollector {

    /**
     * May be null if the constructor or setName receives null; nothing here checks it.
     */
    public String name;
    public int displayOrder = 0;

    private boolean clipToDeviceSafeArea = true;
    private boolean ignoreGuiInset = false;
    private CoreGuiType coreGuiType = CoreGuiType.All;

    public ScreenGui(String name) {
        this.name = name;
    }

    /**
     * No range check: negative and duplicate orders are stored as given.
     */
    public void setDisplayOrder(int order) {
        this.displayOrder = order;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setClipToDeviceSafeArea(boolean clip) { this.clipToDeviceSafeArea = clip; }
    public boolean getClipToDeviceSafeArea() { return clipToDeviceSafeArea; }

    public void setIgnoreGuiInset(boolean ignore) { this.ignoreGuiInset = ignore; }
    public boolean getIgnoreGuiInset() { return ignoreGuiInset; }

    public void setCoreGuiType(CoreGuiType type) { this.coreGuiType = type; }
    public CoreGuiType getCoreGuiType() { return coreGuiType; }

    @Override protected String elementName() { return name; }

    @Override
    protected void writeProperties(LuaTable t) {
        // Runs before the puts below, so these values replace any same-named keys the parent
        // wrote.
        super.writeProperties(t);
        t.set("ClipToDeviceSafeArea", LuaValue.valueOf(clipToDeviceSafeArea));
        t.set("IgnoreGuiInset", LuaValue.valueOf(ignoreGuiInset));
        // Name, DisplayOrder and CoreGuiType stay out of the raw table, so a set reaches the setter
        // through __newindex and a read gets the current value through __index.
    }
}
