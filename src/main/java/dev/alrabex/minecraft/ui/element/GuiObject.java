/*
 * Models a 2D GUI element whose layout is held as UDim2 values, each axis a scale of the parent's
 * size plus a pixel offset, and mirrors property changes into Lua. Most setters store the field
 * and then call syncLuaProperty with a key named after the property, while writeProperties adds
 * Lua wrappers for the three mouse signals to the parent class's table. The computeAbsolute
 * methods turn the UDim2 values into pixels given the parent's pixel box, and width and height
 * must be computed first because X and Y take the absolute size as input. At most one tween runs
 * per object: a tween* call installs it in a single slot, and tickTween advances it until it
 * reaches its end values and is dropped.
 */
package dev.alrabex.minecraft.ui.element;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.signal.MLuaSignal;
import dev.alrabex.minecraft.ui.UDim;
import dev.alrabex.minecraft.ui.UDim2;
import dev.alrabex.minecraft.ui.data.Vector2;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Base class for GUI objects that can be positioned in 2D space.
 */
public abstract class GuiObject extends GuiBase2d {
    protected String name = "";
    protected boolean visible = true;
    protected boolean hovered = false;
    /**
     * Position defaults to the parent's top-left corner, with zero scale and zero offset on both
     * axes.
     */
    protected UDim2 position = new UDim2(new UDim(0, 0), new UDim(0, 0));
    /**
     * Default size is a fixed 100 by 100 pixels, because both scales are 0 and take nothing from
     * the parent.
     */
    protected UDim2 size = new UDim2(new UDim(0, 100), new UDim(0, 100));
    /**
     * Colours are sent to Lua through LuaValue.valueOf(int), so this all-ones default arrives in
     * Lua as the signed value -1, as does any colour with the top bit set.
     */
    protected int backgroundColor3 = 0xFFFFFFFF;

    // GuiObject properties
    protected boolean active = true;
    /**
     * This is the fraction of the element's own size that sits on the position point: (0,0) puts
     * the top-left corner there and (0.5,0.5) puts the centre there (see computeAbsoluteX).
     */
    protected Vector2 anchorPoint = new Vector2(0, 0);
    /**
     * This field, borderMode, sizeConstraint and guiState are free-form strings, and their setters
     * store whatever text they get without checking it.
     */
    protected String automaticSize = "None";
    protected float backgroundTransparency = 0.0f;
    protected int borderColor3 = 0xFF000000;
    protected String borderMode = "Outline";
    protected int borderSizePixel = 1;
    protected boolean clipsDescendants = false;
    protected boolean draggable = false;
    protected boolean interactable = true;
    protected int layoutOrder = 0;
    protected float rotation = 0.0f;
    protected boolean selectable = true;
    /**
     * The nextSelection fields and selectionImageObject have no setters in this class and start
     * null.
     */
    protected GuiObject nextSelectionDown;
    protected GuiObject nextSelectionLeft;
    protected GuiObject nextSelectionRight;
    protected GuiObject nextSelectionUp;
    protected int selectionOrder = 0;
    protected GuiObject selectionImageObject;
    protected String sizeConstraint = "RelativeXY";
    protected int zIndex = 0;
    protected String guiState = "Idle";

    // Input callbacks (stored as Lua function names)
    protected String inputBegan;
    protected String inputChanged;
    protected String inputEnded;
    protected String mouseWheelBackward;
    protected String mouseWheelForward;
    protected String selectionGained;
    protected String selectionLost;
    protected String dragBegin;
    protected String dragStopped;

    // Signals
    protected MLuaSignal mouseEnter = new MLuaSignal();
    protected MLuaSignal mouseLeave = new MLuaSignal();
    protected MLuaSignal mouseMoved = new MLuaSignal();

    // Getters for signals
    public MLuaSignal getMouseEnter() {
        return mouseEnter;
    }

    public MLuaSignal getMouseLeave() {
        return mouseLeave;
    }

    public MLuaSignal getMouseMoved() {
        return mouseMoved;
    }

    // Getters for event callbacks
    public String getInputBegan() {
        return inputBegan;
    }

    public String getInputChanged() {
        return inputChanged;
    }

    public String getInputEnded() {
        return inputEnded;
    }

    /** The name that FindFirstChild matches. */
    @Override protected String elementName() { return name; }

    /**
     * Unlike the property setters, this does not call syncLuaProperty, so Lua is not told of the
     * new name here.
     */
    public void setName(String name) {
        this.name = name;
    }

    // Property setters with Lua sync
    public void setVisible(boolean visible) {
        this.visible = visible;
        syncLuaProperty("Visible", LuaValue.valueOf(visible));
    }

    public void setPosition(UDim2 position) {
        this.position = position;
        syncLuaProperty("Position", toLuaUDim2(position));
    }

