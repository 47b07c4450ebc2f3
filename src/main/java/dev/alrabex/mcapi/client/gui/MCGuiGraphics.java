/*
 * Drawing surface for GUI code. It draws text, fills rectangles, and blits a texture either whole
 * or from a region given by offsets and sizes within the full texture size. It also reports GUI
 * width and height and an untyped pose.
 */
package dev.alrabex.mcapi.client.gui;

public interface MCGuiGraphics {
    void drawString(Object font, Object text, int x, int y, int color);
    void fill(int x1, int y1, int x2, int y2, int color);
    void blit(Object texture, int x, int y, int width, int height);
    void blit(Object texture, int x, int y, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight);

    int guiWidth();
    int guiHeight();
    Object pose();
}
