/*
 * Keeps a tree of GUI elements and exposes each element to Lua as one cached table, built on the
 * first toLua call and registered so the table can be mapped back to its element. Lua reads and
 * writes reach Java through a per-table metatable: __index turns a key into a getter call for
 * GuiObject and ScreenGui elements, and __newindex turns an assignment into a setter call or a
 * hierarchy change. Assigning Parent moves an element between parents, or adds a ScreenGui to the
 * Gui service. destroy detaches an element and then destroys its whole subtree. A scheduler view
 * is handed down to children as they are attached.
 */
package dev.alrabex.minecraft.ui.element;

import dev.alrabex.common.enums.CoreGuiType;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.minecraft.ui.UDim;
import dev.alrabex.minecraft.ui.UDim2;
import dev.alrabex.minecraft.ui.data.Rect;
import dev.alrabex.minecraft.ui.data.Vector2;
import dev.alrabex.modules.coregui.Service.MLuaGuiService;
import dev.alrabex.modules.enums.MLuaEnumValue;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Base class for GUI elements.
 *
 * All GUI elements are represented to Lua as LuaTables.
 * MLuaTableRegistry maps such a table back to its GuiBase element.
 */
public abstract class GuiBase {

    // Direct reference to the parent GuiBase
    protected GuiBase parent;
    /**
     * Children are kept in the order they were attached, because addChild appends; GetChildren and
     * FindFirstChild see them in that order. getChildren returns this list itself, not a copy.
     */
    protected final List<GuiBase> children = new ArrayList<>();

    // Cached LuaTable output
    protected LuaTable selfTable;

    // ========================================================================
    // Hierarchy operations
    // ========================================================================

    public void addChild(GuiBase child) {
        // Remove from old parent
        if (child.parent != null) {
            // The child is taken out of the old parent's list directly, not through removeChild.
            child.parent.children.remove(child);
        }
        // If the child is already in this list, it was removed above and is now appended again, so
        // it moves to the end instead of appearing twice.
        child.parent = this;
        // Only the child's own field is filled in, and only when it has no scheduler yet; the
        // child's descendants are not visited here.
        if (child.scheduler == null) child.scheduler = this.scheduler;
        this.children.add(child);
    }

    /**
     * Scheduler view for this element; it stays null until a parent that has one adopts the
     * element or setScheduler is called.
     */
    protected MLuaTaskSchedulerView scheduler;

    /**
     * Sets this element's scheduler unconditionally but recurses only into children whose
     * scheduler is still null; a child that already has one keeps it, and its subtree is not
     * visited.
     */
    public void setScheduler(MLuaTaskSchedulerView s) {
        this.scheduler = s;
        for (GuiBase child : children) {
            if (child.scheduler == null) child.setScheduler(s);
        }
    }

    public MLuaTaskSchedulerView scheduler() { return scheduler; }

    /** Remove child from this element (the removed child's Lua Parent is set to nil). */
    public void removeChild(GuiBase child) {
        // List.remove returns false when the element is not a child here, so passing a stranger
        // changes neither element.
        if (this.children.remove(child)) {
            child.parent = null;
            // child.selfTable Parent sync
            if (child.selfTable != null) {
                // Setting the raw key to nil removes it, so a later read of Parent falls through
                // to __index, which reports nil from the cleared link.
                child.selfTable.rawset("Parent", LuaValue.NIL);
            }
        }
    }

    /** Get the parent GuiBase. */
    public GuiBase getParent() {
        return this.parent;
    }

    public List<GuiBase> getChildren() {
        return this.children;
    }

    /** Get Visible state: GuiObject visible, LayerCollector enabled, default true. */
    public boolean isVisible() {
        // The pattern checks run in order: a GuiObject reports its visible field, a LayerCollector
        // its enabled field, and any other element counts as visible.
        if (this instanceof GuiObject obj) return obj.visible;
        if (this instanceof LayerCollector lc) return lc.enabled;
        return true;
    }

    /** Walk the parent chain to find the ScreenGui root.
     *  Returns the base ScreenGui or null if not reachable. */
    public ScreenGui findRootScreenGui() {
        // The walk starts at this element, so a ScreenGui returns itself; otherwise the nearest
        // ScreenGui ancestor wins, and a chain that ends without one gives null.
        GuiBase current = this;
        while (current != null) {
            if (current instanceof ScreenGui sg) return sg;
            current = current.parent;
        }
        return null;
    }

