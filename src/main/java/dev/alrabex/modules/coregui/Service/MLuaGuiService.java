/*
 * Keeps a process-wide registry of ScreenGui trees and a set of disabled core GUI types, and
 * exposes both to Lua through the table built by toLua. The first constructed instance is stored
 * in INSTANCE, and every Lua function works on that instance. Lua callers create screens by name
 * or from a nested descriptor table, which processChildren, createFromTable and applyProperties
 * turn recursively into GuiObject children. Each screen handed to Lua first receives the scheduler
 * currently held by MLuaUIBindings, which the constructor binds from the service context.
 */
package dev.alrabex.modules.coregui.Service;

import dev.alrabex.common.enums.CoreGuiType;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.minecraft.binding.MLuaUIBindings;
import dev.alrabex.minecraft.ui.UDim;
import dev.alrabex.minecraft.ui.UDim2;
import dev.alrabex.minecraft.ui.data.Vector2;
import dev.alrabex.minecraft.ui.element.Frame;
import dev.alrabex.minecraft.ui.element.GuiBase;
import dev.alrabex.minecraft.ui.element.GuiObject;
import dev.alrabex.minecraft.ui.element.ImageButton;
import dev.alrabex.minecraft.ui.element.ImageLabel;
import dev.alrabex.minecraft.ui.element.ScreenGui;
import dev.alrabex.minecraft.ui.element.ScrollingFrame;
import dev.alrabex.minecraft.ui.element.TextButton;
import dev.alrabex.minecraft.ui.element.TextLabel;
import dev.alrabex.modules.enums.MLuaEnumValue;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaGuiService implements MLuaService, LuaBackedService {
    
    /**
     * Set only by the first constructor call and never reset, so later instances leave it pointing
     * at the first one.
     */
    private static MLuaGuiService INSTANCE;
    /**
     * Copy-on-write, so the Lua listing loops iterate a snapshot and are unaffected by screens
     * added or removed while they run.
     */
    private final List<ScreenGui>  screens       = new CopyOnWriteArrayList<>();
    /**
     * Holds only concrete types: All is never stored, because disabling All adds every other type
     * instead.
     */
    private final Set<CoreGuiType> disabledTypes = EnumSet.noneOf(CoreGuiType.class);

    public MLuaGuiService(Context context) {
        if (INSTANCE == null) {
            INSTANCE = this;
        }
        // Runs on every construction, including one that does not become INSTANCE, passing that
        // context's scheduler to the UI bindings.
        MLuaUIBindings.bindScheduler(context.mlua().scheduler());
    }
    
    public static MLuaGuiService getInstance() {
        return INSTANCE;
    }

    /** Gets existing instance or creates a new one if INSTANCE is null. */
    public static MLuaGuiService getOrCreate(MLuaService.Context ctx) {
        // The constructor assigns INSTANCE itself, so the new object need not be kept here; a
        // context passed when an instance already exists is ignored.
        if (INSTANCE == null) {
            new MLuaGuiService(ctx);
        }
        return INSTANCE;
    }

    public void addScreenGui(ScreenGui sg) {
        screens.add(sg);
    }

    public void removeScreenGui(ScreenGui sg) {
        screens.remove(sg);
    }
    
    /**
     * Returns the live list, not a copy, so changes made through it alter the registry directly.
     */
    public List<ScreenGui> getScreenGuis() {
        return screens;
    }

    public boolean isCoreGuiEnabled(CoreGuiType type) {
        // All always reads enabled here, whereas the Lua GetCoreGuiEnabled derives All from the
        // concrete types.
        if (type == CoreGuiType.All) return true;
        return !disabledTypes.contains(type);
    }

    public void setCoreGuiEnabled(CoreGuiType type, boolean enabled) {
        // Example: disabling All and then enabling one type leaves every other concrete type
        // disabled, since All is expanded rather than stored; enabling All clears the whole set.
        if (type == CoreGuiType.All) {
            if (enabled) disabledTypes.clear();
            else { for (CoreGuiType t : CoreGuiType.values()) if (t != CoreGuiType.All) disabledTypes.add(t); }
        } else {
            if (enabled) disabledTypes.remove(type);
            else         disabledTypes.add(type);
        }
    }

    /**
     * Drops every registered screen but keeps the disabled core GUI types; Destroy does exactly
     * the same.
     */
    public void clear() {
        screens.clear();
    }

    public void Destroy() {
        screens.clear();
    }

    @Override public String name() { return "Gui"; }

    @Override
    public LuaTable toLua() {
        // Each Lua function reads INSTANCE rather than this, so a table built from a second
        // instance still acts on the first one.
        LuaTable table = new LuaTable();
        table.set("__type", "Gui");
        // Enabled is a fixed true value and does not reflect disabledTypes.
        table.set("Enabled", LuaValue.TRUE);

        // GetScreens
        table.set("GetScreens", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                LuaTable list = new LuaTable();
                int i = 1;
                // Each listed screen is rebound to the current scheduler first; the result is a
                // 1-based Lua array in registry order.
                for (ScreenGui sg : INSTANCE.screens) {
                    sg.setScheduler(MLuaUIBindings.scheduler());
                    list.set(i++, sg.toLua());
                }
                return list;
            }
        });

        // CreateScreen
        table.set("CreateScreen", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // Under colon-call syntax, argument 1 is the Gui table itself, so the name is
                // argument 2; a missing or non-string name raises a Lua error.
                String name = args.checkjstring(2);
                ScreenGui sg = new ScreenGui(name);
                sg.setScheduler(MLuaUIBindings.scheduler());
                // Names are not checked for uniqueness, so two screens may share a name.
                INSTANCE.addScreenGui(sg);
                return sg.toLua();
            }
        });

        // RemoveScreen
        table.set("RemoveScreen", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String targetName = args.checkjstring(2);
                // Removes every screen with that name, not just the first; an unknown name removes
                // nothing.
                INSTANCE.screens.removeIf(sg -> targetName.equals(sg.getName()));
                return LuaValue.NONE;
            }
        });

        // SetCoreGuiEnabled
        table.set("SetCoreGuiEnabled", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                LuaValue typeVal = args.arg(2);
                // A missing or nil third argument means enable.
                boolean enabled = args.arg(3).optboolean(true);
                CoreGuiType type = MLuaEnumValue.toJava(typeVal, CoreGuiType.class);
                // When MLuaEnumValue.toJava yields null for the argument, the call does nothing.
                if (type != null) {
                    INSTANCE.setCoreGuiEnabled(type, enabled);
                }
                return LuaValue.NONE;
            }
        });

        // GetCoreGuiEnabled
        table.set("GetCoreGuiEnabled", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                LuaValue typeVal = args.arg(2);
                CoreGuiType type = MLuaEnumValue.toJava(typeVal, CoreGuiType.class);
                // Unrecognised types report enabled, matching the default for types never
                // disabled. All reads disabled once every concrete type is disabled.
                if (type == CoreGuiType.All) {
                    // Example: with one concrete type still enabled, containsAll is false and All
                    // reads true; it reads false only once every non-All type is disabled.
                    return LuaValue.valueOf(!INSTANCE.disabledTypes.containsAll(EnumSet.complementOf(EnumSet.of(CoreGuiType.All))));
                }
                return type != null ? LuaValue.valueOf(INSTANCE.isCoreGuiEnabled(type)) : LuaValue.TRUE;
            }
        });

        // AddScreenGui
        table.set("AddScreenGui", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // Expects a descriptor table as argument 2; Name defaults to "Screen" and Enabled
                // to true when absent or nil.
                LuaTable t = args.checktable(2);
                String name = t.get("Name").optjstring("Screen");
                ScreenGui sg = new ScreenGui(name);
                sg.setScheduler(MLuaUIBindings.scheduler());
                sg.setEnabled(t.get("Enabled").optboolean(true));
                // The child tree is built before registration, so the screen enters the registry
                // with its children already attached.
                processChildren(t, sg);
                INSTANCE.addScreenGui(sg);
                return sg.toLua();
            }
        });

        table.set("RemoveScreenGui", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String name = args.checkjstring(2);
                // Same behaviour as RemoveScreen: every screen with a matching name is removed.
                INSTANCE.screens.removeIf(sg -> name.equals(sg.getName()));
                return LuaValue.NONE;
            }
        });

        table.set("GetScreenGuis", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                LuaTable list = new LuaTable();
                int i = 1;
                // Identical to GetScreens, including rebinding each screen to the current
                // scheduler before conversion.
                for (ScreenGui sg : INSTANCE.screens) {
                    sg.setScheduler(MLuaUIBindings.scheduler());
                    list.set(i++, sg.toLua());
                }
                return list;
            }
        });

        // SetCore is accepted but does nothing
        table.set("SetCore", new org.luaj.vm2.lib.VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                return LuaValue.NONE;
            }
        });
        
        return table;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static void processChildren(LuaTable parentTable, GuiBase parent) {
        // Children may be an array or a keyed table. Every table value is tried, other values are
        // skipped, and the add order follows keys() iteration. A missing or non-table Children
        // does nothing.
        LuaValue children = parentTable.get("Children");
        if (children.istable()) {
            LuaTable childList = children.checktable();
            for (LuaValue key : childList.keys()) {
                LuaValue val = childList.get(key);
                if (val.istable()) {
                    // createFromTable returns null for an unrecognised __type, which drops that
                    // entry together with its whole subtree.
                    GuiObject child = createFromTable(val.checktable());
                    if (child != null) parent.addChild(child);
                }
            }
        }
    }

    private static GuiObject createFromTable(LuaTable t) {
        // A missing __type becomes the empty string, matches no case and yields null.
        String type = t.get("__type").optjstring("");
        GuiObject obj = switch (type) {
            case "Frame"           -> new Frame();
            case "ScrollingFrame"  -> new ScrollingFrame();
            case "TextLabel"       -> new TextLabel();
            case "TextButton"      -> new TextButton();
            case "ImageLabel"      -> new ImageLabel();
            case "ImageButton"     -> new ImageButton();
            default                -> null;
        };
        if (obj == null) return null;
        // Properties are set before children are attached, and the recursion goes as deep as the
        // descriptor nests.
        applyProperties(obj, t);
        processChildren(t, obj);
        return obj;
    }

    private static void applyProperties(GuiObject obj, LuaTable t) {
        // Each property is applied only when its Lua value has the expected type; a value of the
        // wrong type is skipped silently and the element keeps its default.
        LuaValue v;
        // GuiObject
        if ((v = t.get("Name")).isstring()) obj.setName(v.checkjstring());
        if ((v = t.get("Visible")).isboolean()) obj.setVisible(v.checkboolean());
        if ((v = t.get("BackgroundColor3")).isint() || (v = t.get("BackgroundColor3")).islong()) obj.setBackgroundColor3((int)v.checkint());
        if ((v = t.get("BackgroundTransparency")).isnumber()) obj.setBackgroundTransparency((float)v.checkdouble());
        if ((v = t.get("BorderColor3")).isint() || (v = t.get("BorderColor3")).islong()) obj.setBorderColor3((int)v.checkint());
        if ((v = t.get("BorderSizePixel")).isint()) obj.setBorderSizePixel(v.checkint());
        if ((v = t.get("Active")).isboolean()) obj.setActive(v.checkboolean());
        if ((v = t.get("ClipsDescendants")).isboolean()) obj.setClipsDescendants(v.checkboolean());
        if ((v = t.get("Draggable")).isboolean()) obj.setDraggable(v.checkboolean());
        if ((v = t.get("Interactable")).isboolean()) obj.setInteractable(v.checkboolean());
        if ((v = t.get("LayoutOrder")).isint()) obj.setLayoutOrder(v.checkint());
        if ((v = t.get("Rotation")).isnumber()) obj.setRotation((float)v.checkdouble());
        if ((v = t.get("Selectable")).isboolean()) obj.setSelectable(v.checkboolean());
        if ((v = t.get("SelectionOrder")).isint()) obj.setSelectionOrder(v.checkint());
        if ((v = t.get("ZIndex")).isint()) obj.setZIndex(v.checkint());
        if ((v = t.get("AutomaticSize")).isstring()) obj.setAutomaticSize(v.checkjstring());
        if ((v = t.get("BorderMode")).isstring()) obj.setBorderMode(v.checkjstring());
        if ((v = t.get("SizeConstraint")).isstring()) obj.setSizeConstraint(v.checkjstring());
        if ((v = t.get("InputBegan")).isstring()) obj.setInputBegan(v.checkjstring());
        if ((v = t.get("InputEnded")).isstring()) obj.setInputEnded(v.checkjstring());
        // Lua functions are connected to the element's signals rather than stored, so every
        // descriptor processed adds a handler.
        if ((v = t.get("MouseEnter")).isfunction()) obj.getMouseEnter().connect(v);
        if ((v = t.get("MouseLeave")).isfunction()) obj.getMouseLeave().connect(v);
        if ((v = t.get("MouseMoved")).isfunction()) obj.getMouseMoved().connect(v);
        if ((v = t.get("MouseWheelForward")).isstring()) obj.setMouseWheelForward(v.checkjstring());
        if ((v = t.get("MouseWheelBackward")).isstring()) obj.setMouseWheelBackward(v.checkjstring());
        // Position and Size are always set: a missing or non-table value becomes a zero UDim2,
        // whereas AnchorPoint is left alone when absent.
        obj.setPosition(parseUDim2(t.get("Position")));
        obj.setSize(parseUDim2(t.get("Size")));
        if ((v = t.get("AnchorPoint")).istable()) obj.setAnchorPoint(parseVector2(v));
        // TextLabel, TextButton, ImageLabel, ImageButton
        if (obj instanceof TextLabel tl) {
            if ((v = t.get("Text")).isstring()) tl.setText(v.checkjstring());
            // checklong followed by an int cast keeps the low 32 bits, so 4294967295 is stored as
            // -1 with the same bit pattern.
            if ((v = t.get("TextColor3")).isint() || v.islong()) tl.setTextColor3((int)v.checklong());
            if ((v = t.get("TextSize")).isint()) tl.setTextSize(v.checkint());
        }
        if (obj instanceof TextButton tb) {
            if ((v = t.get("Text")).isstring()) tb.setText(v.checkjstring());
            if ((v = t.get("TextColor3")).isint() || v.islong()) tb.setTextColor3((int)v.checklong());
            if ((v = t.get("TextSize")).isint()) tb.setTextSize(v.checkint());
        }
        if (obj instanceof ImageLabel il && (v = t.get("Image")).isstring()) il.setImage(v.checkjstring());
        if (obj instanceof ImageButton ib && (v = t.get("Image")).isstring()) ib.setImage(v.checkjstring());
        // ScrollingFrame
        if (obj instanceof ScrollingFrame) {
            ScrollingFrame scrollingFrame = (ScrollingFrame) obj;
            if ((v = t.get("CanvasPosition")).istable()) scrollingFrame.setCanvasPosition(parseVector2(v));
            // CanvasSize, unlike Size, is set only when given as a table, so an absent one keeps
            // the frame's default.
            if ((v = t.get("CanvasSize")).istable()) scrollingFrame.setCanvasSize(parseUDim2(v));
            if ((v = t.get("AutomaticCanvasSize")).isstring()) scrollingFrame.setAutomaticCanvasSize(v.checkjstring());
            if ((v = t.get("ScrollBarThickness")).isint()) scrollingFrame.setScrollBarThickness(v.checkint());
            if ((v = t.get("ScrollBarImageColor3")).isint() || v.islong()) scrollingFrame.setScrollBarImageColor3((int)v.checklong());
            if ((v = t.get("ScrollBarImageTransparency")).isnumber()) scrollingFrame.setScrollBarImageTransparency((float)v.checkdouble());
            if ((v = t.get("ScrollingDirection")).isstring()) scrollingFrame.setScrollingDirection(v.checkjstring());
            if ((v = t.get("ScrollingEnabled")).isboolean()) scrollingFrame.setScrollingEnabled(v.checkboolean());
        }
    }

    private static UDim2 parseUDim2(LuaValue v) {
        // Non-table input yields an all-zero UDim2 rather than an error, so {X={Scale=1}} alone
        // gives a Y of UDim(0, 0).
        if (!v.istable()) return new UDim2(new UDim(0,0), new UDim(0,0));
        LuaTable t = v.checktable();
        return new UDim2(parseUDim(t.get("X")), parseUDim(t.get("Y")));
    }

    private static UDim parseUDim(LuaValue v) {
        if (!v.istable()) return new UDim(0,0);
        LuaTable t = v.checktable();
        // Example: {Scale=0.5, Offset=10} gives UDim(0.5, 10); a nil Scale becomes 0.0 and a nil
        // Offset becomes 0.
        return new UDim(t.get("Scale").optdouble(0.0), t.get("Offset").optint(0));
    }

    private static Vector2 parseVector2(LuaValue v) {
        if (!v.istable()) return new Vector2(0,0);
        LuaTable t = v.checktable();
        // A missing X or Y defaults to 0.0; callers in this file check istable first, so the
        // non-table branch only serves as a fallback.
        return new Vector2(t.get("X").optdouble(0.0), t.get("Y").optdouble(0.0));
    }
}
