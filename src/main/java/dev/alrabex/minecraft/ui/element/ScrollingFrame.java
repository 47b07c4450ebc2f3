/*
 * Models a scrollable viewport whose content canvas can be larger than the frame that holds it.
 * updateViewport is the central step. From a frame size it derives the content size from
 * CanvasSize and, when AutomaticCanvasSize asks for it, from the extents of visible child
 * GuiObjects. It then subtracts scrollbar thickness for each overflowing axis and stores the
 * resulting window and canvas sizes. clampCanvasPosition reads those stored sizes, so it gives
 * correct limits only after they are set; updateViewport re-clamps itself as its last step. Most
 * setters pass the new value to syncLuaProperty, while the drag fields stay in Java only.
 */
package dev.alrabex.minecraft.ui.element;

import dev.alrabex.minecraft.ui.UDim;
import dev.alrabex.minecraft.ui.UDim2;
import dev.alrabex.minecraft.ui.data.Vector2;

import org.luaj.vm2.LuaValue;

/**
 * A scrollable viewport frame.
 *
 * Contains a CanvasPosition and CanvasSize that define the visible
 * sub-region of its children. When content exceeds the frame bounds,
 * scroll bars (ScrollBarThickness pixels) consume space from the
 * absolute window size.
 */
public class ScrollingFrame extends Frame {

    // --- Canvas (content) ---
    private Vector2 canvasPosition = new Vector2(0, 0);
    /**
     * Zero scale and offset make the explicit content size 0, so unless automatic sizing adds
     * child extents, the canvas ends up equal to the window.
     */
    private UDim2 canvasSize = new UDim2(new UDim(0, 0), new UDim(0, 0));
    /**
     * Written by updateViewport, which never makes it smaller than the window size; getMaxScrollX
     * and getMaxScrollY subtract the window size from it.
     */
    private Vector2 absoluteCanvasSize = new Vector2(0, 0);

    // --- Window (visible viewport) ---
    private Vector2 absoluteWindowSize = new Vector2(0, 0);

    // --- Scrolling behaviour ---
    private String automaticCanvasSize = "None";
    /**
     * Pixels taken from the window's width when the vertical bar is needed, and from its height
     * when the horizontal bar is needed.
     */
    private int scrollBarThickness = 12;
    private int scrollBarImageColor3 = 0xFF000000;
    private float scrollBarImageTransparency = 0f;
    /**
     * Only "X", "Y" and "XY" enable an axis in canScrollHorizontally and canScrollVertically; any
     * other value disables both axes.
     */
    private String scrollingDirection = "XY";
    private boolean scrollingEnabled = true;

    // --- Drag state (transient, not synced to Lua) ---
    private boolean draggingVerticalThumb = false;
    private boolean draggingHorizontalThumb = false;
    private double dragOffset = 0;

    // ------------------------------------------------------------------
    //  Canvas
    // ------------------------------------------------------------------

    public Vector2 getCanvasPosition() { return canvasPosition; }
    public void setCanvasPosition(Vector2 canvasPosition) {
        // Clamping before storing keeps both the field and the synced Lua value within 0..max
        // scroll, measured against the current window and canvas sizes.
        this.canvasPosition = clampCanvasPosition(canvasPosition);
        syncLuaProperty("CanvasPosition", toLuaVector2(this.canvasPosition));
    }

    public UDim2 getCanvasSize() { return canvasSize; }
    public void setCanvasSize(UDim2 canvasSize) {
        this.canvasSize = canvasSize;
        // Absolute sizes are not recomputed here; they change only on the next updateViewport
        // call.
        syncLuaProperty("CanvasSize", toLuaUDim2(canvasSize));
    }

    public Vector2 getAbsoluteCanvasSize() { return absoluteCanvasSize; }
    public void setAbsoluteCanvasSize(Vector2 s) {
        this.absoluteCanvasSize = s;
        syncLuaProperty("AbsoluteCanvasSize", toLuaVector2(s));
    }

    // ------------------------------------------------------------------
    //  Window
    // ------------------------------------------------------------------

    public Vector2 getAbsoluteWindowSize() { return absoluteWindowSize; }
    public void setAbsoluteWindowSize(Vector2 s) {
        this.absoluteWindowSize = s;
        syncLuaProperty("AbsoluteWindowSize", toLuaVector2(s));
    }

    // ------------------------------------------------------------------
    //  Scrolling behaviour
    // ------------------------------------------------------------------