    // ========================================================================
    // LuaTable output
    // ========================================================================

    public LuaTable toLua() {
        // The table is built once and then reused, so every Lua reference to an element is the
        // same table.
        if (selfTable == null) {
            selfTable = new LuaTable();
            // writeProperties runs before the metatable is set, so everything it stores is written
            // raw. Lua finds a raw key directly, so it no longer reaches __index or __newindex
            // until syncLuaProperty clears it.
            writeProperties(selfTable);
            setupElementMeta(selfTable);
            // The registry entry lets __index, __newindex and handleParentSet find this element
            // again from the table that Lua passes to them.
            MLuaTableRegistry.register(selfTable, this);

            var self = this;
            // The methods are stored raw, so Lua finds Destroy, GetChildren and FindFirstChild
            // without calling __index, and assigning one of these names replaces the function
            // without reaching __newindex.
            selfTable.rawset("Destroy", new ZeroArgFunction() {
                @Override public LuaValue call() { self.destroy(); return NIL; }
            });
            selfTable.rawset("GetChildren", new ZeroArgFunction() {
                @Override public LuaValue call() {
                    // Builds a fresh 1-based array on each call; for example, three children give
                    // {[1]=a, [2]=b, [3]=c}. A child that has no table yet gets one through
                    // getSelfTable.
                    LuaTable list = new LuaTable(); int i = 1;
                    for (GuiBase c : self.children) list.set(i++, c.getSelfTable());
                    return list;
                }
            });
            selfTable.rawset("FindFirstChild", new VarArgFunction() {
                @Override public Varargs invoke(Varargs args) {
                    // The name is argument 1 in the dot form and argument 2 in the colon form; it
                    // must be a string or a number, otherwise a Lua error is raised. The first
                    // child with a matching name wins, and no match gives nil.
                    String name = args.checkjstring(args.arg1().istable() ? 2 : 1);
                    // elementName defaults to the empty string, so looking up "" matches the first
                    // child whose class does not override it.
                    for (GuiBase c : self.children)
                        if (name.equals(c.elementName())) return c.getSelfTable();
                    return NIL;
                }
            });
        }
        // Parent is not kept in the table: __index reads it from the parent link, so that assigning
        // it always reaches __newindex.
        return selfTable;
    }

    /** Element name for FindFirstChild. Override in subclasses. */
    protected String elementName() { return ""; }

    /**
     * Gives the same table as toLua; GetChildren, FindFirstChild and the Parent read call this, so
     * child and parent tables are made on demand.
     */
    public LuaTable getSelfTable() {
        if (selfTable == null) toLua();
        return selfTable;
    }

    protected void syncLuaProperty(String key, LuaValue value) {
        // Values are read back through __index. A raw copy would keep later writes of the key from
        // reaching __newindex, so any raw value is cleared (rawset does not loop into the setters).
        if (selfTable != null) selfTable.rawset(key, LuaValue.NIL);
    }

    /**
     * Hook that subclasses override to put initial keys into a new table; it runs once, on the
     * first toLua, before the metatable exists.
     */
    protected void writeProperties(LuaTable t) { }

    // ========================================================================
    // Metatable — property synchronization (per-element __index/__newindex)
    // ========================================================================