    public void setSize(UDim2 size) {
        this.size = size;
        syncLuaProperty("Size", toLuaUDim2(size));
    }

    public void setBackgroundColor3(int argb) {
        this.backgroundColor3 = argb;
        syncLuaProperty("BackgroundColor3", LuaValue.valueOf(argb));
    }

    // Property setters with Lua sync for GuiObject properties
    public void setActive(boolean active) {
        this.active = active;
        syncLuaProperty("Active", LuaValue.valueOf(active));
    }

    public void setAnchorPoint(Vector2 anchor) {
        this.anchorPoint = anchor;
        syncLuaProperty("AnchorPoint", toLuaVector2(anchor));
    }

    public void setAutomaticSize(String size) {
        this.automaticSize = size;
        syncLuaProperty("AutomaticSize", LuaValue.valueOf(size));
    }

    public void setBackgroundTransparency(float transparency) {
        this.backgroundTransparency = transparency;
        syncLuaProperty("BackgroundTransparency", LuaValue.valueOf(transparency));
    }

    public void setBorderColor3(int argb) {
        this.borderColor3 = argb;
        syncLuaProperty("BorderColor3", LuaValue.valueOf(argb));
    }

    public void setBorderMode(String mode) {
        this.borderMode = mode;
        syncLuaProperty("BorderMode", LuaValue.valueOf(mode));
    }

    public void setBorderSizePixel(int pixels) {
        this.borderSizePixel = pixels;
        syncLuaProperty("BorderSizePixel", LuaValue.valueOf(pixels));
    }

    public void setClipsDescendants(boolean clips) {
        this.clipsDescendants = clips;
        syncLuaProperty("ClipsDescendants", LuaValue.valueOf(clips));
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        syncLuaProperty("Draggable", LuaValue.valueOf(draggable));
    }

    public void setInteractable(boolean interactable) {
        this.interactable = interactable;
        syncLuaProperty("Interactable", LuaValue.valueOf(interactable));
    }

    public void setLayoutOrder(int order) {
        this.layoutOrder = order;
        syncLuaProperty("LayoutOrder", LuaValue.valueOf(order));
    }

    public void setRotation(float degrees) {
        this.rotation = degrees;
        syncLuaProperty("Rotation", LuaValue.valueOf(degrees));
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        syncLuaProperty("Selectable", LuaValue.valueOf(selectable));
    }

    public void setSelectionOrder(int order) {
        this.selectionOrder = order;
        syncLuaProperty("SelectionOrder", LuaValue.valueOf(order));
    }

    public void setSizeConstraint(String constraint) {
        this.sizeConstraint = constraint;
        syncLuaProperty("SizeConstraint", LuaValue.valueOf(constraint));
    }

    public void setZIndex(int index) {
        this.zIndex = index;
        syncLuaProperty("ZIndex", LuaValue.valueOf(index));
    }

    public void setGuiState(String state) {
        this.guiState = state;
        syncLuaProperty("GuiState", LuaValue.valueOf(state));
    }

