/*
 * A single shared registry instance collects GuiBase elements in the order they are registered,
 * with duplicates and nulls kept and nothing ever removed.
 */
package dev.alrabex.minecraft.ui;

import dev.alrabex.minecraft.ui.element.GuiBase;

import java.util.ArrayList;
import java.util.List;

public class MLuaGuiRegistry {

    private static final MLuaGuiRegistry INSTANCE = new MLuaGuiRegistry();

    private final List<GuiBase> elements = new ArrayList<>();

    public static MLuaGuiRegistry get() {
        return INSTANCE;
    }

    public void registerElement(GuiBase element) {
        elements.add(element);
    }

    public List<GuiBase> getElements() {
        // Returns the backing list itself, so any change a caller makes alters the registry.
        return elements;
    }

}