    private static void setupElementMeta(LuaTable t) {
        // Each element gets its own metatable, but the handlers hold no element reference; on
        // every access they look the element up from the table through the registry.
        LuaTable meta = new LuaTable();
        meta.set("__index", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue tbl, LuaValue key) {
                // checktable raises a Lua error if __index gets a non-table; a table missing from
                // the registry reads every key as nil.
                GuiBase elem = MLuaTableRegistry.getElement(tbl.checktable());
                if (elem == null) return NIL;
                String k = key.tojstring();
                // Parent is answered from the Java link before any type-specific lookup, so it
                // reads the same way for every element kind.
                if (k.equals("Parent")) return elem.parent != null ? elem.parent.getSelfTable() : NIL;
                // For GuiObject and ScreenGui, a key with no case reads as nil; other element
                // kinds fall back to the raw table value.
                if (elem instanceof GuiObject obj) return readGuiObjectProperty(obj, k);
                if (elem instanceof ScreenGui scr) return readScreenGuiProperty(scr, k);
                return tbl.rawget(key);
            }
        });
        meta.set("__newindex", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue tbl, LuaValue key, LuaValue val) {
                String k = key.tojstring();
                // "Parent" is checked before the registry lookup, so assigning it always goes
                // through the hierarchy. The value is never stored; __index reads the parent link.
                if (k.equals("Parent")) {
                    handleParentSet(tbl.checktable(), val);
                    return NIL;
                }
                GuiBase elem = MLuaTableRegistry.getElement(tbl.checktable());
                // For a GuiObject or ScreenGui the value goes only to the setters, and a key that
                // no case names is dropped, so custom fields are not stored on these tables. Other
                // element kinds, and tables missing from the registry, keep the value raw.
                if (elem instanceof GuiObject obj) {
                    syncGuiObjectProperty(obj, k, val);
                    return NIL;
                }
                if (elem instanceof ScreenGui scr) {
                    syncScreenGuiProperty(scr, k, val);
                    return NIL;
                }
                tbl.checktable().rawset(key, val);
                return NIL;
            }
        });
        t.setmetatable(meta);
    }

    // ========================================================================
    // Shared Lua helper methods
    // ========================================================================

    static UDim2 parseUDim2(LuaValue v) {
        // A non-table input gives a zero UDim2 rather than an error.
        if (!v.istable()) return new UDim2(new UDim(0, 0), new UDim(0, 0));
        LuaTable t = v.checktable();
        // If any of the four array slots is present, the flat form {xScale, xOffset, yScale,
        // yOffset} is used. For example, {0.5, 10, 0, 20} gives X = 0.5 scale + 10 offset and Y =
        // 0 scale + 20 offset; missing slots become 0.
        if (!t.get(1).isnil() || !t.get(2).isnil() || !t.get(3).isnil() || !t.get(4).isnil()) {
            return new UDim2(new UDim(t.get(1).optdouble(0), t.get(2).optint(0)),
                             new UDim(t.get(3).optdouble(0), t.get(4).optint(0)));
        }
        // Otherwise the table is read as {X = udim, Y = udim}, and the capitalised key takes
        // precedence over the lower-case one.
        LuaValue x = firstNonNil(t.get("X"), t.get("x"));
        LuaValue y = firstNonNil(t.get("Y"), t.get("y"));
        return new UDim2(parseUDim(x), parseUDim(y));
    }

    private static UDim parseUDim(LuaValue v) {
        if (!v.istable()) return new UDim(0, 0);
        LuaTable t = v.checktable();
        // Each part accepts a named key in either case or an array slot, tried in that order. For
        // example, {Scale = 1, 2, 40} gives scale 1 from Scale and offset 40 from slot 2.
        LuaValue scale = firstNonNil(t.get("Scale"), t.get("scale"), t.get(1));
        LuaValue offset = firstNonNil(t.get("Offset"), t.get("offset"), t.get(2));
        return new UDim(scale.optdouble(0), offset.optint(0));
    }

    /**
     * Returns the first argument that is not nil, so earlier arguments win; false counts as
     * present.
     */
    private static LuaValue firstNonNil(LuaValue... values) {
        for (LuaValue value : values) {
            if (!value.isnil()) {
                return value;
            }
        }
        return LuaValue.NIL;
    }

    /**
     * Uses the same lookup order as the UDim parts: X, then x, then slot 1. An absent coordinate
     * becomes 0.
     */
    private static Vector2 parseVector2(LuaValue v) {
        if (!v.istable()) return new Vector2(0, 0);
        LuaTable t = v.checktable();
        LuaValue x = firstNonNil(t.get("X"), t.get("x"), t.get(1));
        LuaValue y = firstNonNil(t.get("Y"), t.get("y"), t.get(2));
        return new Vector2(x.optdouble(0), y.optdouble(0));
    }

    /**
     * Builds only the named-key shape, which parseUDim2 also accepts, so a value read from Lua can
     * be assigned back unchanged.
     */
    private static LuaTable toLuaUDim2(UDim2 v) {
        LuaTable t = new LuaTable();
        t.set("X", toLuaUDim(v.x()));
        t.set("Y", toLuaUDim(v.y()));
        return t;
    }

    private static LuaTable toLuaUDim(UDim v) {
        LuaTable t = new LuaTable();
        t.set("Scale", v.scale());
        t.set("Offset", v.offset());
        return t;
    }

    private static LuaTable toLuaVector2(Vector2 v) {
        LuaTable t = new LuaTable();
        t.set("X", v.x());
        t.set("Y", v.y());
        return t;
    }

    /**
     * Accepts named keys in either case, or array slots 1 to 4 in x, y, width, height order. For
     * example, {10, 20, Width = 100} gives Rect(10, 20, 100, 0). Each value is narrowed to float.
     */
    static Rect parseRect(LuaValue v) {
        if (!v.istable()) return new Rect(0f, 0f, 0f, 0f);
        LuaTable t = v.checktable();
        LuaValue x = firstNonNil(t.get("X"), t.get("x"), t.get(1));
        LuaValue y = firstNonNil(t.get("Y"), t.get("y"), t.get(2));
        LuaValue w = firstNonNil(t.get("Width"), t.get("width"), t.get(3));
        LuaValue h = firstNonNil(t.get("Height"), t.get("height"), t.get(4));
        return new Rect((float) x.optdouble(0), (float) y.optdouble(0),
                        (float) w.optdouble(0), (float) h.optdouble(0));
    }

    // ========================================================================
    // GuiObject property read/write (shared by all GuiObject subclasses)
    // ========================================================================

    private static LuaValue readGuiObjectProperty(GuiObject obj, String key) {
        // The instanceof checks are tried in order, and the first matching type picks the switch;
        // keys not listed there fall through to the common GuiObject properties.
        if (obj instanceof TextLabel tl) {
            return switch (key) {
                case "Text" -> LuaValue.valueOf(tl.getText());
                case "TextColor3" -> LuaValue.valueOf(tl.getTextColor3());
                case "TextSize" -> LuaValue.valueOf(tl.getTextSize());
                case "TextXAlignment" -> LuaValue.valueOf(tl.getTextXAlignment());
                case "TextYAlignment" -> LuaValue.valueOf(tl.getTextYAlignment());
                // TextFits has a read case but no write case, so assigning it from Lua is dropped.
                case "TextFits" -> LuaValue.valueOf(tl.getTextFits());
                case "TextScaled" -> LuaValue.valueOf(tl.getTextScaled());
                case "TextWrapped" -> LuaValue.valueOf(tl.getTextWrapped());
                default -> readCommonGuiObjectProperty(obj, key);
            };
        }
        if (obj instanceof TextButton tb) {
            return switch (key) {
                case "Text" -> LuaValue.valueOf(tb.getText());
                case "TextColor3" -> LuaValue.valueOf(tb.getTextColor3());
                case "TextSize" -> LuaValue.valueOf(tb.getTextSize());
                case "TextXAlignment" -> LuaValue.valueOf(tb.getTextXAlignment());
                case "TextYAlignment" -> LuaValue.valueOf(tb.getTextYAlignment());
                case "TextFits" -> LuaValue.valueOf(tb.getTextFits());
                case "TextScaled" -> LuaValue.valueOf(tb.getTextScaled());
                case "TextWrapped" -> LuaValue.valueOf(tb.getTextWrapped());
                default -> readCommonGuiObjectProperty(obj, key);
            };
        }
        if (obj instanceof ImageLabel il) {
            return switch (key) {
                case "Image" -> LuaValue.valueOf(il.getImage());
                case "ImageColor3" -> LuaValue.valueOf(il.getImageColor3());
                case "ImageTransparency" -> LuaValue.valueOf(il.getImageTransparency());
                default -> readCommonGuiObjectProperty(obj, key);
            };
        }
        if (obj instanceof ImageButton ib) {
            return switch (key) {
                case "Image" -> LuaValue.valueOf(ib.getImage());
                case "ImageColor3" -> LuaValue.valueOf(ib.getImageColor3());
                case "ImageTransparency" -> LuaValue.valueOf(ib.getImageTransparency());
                default -> readCommonGuiObjectProperty(obj, key);
            };
        }
        if (obj instanceof ScrollingFrame sf) {
            return switch (key) {
                // Vector and UDim2 properties come back as freshly built tables, so changing a
                // returned table does not change the element; the whole value has to be assigned
                // again.
                case "CanvasPosition" -> toLuaVector2(sf.getCanvasPosition());
                case "CanvasSize" -> toLuaUDim2(sf.getCanvasSize());
                case "AbsoluteCanvasSize" -> toLuaVector2(sf.getAbsoluteCanvasSize());
                case "AbsoluteWindowSize" -> toLuaVector2(sf.getAbsoluteWindowSize());
                case "AutomaticCanvasSize" -> LuaValue.valueOf(sf.getAutomaticCanvasSize());
                case "ScrollBarThickness" -> LuaValue.valueOf(sf.getScrollBarThickness());
                case "ScrollBarImageColor3" -> LuaValue.valueOf(sf.getScrollBarImageColor3());
                case "ScrollBarImageTransparency" -> LuaValue.valueOf(sf.getScrollBarImageTransparency());
                case "ScrollingDirection" -> LuaValue.valueOf(sf.getScrollingDirection());
                case "ScrollingEnabled" -> LuaValue.valueOf(sf.getScrollingEnabled());
                default -> readCommonGuiObjectProperty(obj, key);
            };
        }
        return readCommonGuiObjectProperty(obj, key);
    }

    // A key that no subclass switch lists is read as a common GuiObject property, as on the write side.
    private static LuaValue readCommonGuiObjectProperty(GuiObject obj, String key) {
        // Only these ten keys are readable in common. Keys such as ZIndex, LayoutOrder or Active,
        // which the write side accepts, read as nil.
        return switch (key) {
            case "Visible" -> LuaValue.valueOf(obj.getVisible());
            case "BackgroundColor3" -> LuaValue.valueOf(obj.getBackgroundColor3());
            case "BackgroundTransparency" -> LuaValue.valueOf(obj.getBackgroundTransparency());
            case "BorderColor3" -> LuaValue.valueOf(obj.getBorderColor3());
            case "BorderSizePixel" -> LuaValue.valueOf(obj.getBorderSizePixel());
            case "Rotation" -> LuaValue.valueOf(obj.getRotation());
            case "Position" -> toLuaUDim2(obj.getPosition());
            case "Size" -> toLuaUDim2(obj.getSize());
            case "AnchorPoint" -> toLuaVector2(obj.getAnchorPoint());
            // Name is read through elementName, the same value that FindFirstChild compares
            // against.
            case "Name" -> LuaValue.valueOf(obj.elementName());
            default -> LuaValue.NIL;
        };
    }

    static void syncGuiObjectProperty(GuiObject obj, String key, LuaValue val) {
        // Each subclass switch returns after a match; a key with no match there drops out of the
        // switch and reaches the common properties below.
        if (obj instanceof TextLabel tl) {
            switch (key) {
                // tojstring converts any value, so the number 5 becomes the text "5" and nil
                // becomes "nil".
                case "Text" -> { tl.setText(val.tojstring()); return; }
                // checklong raises a Lua error for a non-number; the cast keeps the low 32 bits,
                // so 4294967295 is stored as -1.
                case "TextColor3" -> { tl.setTextColor3((int) val.checklong()); return; }
                case "TextSize" -> { tl.setTextSize(val.checkint()); return; }
                case "TextXAlignment" -> { tl.setTextXAlignment(val.tojstring()); return; }
                case "TextYAlignment" -> { tl.setTextYAlignment(val.tojstring()); return; }
                // toboolean follows Lua truthiness: only nil and false give false, so 0 and ""
                // turn the flag on.
                case "TextScaled" -> { tl.setTextScaled(val.toboolean()); return; }
                case "TextWrapped" -> { tl.setTextWrapped(val.toboolean()); return; }
            }
        }
        if (obj instanceof TextButton tb) {
            switch (key) {
                case "Text" -> { tb.setText(val.tojstring()); return; }
                case "TextColor3" -> { tb.setTextColor3((int) val.checklong()); return; }
                case "TextSize" -> { tb.setTextSize(val.checkint()); return; }
                case "TextXAlignment" -> { tb.setTextXAlignment(val.tojstring()); return; }
                case "TextYAlignment" -> { tb.setTextYAlignment(val.tojstring()); return; }
                case "TextScaled" -> { tb.setTextScaled(val.toboolean()); return; }
                case "TextWrapped" -> { tb.setTextWrapped(val.toboolean()); return; }
            }
        }
        if (obj instanceof ImageLabel il) {
            switch (key) {
                case "Image" -> { il.setImage(val.tojstring()); return; }
                case "ImageColor3" -> { il.setImageColor3((int) val.checklong()); return; }
                case "ImageTransparency" -> { il.setImageTransparency((float) val.checkdouble()); return; }
            }
        }
        if (obj instanceof ImageButton ib) {
            switch (key) {
                case "Image" -> { ib.setImage(val.tojstring()); return; }
                case "ImageColor3" -> { ib.setImageColor3((int) val.checklong()); return; }
                case "ImageTransparency" -> { ib.setImageTransparency((float) val.checkdouble()); return; }
            }
        }
        if (obj instanceof ScrollingFrame sf) {
            switch (key) {
                // A non-table value is ignored without error, and the canvas stays unchanged.
                case "CanvasPosition" -> { if (val.istable()) sf.setCanvasPosition(parseVector2(val)); return; }
                case "CanvasSize" -> { if (val.istable()) sf.setCanvasSize(parseUDim2(val)); return; }
                case "AutomaticCanvasSize" -> { sf.setAutomaticCanvasSize(val.tojstring()); return; }
                case "ScrollBarThickness" -> { sf.setScrollBarThickness(val.checkint()); return; }
                case "ScrollBarImageColor3" -> { sf.setScrollBarImageColor3((int) val.checklong()); return; }
                case "ScrollBarImageTransparency" -> { sf.setScrollBarImageTransparency((float) val.checkdouble()); return; }
                case "ScrollingDirection" -> { sf.setScrollingDirection(val.tojstring()); return; }
                case "ScrollingEnabled" -> { sf.setScrollingEnabled(val.toboolean()); return; }
            }
        }
        // Common GuiObject properties
        switch (key) {
            // A key that matches no case here is ignored without error.
            case "Name" -> obj.setName(val.tojstring());
            case "Visible" -> obj.setVisible(val.toboolean());
            case "BackgroundColor3" -> obj.setBackgroundColor3((int) val.checklong());
            case "BackgroundTransparency" -> obj.setBackgroundTransparency((float) val.checkdouble());
            case "BorderColor3" -> obj.setBorderColor3((int) val.checklong());
            case "BorderSizePixel" -> obj.setBorderSizePixel(val.checkint());
            case "Active" -> obj.setActive(val.toboolean());
            case "AutomaticSize" -> obj.setAutomaticSize(val.tojstring());
            case "BorderMode" -> obj.setBorderMode(val.tojstring());
            case "ClipsDescendants" -> obj.setClipsDescendants(val.toboolean());
            case "Draggable" -> obj.setDraggable(val.toboolean());
            case "Interactable" -> obj.setInteractable(val.toboolean());
            case "LayoutOrder" -> obj.setLayoutOrder(val.checkint());
            case "Rotation" -> obj.setRotation((float) val.checkdouble());
            case "Selectable" -> obj.setSelectable(val.toboolean());
            case "SelectionOrder" -> obj.setSelectionOrder(val.checkint());
            case "SizeConstraint" -> obj.setSizeConstraint(val.tojstring());
            case "ZIndex" -> obj.setZIndex(val.checkint());
            case "GuiState" -> obj.setGuiState(val.tojstring());
            // Geometry properties accept only tables; any other value leaves the element as it
            // was.
            case "Position" -> { if (val.istable()) obj.setPosition(parseUDim2(val)); }
            case "Size" -> { if (val.istable()) obj.setSize(parseUDim2(val)); }
            case "AnchorPoint" -> { if (val.istable()) obj.setAnchorPoint(parseVector2(val)); }
        }
    }

    // ========================================================================
    // ScreenGui property read/write
    // ========================================================================

    private static LuaValue readScreenGuiProperty(ScreenGui scr, String key) {
        // Enabled, ResetOnSpawn and ZIndexBehavior are read straight from fields and the rest
        // through getters; CoreGuiType is turned into a Lua enum value.
        return switch (key) {
            case "Name" -> LuaValue.valueOf(scr.getName());
            case "DisplayOrder" -> LuaValue.valueOf(scr.getDisplayOrder());
            case "CoreGuiType" -> MLuaEnumValue.forJava(scr.getCoreGuiType());
            case "Enabled" -> LuaValue.valueOf(scr.enabled);
            case "ResetOnSpawn" -> LuaValue.valueOf(scr.resetOnSpawn);
            case "ZIndexBehavior" -> LuaValue.valueOf(scr.zIndexBehavior);
            case "ClipToDeviceSafeArea" -> LuaValue.valueOf(scr.getClipToDeviceSafeArea());
            case "IgnoreGuiInset" -> LuaValue.valueOf(scr.getIgnoreGuiInset());
            default -> LuaValue.NIL;
        };
    }

    private static void syncScreenGuiProperty(ScreenGui scr, String key, LuaValue val) {
        // ClipToDeviceSafeArea and IgnoreGuiInset have read cases but no write cases, so assigning
        // them is dropped like any other unknown key.
        switch (key) {
            // After the setter runs, syncLuaProperty clears any raw copy of the key, so the next
            // read goes through __index.
            case "Name" -> { scr.setName(val.tojstring()); scr.syncLuaProperty("Name", val); }
            case "DisplayOrder" -> { scr.setDisplayOrder(val.checkint()); scr.syncLuaProperty("DisplayOrder", val); }
            case "CoreGuiType" -> {
                // When toJava returns null, the current CoreGuiType stays in place rather than
                // being cleared.
                var t = MLuaEnumValue.toJava(val, CoreGuiType.class);
                if (t != null) scr.setCoreGuiType(t);
            }
            case "Enabled" -> { scr.setEnabled(val.toboolean()); scr.syncLuaProperty("Enabled", val); }
            case "ResetOnSpawn" -> { scr.setResetOnSpawn(val.toboolean()); scr.syncLuaProperty("ResetOnSpawn", val); }
            case "ZIndexBehavior" -> { scr.setZIndexBehavior(val.tojstring()); scr.syncLuaProperty("ZIndexBehavior", val); }
        }
    }

    // ========================================================================
    // Destroy and Parent set handling
    // ========================================================================

    public void destroy() {
        // An element with a parent leaves through removeChild; a root element may be a ScreenGui
        // held by the Gui service, and it is removed from the service instead.
        if (parent != null) {
            parent.removeChild(this);
        } else {
            removeFromServiceIfScreenGui(this);
        }
        // The loop runs over a copy because each child's destroy calls removeChild on this
        // element, which shrinks the live list during the loop.
        for (GuiBase child : new ArrayList<>(children)) {
            child.destroy();
        }
        children.clear();
    }

    private static void handleParentSet(LuaTable childTable, LuaValue newParent) {
        // A table missing from the registry makes the assignment do nothing.
        GuiBase child = MLuaTableRegistry.getElement(childTable);
        if (child == null) return;

        // Remove from old parent
        if (child.parent != null) {
            // The element is always detached first, so assigning nil, a non-table or an unknown
            // table leaves it with no parent.
            child.parent.removeChild(child);
        } else {
            removeFromServiceIfScreenGui(child);
        }

        // Only a registered table adopts the element through addChild; an unregistered table can
        // take only a ScreenGui, and only when its __type reads "Gui".
        if (newParent.istable()) {
            LuaTable parentTable = newParent.checktable();
            GuiBase newParentElem = MLuaTableRegistry.getElement(parentTable);
            if (newParentElem != null) {
                // Parent is already a GuiBase element → addChild (sets parent)
                newParentElem.addChild(child);
            } else {
                // Parent is not a GuiBase element; a ScreenGui may go into the Gui service
                if (child instanceof ScreenGui scr) {
                    // get goes through the parent table's own metatable, and a missing __type
                    // reads as the empty string, which does not match "Gui".
                    addScreenGuiToService(scr, parentTable.get("__type").optjstring(""));
                }
            }
        }
    }

    private static void addScreenGuiToService(ScreenGui scr, String mluaType) {
        // The comparison is exact and case-sensitive; when no service instance exists, nothing is
        // added.
        if (mluaType.equals("Gui")) {
            MLuaGuiService g = MLuaGuiService.getInstance();
            if (g != null) g.addScreenGui(scr);
        }
    }

    private boolean isInService() {
        if (!(this instanceof ScreenGui sg)) return false;
        return MLuaGuiService.getInstance() != null
                && MLuaGuiService.getInstance().getScreenGuis().contains(sg);
    }

    /**
     * Only a ScreenGui is affected, and only when a service instance exists; every other element
     * passes through unchanged.
     */
    private static void removeFromServiceIfScreenGui(GuiBase elem) {
        if (elem instanceof ScreenGui scr) {
            MLuaGuiService g = MLuaGuiService.getInstance();
            if (g != null) g.removeScreenGui(scr);
        }
    }

    // ========================================================================
    // Internal helper
    // ========================================================================

    private static void updateParentRef(GuiBase child) {
        if (child.selfTable != null) {
            child.selfTable.rawset("Parent",
                    child.parent != null ? child.parent.getSelfTable() : LuaValue.NIL);
        }
        for (GuiBase grandchild : child.children) {
            updateParentRef(grandchild);
        }
    }
}