    public String getAutomaticCanvasSize() { return automaticCanvasSize; }
    public void setAutomaticCanvasSize(String v) {
        this.automaticCanvasSize = v;
        syncLuaProperty("AutomaticCanvasSize", LuaValue.valueOf(v));
    }

    public int getScrollBarThickness() { return scrollBarThickness; }
    public void setScrollBarThickness(int v) {
        // Negative thickness is stored as 0, so reserving bar space never enlarges the window.
        this.scrollBarThickness = Math.max(0, v);
        syncLuaProperty("ScrollBarThickness", LuaValue.valueOf(this.scrollBarThickness));
    }

    public int getScrollBarImageColor3() { return scrollBarImageColor3; }
    public void setScrollBarImageColor3(int v) {
        this.scrollBarImageColor3 = v;
        syncLuaProperty("ScrollBarImageColor3", LuaValue.valueOf(v));
    }

    public float getScrollBarImageTransparency() { return scrollBarImageTransparency; }
    public void setScrollBarImageTransparency(float v) {
        // Clamped into 0..1; for example, 1.5 is stored and synced as 1.0.
        this.scrollBarImageTransparency = Math.max(0f, Math.min(1f, v));
        syncLuaProperty("ScrollBarImageTransparency", LuaValue.valueOf(this.scrollBarImageTransparency));
    }

    public String getScrollingDirection() { return scrollingDirection; }
    public void setScrollingDirection(String v) {
        // The current canvas position is not re-clamped here; an axis that is switched off keeps
        // its offset until the next setCanvasPosition or updateViewport.
        this.scrollingDirection = v;
        syncLuaProperty("ScrollingDirection", LuaValue.valueOf(v));
    }

    public boolean getScrollingEnabled() { return scrollingEnabled; }
    public void setScrollingEnabled(boolean v) {
        // Disabling makes both canScroll checks false, so the next clamp moves the position to (0,
        // 0).
        this.scrollingEnabled = v;
        syncLuaProperty("ScrollingEnabled", LuaValue.valueOf(v));
    }

    // ------------------------------------------------------------------
    //  Computed helpers
    // ------------------------------------------------------------------

    /** True when scrolling is enabled and the direction includes X. */
    public boolean canScrollHorizontally() {
        return scrollingEnabled && ("XY".equals(scrollingDirection) || "X".equals(scrollingDirection));
    }

    /** True when scrolling is enabled and the direction includes Y. */
    public boolean canScrollVertically() {
        return scrollingEnabled && ("XY".equals(scrollingDirection) || "Y".equals(scrollingDirection));
    }

    public int getMaxScrollX() {
        // Rounded difference between canvas width and window width; a canvas narrower than the
        // window gives 0 rather than a negative value.
        return Math.max(0, (int) Math.round(absoluteCanvasSize.x() - absoluteWindowSize.x()));
    }

    public int getMaxScrollY() {
        return Math.max(0, (int) Math.round(absoluteCanvasSize.y() - absoluteWindowSize.y()));
    }

    /** Scroll by a relative delta and clamp. */
    public void scrollBy(double dx, double dy) {
        // The sum goes through setCanvasPosition, so any amount past either end is dropped; after
        // scrolling 50 past the bottom, scrolling back 10 moves up at once.
        setCanvasPosition(new Vector2(canvasPosition.x() + dx, canvasPosition.y() + dy));
    }