    // Additional getters
    public int getZIndex() {
        return zIndex;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isHovered() {
        return hovered;
    }

    /**
     * Only the field changes here; no syncLuaProperty call is made, so hover changes are not
     * pushed to Lua by this setter.
     */
    public void setHovered(boolean h) {
        this.hovered = h;
    }

    public float getBackgroundTransparency() {
        return backgroundTransparency;
    }

    public int getBackgroundColor3() {
        return backgroundColor3;
    }

    public int getBorderSizePixel() {
        return borderSizePixel;
    }

    public int getBorderColor3() {
        return borderColor3;
    }

    public float getRotation() {
        return rotation;
    }

    public UDim2 getPosition() {
        return position;
    }

    public UDim2 getSize() {
        return size;
    }

    public Vector2 getAnchorPoint() {
        return anchorPoint;
    }

    // Event callback setters (stored as strings for Lua function reference)
    public void setInputBegan(String callback) {
        this.inputBegan = callback;
        syncLuaProperty("InputBegan", LuaValue.valueOf(callback));
    }

    public void setInputChanged(String callback) {
        this.inputChanged = callback;
        syncLuaProperty("InputChanged", LuaValue.valueOf(callback));
    }

    public void setInputEnded(String callback) {
        this.inputEnded = callback;
        syncLuaProperty("InputEnded", LuaValue.valueOf(callback));
    }

    public void setMouseWheelBackward(String callback) {
        this.mouseWheelBackward = callback;
        syncLuaProperty("MouseWheelBackward", LuaValue.valueOf(callback));
    }

    public void setMouseWheelForward(String callback) {
        this.mouseWheelForward = callback;
        syncLuaProperty("MouseWheelForward", LuaValue.valueOf(callback));
    }

    public void setSelectionGained(String callback) {
        this.selectionGained = callback;
        syncLuaProperty("SelectionGained", LuaValue.valueOf(callback));
    }

    public void setSelectionLost(String callback) {
        this.selectionLost = callback;
        syncLuaProperty("SelectionLost", LuaValue.valueOf(callback));
    }

    public void setDragBegin(String callback) {
        this.dragBegin = callback;
        syncLuaProperty("DragBegin", LuaValue.valueOf(callback));
    }

    public void setDragStopped(String callback) {
        this.dragStopped = callback;
        syncLuaProperty("DragStopped", LuaValue.valueOf(callback));
    }

    @Override
    protected void writeProperties(LuaTable table) {
        super.writeProperties(table);
        
        // Each signal is wrapped by MLuaLuaBindings.signalInstance with a null second argument and
        // this object's scheduler. Because super runs first, these entries overwrite any inherited
        // entry with the same key.
        table.set("MouseEnter", MLuaLuaBindings.signalInstance(mouseEnter, null, scheduler()));
        table.set("MouseLeave", MLuaLuaBindings.signalInstance(mouseLeave, null, scheduler()));
        table.set("MouseMoved", MLuaLuaBindings.signalInstance(mouseMoved, null, scheduler()));
    }

    /**
     * The scale share of the parent is truncated toward zero before the offset is added: parent
     * 250, scale 0.5 and offset 10 give (int)125.0 + 10 = 135. A negative scale or offset can
     * yield a negative width, which is returned unchanged.
     */
    public int computeAbsoluteWidth(int parentWidth) {
        return (int) (parentWidth * size.x().scale()) + size.x().offset();
    }
    public int computeAbsoluteHeight(int parentHeight) {
        return (int) (parentHeight * size.y().scale()) + size.y().offset();
    }
    /**
     * First finds where the anchor point should land, then shifts left by the anchor's share of
     * the element's width. For example, parentAbsX 20, parentWidth 200, position scale 0.5 offset
     * 0, anchor X 0.5 and width 100 give 20 + 100 + 0 = 120, minus 50, which is 70 and centres the
     * element in the parent.
     */
    public int computeAbsoluteX(int parentAbsX, int parentWidth, int absoluteWidth) {
        int anchorTargetX = parentAbsX
            + (int) (parentWidth    * position.x().scale()) + position.x().offset();
        return anchorTargetX
            - (int) (anchorPoint.x() * absoluteWidth);
    }
    /**
     * Works like computeAbsoluteX on the vertical axis, using position.y and anchorPoint.y; pass
     * the result of computeAbsoluteHeight as absoluteHeight.
     */
    public int computeAbsoluteY(int parentAbsY, int parentHeight, int absoluteHeight) {
        int anchorTargetY = parentAbsY
                + (int)(parentHeight * position.y().scale()) + position.y().offset();
        return anchorTargetY - (int)(anchorPoint.y() * absoluteHeight);
    }

    // =========================================================================
    // Tweening
    // =========================================================================

    public static class GuiObjectTween {
        /**
         * Start values are read from the target when the tween is built, so every tick
         * interpolates from them rather than from the current value. A null endPos or endSize
         * leaves that property alone.
         */
        public final GuiObject target;
        public final UDim2 startPos, startSize;
        public final UDim2 endPos, endSize;
        public final String easingDir, easingStyle, callback;
        public final double duration;
        /**
         * Elapsed accumulates dt in the same unit as duration, and done becomes true on the tick
         * where elapsed divided by duration reaches 1.
         */
        public double elapsed;
        public boolean done;

        GuiObjectTween(GuiObject target, UDim2 endPos, UDim2 endSize,
                       String easingDir, String easingStyle, double duration, String callback) {
            this.target = target;
            this.startPos = target.position;
            this.startSize = target.size;
            this.endPos = endPos;
            this.endSize = endSize;
            this.easingDir = easingDir;
            this.easingStyle = easingStyle;
            this.duration = duration;
            this.callback = callback;
            this.elapsed = 0;
            this.done = false;
        }

        void tick(double dt) {
            if (done) return;
            elapsed += dt;
            // Clamping t to 1 makes the last tick land exactly on the end values, because every
            // curve in ease returns 1 at t = 1. With duration 0 and a positive dt the quotient is
            // infinite, so the tween finishes in one tick.
            double t = Math.min(elapsed / duration, 1.0);
            double e = ease(t, easingStyle, easingDir);

            if (endPos != null) {
                UDim nx = lerpUDim(startPos.x(), endPos.x(), e);
                UDim ny = lerpUDim(startPos.y(), endPos.y(), e);
                // A new UDim2 is assigned on each tick and sent to Lua under the same key that
                // setPosition uses.
                target.position = new UDim2(nx, ny);
                target.syncLuaProperty("Position", toLuaUDim2(target.position));
            }
            if (endSize != null) {
                UDim nx = lerpUDim(startSize.x(), endSize.x(), e);
                UDim ny = lerpUDim(startSize.y(), endSize.y(), e);
                target.size = new UDim2(nx, ny);
                target.syncLuaProperty("Size", toLuaUDim2(target.size));
            }

            if (t >= 1.0) done = true;
        }

        /**
         * Scale is interpolated as a double, but the offset delta is truncated toward zero, so
         * halfway from offset 0 to 15 gives 7 and from 0 to -15 gives -7. At t = 1 the result
         * equals b exactly.
         */
        private static UDim lerpUDim(UDim a, UDim b, double t) {
            return new UDim(
                    a.scale() + (b.scale() - a.scale()) * t,
                    a.offset() + (int) ((b.offset() - a.offset()) * t)
            );
        }

        /**
         * Only "Out" and "InOut" change direction; any other dir, including null, uses the In
         * curve, and an unrecognised style falls back to linear. For Quad at t = 0.5, In gives
         * 0.25, Out gives 0.5 * 1.5 = 0.75 and InOut gives 2 * 0.25 = 0.5.
         */
        private static double ease(double t, String style, String dir) {
            boolean out = "Out".equals(dir);
            boolean inOut = "InOut".equals(dir);
            switch (style) {
                case "Linear": return t;
                case "Quad":
                    return inOut ? (t < .5 ? 2*t*t : 1 - Math.pow(-2*t+2,2)/2)
                            : out ? t*(2-t) : t*t;
                case "Cubic":
                    return inOut ? (t < .5 ? 4*t*t*t : 1 - Math.pow(-2*t+2,3)/2)
                            : out ? 1 - Math.pow(1-t,3) : t*t*t;
                case "Sine":
                    return inOut ? (1 - Math.cos(Math.PI*t))/2
                            : out ? Math.sin(Math.PI*t/2) : 1 - Math.cos(Math.PI*t/2);
                default: return t;
            }
        }
    }

    /** Currently running tween on this GuiObject, if any */
    protected GuiObjectTween activeTween;

    /**
     * Returns false and changes nothing when a tween is running and override is false. Otherwise
     * the new tween replaces any running one, which stops where it stands, and it starts from the
     * current, possibly mid-tween, position.
     */
    public boolean tweenPosition(UDim2 endPos, String easingDir, String easingStyle,
                                 double time, boolean override, String callback) {
        if (!override && activeTween != null) return false;
        activeTween = new GuiObjectTween(this, endPos, null, easingDir, easingStyle, time, callback);
        return true;
    }

    /**
     * Follows the same rules as tweenPosition. Because one slot serves both kinds of tween,
     * overriding a running position tween with a size tween halts the position at its current
     * value.
     */
    public boolean tweenSize(UDim2 endSize, String easingDir, String easingStyle,
                             double time, boolean override, String callback) {
        if (!override && activeTween != null) return false;
        activeTween = new GuiObjectTween(this, null, endSize, easingDir, easingStyle, time, callback);
        return true;
    }

    /**
     * The size argument comes before position here, while the GuiObjectTween constructor takes
     * position first.
     */
    public boolean tweenSizeAndPosition(UDim2 endSize, UDim2 endPos,
                                        String easingDir, String easingStyle,
                                        double time, boolean override, String callback) {
        if (!override && activeTween != null) return false;
        activeTween = new GuiObjectTween(this, endPos, endSize, easingDir, easingStyle, time, callback);
        return true;
    }

    /** Advances the active tween and clears it once finished */
    public void tickTween(double dt) {
        // Nothing moves unless this is called repeatedly. dt is added to elapsed, so it must use
        // the same unit as the time passed to the tween* methods.
        if (activeTween != null) {
            activeTween.tick(dt);
            // Clearing the slot after the final tick lets a later tween* call succeed even when
            // override is false.
            if (activeTween.done) activeTween = null;
        }
    }

    /**
     * Produces a flat {X, Y} table from the vector's components.
     */
    protected static LuaTable toLuaVector2(Vector2 v) {
        LuaTable t = new LuaTable();
        t.set("X", v.x()); t.set("Y", v.y());
        return t;
    }

    /**
     * Builds the nested shape that setPosition, setSize and the tweens send to Lua: {X = {Scale,
     * Offset}, Y = {Scale, Offset}}.
     */
    protected static LuaTable toLuaUDim2(UDim2 udim2) {
        LuaTable t = new LuaTable();
        t.set("X", toLuaUDim(udim2.x()));
        t.set("Y", toLuaUDim(udim2.y()));
        return t;
    }

    private static LuaTable toLuaUDim(UDim udim) {
        LuaTable t = new LuaTable();
        t.set("Scale", udim.scale());
        t.set("Offset", udim.offset());
        return t;
    }
}
