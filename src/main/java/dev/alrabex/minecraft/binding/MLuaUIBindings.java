/*
 * Builds Lua class tables for a tree of GUI classes and creates GUI elements by class name.
 * `uiObjectTable` registers each class as a table whose `new` calls `createInstance` with that
 * class's name. It makes each table inherit from its parent through an `__index` metatable and
 * records it in the static `CLASS_TABLES` map, which `getClassTable` and `classOf` read.
 * `createInstance` maps seven concrete names to element objects, hands each the scheduler last
 * given to `bindScheduler`, and returns its Lua form; any other name yields nil. Lookups find
 * nothing until `uiObjectTable` has run, and each later call replaces the stored tables with new
 * ones.
 */
package dev.alrabex.minecraft.binding;

import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;
import dev.alrabex.minecraft.ui.element.Frame;
import dev.alrabex.minecraft.ui.element.GuiBase;
import dev.alrabex.minecraft.ui.element.ImageButton;
import dev.alrabex.minecraft.ui.element.ImageLabel;
import dev.alrabex.minecraft.ui.element.ScreenGui;
import dev.alrabex.minecraft.ui.element.ScrollingFrame;
import dev.alrabex.minecraft.ui.element.TextButton;
import dev.alrabex.minecraft.ui.element.TextLabel;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Roblox-style UI class table and GuiObject-hierarchy construction for Lua.
 */
public final class MLuaUIBindings {

    /**
     * Static and shared by all callers; `registerClass` overwrites an entry when a name is
     * registered again.
     */
    private static final Map<String, LuaTable> CLASS_TABLES = new HashMap<>();
    /**
     * Volatile so a value bound on one thread is seen by another. It is read at each creation, so
     * elements created before any bind receive null.
     */
    private static volatile MLuaTaskSchedulerView scheduler;

    public static void bindScheduler(MLuaTaskSchedulerView view) {
        scheduler = view;
    }

    public static MLuaTaskSchedulerView scheduler() {
        return scheduler;
    }

    /** Builds the Lua table with all GuiObject-hierarchy classes. */
    public static LuaTable uiObjectTable() {
        LuaTable t = new LuaTable();

        // Parents are registered before their children because each parent's table is passed in as
        // an argument.
        LuaTable guiBase = registerClass("GuiBase");
        LuaTable guiBase2d = registerClass("GuiBase2d", guiBase);
        LuaTable layerCollector = registerClass("LayerCollector", guiBase2d);
        LuaTable guiObject = registerClass("GuiObject", guiBase2d);
        LuaTable guiButton = registerClass("GuiButton", guiObject);
        LuaTable screenGui = registerClass("ScreenGui", layerCollector);
        LuaTable frame = registerClass("Frame", guiObject);
        LuaTable scrollingFrame = registerClass("ScrollingFrame", frame);
        LuaTable textLabel = registerClass("TextLabel", guiObject);
        LuaTable imageLabel = registerClass("ImageLabel", guiObject);
        LuaTable textButton = registerClass("TextButton", guiButton);
        LuaTable imageButton = registerClass("ImageButton", guiButton);

        t.set("GuiBase", guiBase);
        t.set("GuiBase2d", guiBase2d);
        t.set("LayerCollector", layerCollector);
        t.set("GuiObject", guiObject);
        t.set("GuiButton", guiButton);
        t.set("ScreenGui", screenGui);
        t.set("Frame", frame);
        t.set("ScrollingFrame", scrollingFrame);
        t.set("TextLabel", textLabel);
        t.set("ImageLabel", imageLabel);
        t.set("TextButton", textButton);
        t.set("ImageButton", imageButton);

        t.set("new", genericNewFunc());
        return t;
    }

    /**
     * With no parents the table gets no metatable, so a key missing from it reads as nil.
     */
    private static LuaTable registerClass(String name, LuaTable... parents) {
        LuaTable classTable = new LuaTable();
        classTable.set("new", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // Arguments are ignored. For names with no case in `createInstance`, such as
                // "GuiBase" or "GuiObject", this returns nil.
                return createInstance(name);
            }
        });
        if (parents.length == 1) {
            LuaTable meta = new LuaTable();
            // A key missing on the class table falls through to the parent, chaining for example
            // TextButton → GuiButton → GuiObject → GuiBase2d → GuiBase.
            meta.set("__index", parents[0]);
            classTable.setmetatable(meta);
        } else if (parents.length > 1) {
            LuaTable meta = new LuaTable();
            // With several parents the first one in argument order that has a non-nil value wins.
            // No call in `uiObjectTable` passes more than one parent.
            meta.set("__index", new TwoArgFunction() {
                @Override public LuaValue call(LuaValue tbl, LuaValue key) {
                    for (LuaTable parent : parents) {
                        LuaValue val = parent.get(key);
                        if (!val.isnil()) return val;
                    }
                    return LuaValue.NIL;
                }
            });
            classTable.setmetatable(meta);
        }
        CLASS_TABLES.put(name, classTable);
        return classTable;
    }

    public static LuaTable getClassTable(String name) {
        LuaTable t = CLASS_TABLES.get(name);
        // An unknown name gets a fresh empty table that is not stored, whereas `classOf` returns
        // nil for the same case.
        return t != null ? t : new LuaTable();
    }

    /** new("ClassName") — generic dispatcher. */
    private static VarArgFunction genericNewFunc() {
        return new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // A non-string argument raises a Lua error; a string that names no concrete class
                // gives nil.
                String className = args.checkjstring(1);
                return createInstance(className);
            }
        };
    }

    private static LuaValue createInstance(String className) {
        GuiBase obj;
        switch (className) {
            case "Frame": obj = new Frame(); break;
            case "ScrollingFrame": obj = new ScrollingFrame(); break;
            case "TextLabel": obj = new TextLabel(); break;
            case "TextButton": obj = new TextButton(); break;
            case "ImageLabel": obj = new ImageLabel(); break;
            case "ImageButton": obj = new ImageButton(); break;
            // Every ScreenGui created this way gets the fixed name "Screen".
            case "ScreenGui": obj = new ScreenGui("Screen"); break;
            // Abstract names (GuiBase, GuiBase2d, LayerCollector, GuiObject, GuiButton) and
            // unknown names produce nil.
            default: return LuaValue.NIL;
        }
        obj.setScheduler(scheduler);
        return obj.toLua();
    }

    public static LuaValue classOf(String className) {
        LuaTable t = CLASS_TABLES.get(className);
        return t != null ? t : LuaValue.NIL;
    }
}
