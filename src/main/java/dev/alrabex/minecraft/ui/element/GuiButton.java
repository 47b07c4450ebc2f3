package dev.alrabex.minecraft.ui.element;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.signal.MLuaSignal;

import org.luaj.vm2.LuaTable;

/**
 * Base class for interactive GUI buttons.
 */
public abstract class GuiButton extends GuiObject {

    // Activated — fires when the button is activated
    protected MLuaSignal activated = new MLuaSignal();
    
    // MouseButton1Click — fires on left mouse click
    protected MLuaSignal mouseButton1Click = new MLuaSignal();
    
    // MouseButton1Down — fires on left mouse button down
    protected MLuaSignal mouseButton1Down = new MLuaSignal();
    
    // MouseButton1Up — fires on left mouse button up
    protected MLuaSignal mouseButton1Up = new MLuaSignal();
    
    // MouseButton2Click — fires on right mouse click
    protected MLuaSignal mouseButton2Click = new MLuaSignal();
    
    // MouseButton2Down — fires on right mouse button down
    protected MLuaSignal mouseButton2Down = new MLuaSignal();
    
    // MouseButton2Up — fires on right mouse button up
    protected MLuaSignal mouseButton2Up = new MLuaSignal();

    // Getter methods
    public MLuaSignal getActivated() { return activated; }
    /**
     * Each getter returns the same signal instance that writeProperties wraps for Lua.
     */
    public MLuaSignal getMouseButton1Click() { return mouseButton1Click; }
    public MLuaSignal getMouseButton1Down() { return mouseButton1Down; }
    public MLuaSignal getMouseButton1Up() { return mouseButton1Up; }
    public MLuaSignal getMouseButton2Click() { return mouseButton2Click; }
    public MLuaSignal getMouseButton2Down() { return mouseButton2Down; }
    public MLuaSignal getMouseButton2Up() { return mouseButton2Up; }

    @Override
    protected void writeProperties(LuaTable table) {
        // The super call comes first, so the base properties and the
        // MouseEnter/MouseLeave/MouseMoved signals are already in the table before the button
        // signals are added.
        super.writeProperties(table);
        
        // Each signal gets a fresh Lua wrapper with a null second argument and this element's
        // scheduler. Lua scripts reach the signals only through these exact key names.
        table.set("Activated", MLuaLuaBindings.signalInstance(activated, null, scheduler()));
        table.set("MouseButton1Click", MLuaLuaBindings.signalInstance(mouseButton1Click, null, scheduler()));
        table.set("MouseButton1Down", MLuaLuaBindings.signalInstance(mouseButton1Down, null, scheduler()));
        table.set("MouseButton1Up", MLuaLuaBindings.signalInstance(mouseButton1Up, null, scheduler()));
        table.set("MouseButton2Click", MLuaLuaBindings.signalInstance(mouseButton2Click, null, scheduler()));
        table.set("MouseButton2Down", MLuaLuaBindings.signalInstance(mouseButton2Down, null, scheduler()));
        table.set("MouseButton2Up", MLuaLuaBindings.signalInstance(mouseButton2Up, null, scheduler()));
    }
}
