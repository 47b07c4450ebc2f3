/*
 * Renders itself onto GUI graphics for a partial tick, has a title, and can be cleared.
 */
package dev.alrabex.mcapi.client.gui;

public interface MCGui {
    void render(MCGuiGraphics graphics, float partialTick);

    Object getTitle();

    void clear();
}
