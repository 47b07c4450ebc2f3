/*
 * Adds UI support to Lua sandboxes by setting the global UIObject to the table MLuaUIBindings
 * supplies. It also registers doc entries for the tree of UI classes, each linked to its parent.
 */
package dev.alrabex.modules.ui;

import dev.alrabex.minecraft.binding.MLuaUIBindings;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;

import org.luaj.vm2.Globals;

public class UIModule implements MLuaModule {

    @Override public String id() { return "ui"; }
    @Override public int priority() { return -25; }

    @Override
    public void contributeGlobals(Globals sandbox) {
        // Set on the sandbox passed in, so each sandbox this is called on gets the binding.
        sandbox.set("UIObject", MLuaUIBindings.uiObjectTable());
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        // The last argument names the parent entry, null for the root GuiBase; for example,
        // TextButton's chain is GuiButton, GuiObject, GuiBase2d, GuiBase.
        docs.clazz("GuiBase", "GuiBase", "Base class for all MLua UI instances.",
                "classes.ui/gui-base.html", null);
        docs.clazz("GuiBase2d", "GuiBase2d", "Base class for 2D UI instances.",
                "classes.ui/gui-base-2d.html", "GuiBase");
        docs.clazz("GuiObject", "GuiObject", "Base class for visible rectangular UI objects.",
                "classes.ui/gui-object.html", "GuiBase2d");
        docs.clazz("GuiButton", "GuiButton", "Base class for clickable UI button objects.",
                "classes.ui/gui-button.html", "GuiObject");
        // LayerCollector branches from GuiBase2d beside GuiObject, so ScreenGui's chain skips
        // GuiObject.
        docs.clazz("LayerCollector", "LayerCollector", "Base class for root UI containers such as ScreenGui.",
                "classes.ui/layer-collector.html", "GuiBase2d");

        // Concrete classes follow, each attached to one of the base entries above; their doc paths
        // share the classes.ui/ prefix.
        docs.clazz("ScreenGui", "ScreenGui", "Root container for player or core UI.",
                "classes.ui/screen-gui.html", "LayerCollector");
        docs.clazz("Frame", "Frame", "A rectangular UI container.",
                "classes.ui/frame.html", "GuiObject");
        docs.clazz("ImageLabel", "ImageLabel", "A UI object that renders an image.",
                "classes.ui/image-label.html", "GuiObject");
        docs.clazz("TextLabel", "TextLabel", "A UI object that renders text.",
                "classes.ui/text-label.html", "GuiObject");
        docs.clazz("ImageButton", "ImageButton", "A clickable UI object that renders an image.",
                "classes.ui/image-button.html", "GuiButton");
        docs.clazz("TextButton", "TextButton", "A clickable UI object that renders text.",
                "classes.ui/text-button.html", "GuiButton");
    }
}