    /**
     * Recompute window and canvas size for the given frame size and clamp
     * the scroll position.
     */
    public void updateViewport(int frameWidth, int frameHeight) {
        // Visible sizes start at the full frame size and shrink by the bar thickness for each axis
        // that overflows.
        int visibleW = frameWidth;
        int visibleH = frameHeight;

        // Absolute canvas size from explicit UDims
        int explicitContentW = (int) Math.round(frameWidth * canvasSize.x().scale())
                + canvasSize.x().offset();
        // Scale is applied to the frame size and the offset is added: scale 0.5 with offset 20 on
        // a 200-pixel frame gives 120.
        int explicitContentH = (int) Math.round(frameHeight * canvasSize.y().scale())
                + canvasSize.y().offset();

        // Effective content size includes automatic bounds from positioned children
        int cw = Math.max(explicitContentW, computeChildrenExtentX(frameWidth, frameHeight));
        // Child extents are 0 when AutomaticCanvasSize does not cover an axis, so the explicit
        // size alone decides that axis.
        int ch = Math.max(explicitContentH, computeChildrenExtentY(frameWidth, frameHeight));

        // Example: with a 200x100 frame, content 0x300, direction XY and thickness 12, only the
        // vertical axis overflows, so the window becomes 188x100.
        boolean vertOverflow = canScrollVertically() && ch > visibleH;
        boolean horzOverflow = canScrollHorizontally() && cw > visibleW;

        // Reserve bar space then re-check (interdependent)
        if (vertOverflow) visibleW = Math.max(0, visibleW - scrollBarThickness);
        if (horzOverflow) visibleH = Math.max(0, visibleH - scrollBarThickness);

        // Re-check: if a bar was added, recheck along the *other* axis
        if (!vertOverflow && canScrollVertically() && ch > visibleH) {
            // A horizontal bar can shrink the height enough to make vertical content overflow.
            // With content 250x95 in a 200x100 frame, the horizontal bar comes first (height 88),
            // then 95 > 88 adds the vertical bar (width 188).
            vertOverflow = true;
            visibleW = Math.max(0, visibleW - scrollBarThickness);
        }
        // The horizontal re-check runs after the vertical one, so it sees a width already reduced
        // by a bar added just above.
        if (!horzOverflow && canScrollHorizontally() && cw > visibleW) {
            horzOverflow = true;
            visibleH = Math.max(0, visibleH - scrollBarThickness);
        }

        setAbsoluteWindowSize(new Vector2(visibleW, visibleH));
        // The canvas is raised to at least the window size. In the 0x300 example it becomes
        // 188x300, so max scroll is 0 horizontally and 200 vertically.
        setAbsoluteCanvasSize(new Vector2(Math.max(cw, visibleW), Math.max(ch, visibleH)));

        // Clamp after changing sizes
        setCanvasPosition(canvasPosition);
    }

    // ------------------------------------------------------------------
    //  Drag state accessors
    // ------------------------------------------------------------------

    public boolean isDraggingVerticalThumb() { return draggingVerticalThumb; }
    /**
     * The drag flags and offset are only stored here; nothing in this class reads them.
     */
    public void setDraggingVerticalThumb(boolean v) { this.draggingVerticalThumb = v; }
    public boolean isDraggingHorizontalThumb() { return draggingHorizontalThumb; }
    public void setDraggingHorizontalThumb(boolean v) { this.draggingHorizontalThumb = v; }
    public double getDragOffset() { return dragOffset; }
    public void setDragOffset(double v) { this.dragOffset = v; }

    // ------------------------------------------------------------------
    //  Internals
    // ------------------------------------------------------------------

    public Vector2 clampCanvasPosition(Vector2 desired) {
        // A disabled axis is pinned to 0. With a max Y of 200 under direction XY, a desired (-5,
        // 250) becomes (0, 200).
        double x = canScrollHorizontally()
                ? Math.max(0, Math.min(desired.x(), getMaxScrollX()))
                : 0;
        double y = canScrollVertically()
                ? Math.max(0, Math.min(desired.y(), getMaxScrollY()))
                : 0;
        return new Vector2(x, y);
    }

    /** Max right-edge of child elements (for automatic X canvas). */
    private int computeChildrenExtentX(int frameWidth, int frameHeight) {
        // Child extents count only when AutomaticCanvasSize is "X" or "XY"; otherwise the explicit
        // CanvasSize alone sets the width.
        if (!"X".equals(automaticCanvasSize) && !"XY".equals(automaticCanvasSize))
            return 0;
        int max = 0;
        for (GuiBase child : getChildren()) {
            // Children that are not GuiObjects, and hidden GuiObjects, are skipped; when none are
            // left the extent is 0.
            if (child instanceof GuiObject go) {
                if (!go.getVisible()) continue;
                int w = go.computeAbsoluteWidth(frameWidth);
                // Width and position come from the child's own layout methods, given the frame
                // width; the largest x + w over all counted children is returned.
                int x = go.computeAbsoluteX(0, frameWidth, w);
                max = Math.max(max, x + w);
            }
        }
        return max;
    }

    /** Max bottom-edge of child elements (for automatic Y canvas). */
    private int computeChildrenExtentY(int frameWidth, int frameHeight) {
        // Mirrors the X extent using heights, and counts only when AutomaticCanvasSize is "Y" or
        // "XY".
        if (!"Y".equals(automaticCanvasSize) && !"XY".equals(automaticCanvasSize))
            return 0;
        int max = 0;
        for (GuiBase child : getChildren()) {
            if (child instanceof GuiObject go) {
                if (!go.getVisible()) continue;
                int h = go.computeAbsoluteHeight(frameHeight);
                int y = go.computeAbsoluteY(0, frameHeight, h);
                max = Math.max(max, y + h);
            }
        }
        return max;
    }
}
