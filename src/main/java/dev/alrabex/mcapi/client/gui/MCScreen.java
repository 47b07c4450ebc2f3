/*
 * Represents a full screen with render, init and close steps, a title, a pause flag and a list of
 * renderable widgets.
 */
package dev.alrabex.mcapi.client.gui;

import java.util.List;

public interface MCScreen {
    void render(MCGuiGraphics graphics, int mouseX, int mouseY, float partialTick);
    void init();
    Object getTitle();
    void onClose();
    boolean isPauseScreen();

    List<MCRenderable> getWidgets();
}
