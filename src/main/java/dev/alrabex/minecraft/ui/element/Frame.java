/*
 * GuiObject subclass that adds no state or behaviour; its no-argument constructor only defers to
 * the parent.
 */
package dev.alrabex.minecraft.ui.element;

public class Frame extends GuiObject {


    public Frame() {
        super();
    }


}
