/*
 * Holds display text and its formatting for a non-button element built on GuiObject. Every setter
 * writes its field before handing the value to syncLuaProperty under the matching property name.
 * Every getter returns the field as it is. writeProperties defers entirely to GuiObject, so the
 * table it fills gets no text entries from this class.
 */
package dev.alrabex.minecraft.ui.element;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * An element for displaying text.
 *
 * Extends GuiObject with text properties (Text, TextColor3, TextSize, etc.).
 */
public class TextLabel extends GuiObject {

    /**
     * These defaults apply until a setter runs; the alignment strings are accepted as given, with
     * no check against allowed values.
     */
    protected String text = "";
    protected int textColor3 = 0xFF000000;
    protected int textSize = 14;
    protected String textXAlignment = "Center";
    protected String textYAlignment = "Center";
    protected boolean textFits = true;
    protected boolean textScaled = false;
    protected boolean textWrapped = false;

    public void setText(String text) {
        this.text = text;
        syncLuaProperty("Text", LuaValue.valueOf(text));
    }

    public String getText() {
        return text;
    }

    public void setTextColor3(int color) {
        this.textColor3 = color;
        syncLuaProperty("TextColor3", LuaValue.valueOf(color));
    }

    public int getTextColor3() {
        return textColor3;
    }

    /**
     * There is no range check here: a size of 0 or below is stored and synced unchanged.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        syncLuaProperty("TextSize", LuaValue.valueOf(size));
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextXAlignment(String align) {
        this.textXAlignment = align;
        syncLuaProperty("TextXAlignment", LuaValue.valueOf(align));
    }

    public String getTextXAlignment() {
        return textXAlignment;
    }

    public void setTextYAlignment(String align) {
        this.textYAlignment = align;
        syncLuaProperty("TextYAlignment", LuaValue.valueOf(align));
    }

    public String getTextYAlignment() {
        return textYAlignment;
    }

    public boolean getTextFits() {
        return textFits;
    }

    public void setTextFits(boolean fits) {
        this.textFits = fits;
        syncLuaProperty("TextFits", LuaValue.valueOf(fits));
    }

    public boolean getTextScaled() {
        return textScaled;
    }

    /**
     * TextScaled and TextWrapped are only stored and synced here; no layout in this class reads
     * them.
     */
    public void setTextScaled(boolean scaled) {
        this.textScaled = scaled;
        syncLuaProperty("TextScaled", LuaValue.valueOf(scaled));
    }

    public boolean getTextWrapped() {
        return textWrapped;
    }

    public void setTextWrapped(boolean wrapped) {
        this.textWrapped = wrapped;
        syncLuaProperty("TextWrapped", LuaValue.valueOf(wrapped));
    }

    @Override
    protected void writeProperties(LuaTable t) {
        // Adds nothing to the table. Text properties are read from the fields through __index.
        super.writeProperties(t);
    }
}
