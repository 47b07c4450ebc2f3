/*
 * Draws the scripted GUI trees each frame and advances their tweens each client tick. The overlay
 * callback hands the window size to renderAll. renderAll keeps the visible ScreenGuis whose core
 * GUI type is enabled, orders them by DisplayOrder, and renders each one's children in ZIndex
 * order. renderGuiObject recurses down the tree and gives each child its parent's absolute box, so
 * sizes and positions resolve against that box; a scrolling frame instead passes a shifted canvas
 * box and limits drawing to its window. onClientTickEnd walks every ScreenGui tree with a fixed
 * step.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.minecraft.ui.element.GuiBase;
import dev.alrabex.minecraft.ui.element.GuiButton;
import dev.alrabex.minecraft.ui.element.GuiObject;
import dev.alrabex.minecraft.ui.element.ImageButton;
import dev.alrabex.minecraft.ui.element.ImageLabel;
import dev.alrabex.minecraft.ui.element.ScreenGui;
import dev.alrabex.minecraft.ui.element.ScrollingFrame;
import dev.alrabex.minecraft.ui.element.TextButton;
import dev.alrabex.minecraft.ui.element.TextLabel;
import dev.alrabex.modules.coregui.Service.MLuaGuiService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7833;

public final class MLuaGuiRenderer {

    /**
     * Holds only the ScreenGuis picked in the latest renderAll call; it is cleared and refilled at
     * the start of each call, so its contents hold for that call only.
     */
    private static final List<ScreenGui> screenGuiCache = new ArrayList<>();

    private MLuaGuiRenderer() {
    }

    public static void registerOverlay() {
        // Registered under the id mlua_gui; each callback casts the context to the graphics type
        // and passes the two dimensions read from method_22683.
        LoaderApi.client().registerOverlay("mlua_gui", context -> {
            class_332 graphics = (class_332) context;
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            renderAll(graphics,
                       mc.method_22683().method_4486(),
                       mc.method_22683().method_4502());
        });
    }

    public static void renderAll(class_332 graphics, int screenWidth, int screenHeight) {
        class_310 mc = class_310.method_1551();
        // Repeated here so direct callers of renderAll get the same early exit as the overlay
        // callback.
        if (mc.field_1724 == null) return;

        // Collect all visible ScreenGuis and sort by DisplayOrder
        screenGuiCache.clear();
        MLuaGuiService gui = MLuaGuiService.getInstance();
        if (gui != null) {
            for (ScreenGui sg : gui.getScreenGuis()) {
                // Both conditions must hold, so a visible ScreenGui whose core GUI type is
                // disabled is skipped. With no service instance the list stays empty and nothing
                // draws.
                if (sg.isVisible() && gui.isCoreGuiEnabled(sg.getCoreGuiType())) {
                    screenGuiCache.add(sg);
                }
            }
        }

        // Sorted ascending, so a higher DisplayOrder draws later and lands on top; List.sort is
        // stable, so equal orders keep the service's iteration order.
        screenGuiCache.sort(Comparator.comparingInt(ScreenGui::getDisplayOrder));

        for (ScreenGui sg : screenGuiCache) {
            renderScreenGui(sg, graphics, screenWidth, screenHeight);
        }
    }

    private static void renderScreenGui(ScreenGui sg, class_332 graphics, int screenW, int screenH) {
        // Collect direct children sorted by ZIndex
        List<GuiBase> children = new ArrayList<>(sg.getChildren());
        // Sorting a copy leaves the ScreenGui's own child list in place; non-GuiObject children
        // sort as ZIndex 0 and are then skipped in the loop.
        children.sort(Comparator.comparingInt(c -> c instanceof GuiObject go ? go.getZIndex() : 0));

        for (GuiBase child : children) {
            if (child instanceof GuiObject go && go.getVisible()) {
                // Top-level objects resolve against the full screen with origin 0,0.
                renderGuiObject(go, graphics, 0, 0, screenW, screenH);
            }
        }
    }

    /**
     * Draws one object in its own local space, then recurses into its visible children with this
     * object's absolute box as their parent box. Width and height come first because the X and Y
     * computations take the object's own size. Within the object, the background draws first, then
     * text or image, then the border. Children draw after their parent and so appear above it.
     */
    private static void renderGuiObject(GuiObject obj, class_332 graphics,
                                         int parentAbsX, int parentAbsY,
                                         int parentAbsW, int parentAbsH) {
        // Compute absolute dimensions and position
        int absW = obj.computeAbsoluteWidth(parentAbsW);
        int absH = obj.computeAbsoluteHeight(parentAbsH);
        int absX = obj.computeAbsoluteX(parentAbsX, parentAbsW, absW);
        int absY = obj.computeAbsoluteY(parentAbsY, parentAbsH, absH);

        graphics.method_51448().method_22903();
        // After this translation, background, content and border are drawn from 0,0 to absW,absH
        // in the object's own space.
        graphics.method_51448().method_46416(absX, absY, 0);
        if (obj.getRotation() != 0) {
            // The rotation pivots on the box centre: move to the centre, rotate by getRotation
            // degrees, move back. For example, a 100 by 40 box turns around local point 50,20. The
            // change only covers this object's own drawing, since method_22909 runs before the
            // children are drawn.
            graphics.method_51448().method_22904(absW / 2.0, absH / 2.0, 0);
            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(obj.getRotation()));
            graphics.method_51448().method_22904(-absW / 2.0, -absH / 2.0, 0);
        }

        // ── Background ──
        float bgTrans = obj.getBackgroundTransparency();
        // A transparency of 1 or more draws no background; for example, transparency 0.25 gives
        // alpha (int)(0.75 * 255) = 191.
        if (bgTrans < 1.0f) {
            int alpha = (int) ((1.0f - bgTrans) * 255);
            int baseColor = obj.getBackgroundColor3();
            // Only GuiButton instances darken on hover, to 80% per channel; for example, 0x6080A0
            // becomes 0x4C6680.
            if (obj.isHovered() && obj instanceof GuiButton) {
                baseColor = darkenColor(baseColor, 0.8f);
            }
            // The colour's own top byte is discarded and replaced by the computed alpha.
            int color = (alpha << 24) | (baseColor & 0x00FFFFFF);
            graphics.method_25294(0, 0, absW, absH, color);
        }

        // ── Text / image content ──
        if (obj instanceof TextLabel label) {
            drawText(graphics, label.getText(), label.getTextColor3(),
                          absW, absH,
                          label.getTextSize(), label.getTextXAlignment(),
                      label.getTextYAlignment(), label.getTextScaled(),
                      label.getTextWrapped(), visible -> label.setTextFits(visible));
        } else if (obj instanceof TextButton button) {
            drawText(graphics, button.getText(), button.getTextColor3(),
                    absW, absH,
                    button.getTextSize(), button.getTextXAlignment(),
                      button.getTextYAlignment(), button.getTextScaled(),
                      button.getTextWrapped(), visible -> button.setTextFits(visible));
        } else if (obj instanceof ImageLabel imageLabel) {
            drawImage(graphics, imageLabel.getImage(), imageLabel.getImageColor3(),
                    imageLabel.getImageTransparency(), absW, absH);
        } else if (obj instanceof ImageButton imageButton) {
            drawImage(graphics, imageButton.getImage(), imageButton.getImageColor3(),
                    imageButton.getImageTransparency(), absW, absH);
        }

        // ── Border ──
        int bp = obj.getBorderSizePixel();
        // Four strips, each bp pixels thick, run along the inside edges of the box and are drawn
        // over the content; the corners are painted twice. The colour is used unchanged, unlike
        // the background, whose alpha is rebuilt.
        if (bp > 0) {
            int borderColor = obj.getBorderColor3();
            graphics.method_25294(0, 0, absW, bp, borderColor);
            graphics.method_25294(0, absH - bp, absW, absH, borderColor);
            graphics.method_25294(0, 0, bp, absH, borderColor);
            graphics.method_25294(absW - bp, 0, absW, absH, borderColor);
        }

        graphics.method_51448().method_22909();

        // Sorted before the ScrollingFrame branch so both paths draw children in the same ZIndex
        // order.
        List<GuiBase> children = sortedChildren(obj);
        if (obj instanceof ScrollingFrame scrollingFrame) {
            // Runs before the window, canvas and position values are read, so the frame gets this
            // frame's absW and absH first.
            scrollingFrame.updateViewport(absW, absH);
            int windowW = (int) Math.round(scrollingFrame.getAbsoluteWindowSize().x());
            int windowH = (int) Math.round(scrollingFrame.getAbsoluteWindowSize().y());
            int canvasW = (int) Math.round(scrollingFrame.getAbsoluteCanvasSize().x());
            int canvasH = (int) Math.round(scrollingFrame.getAbsoluteCanvasSize().y());
            int offsetX = (int) Math.round(scrollingFrame.getCanvasPosition().x());
            int offsetY = (int) Math.round(scrollingFrame.getCanvasPosition().y());

            // A zero-size window skips the children entirely, but the scroll bars are still
            // considered.
            if (windowW > 0 && windowH > 0) {
                // method_44379 and method_44380 bracket the child loop, limiting child drawing to
                // the window rectangle at absX, absY.
                graphics.method_44379(absX, absY, absX + windowW, absY + windowH);
                for (GuiBase child : children) {
                    if (child instanceof GuiObject go && go.getVisible()) {
                        // Children resolve against the canvas box shifted back by the scroll
                        // offset. For example, with the frame at x 100 and CanvasPosition x 30, a
                        // child at canvas x 0 lands at screen x 70, left of the window.
                        renderGuiObject(go, graphics, absX - offsetX, absY - offsetY, canvasW, canvasH);
                    }
                }
                graphics.method_44380();
            }

            renderScrollBars(scrollingFrame, graphics, absX, absY, absW, absH);
            // Returns so the plain child loop below does not draw the children a second time
            // without the window limit.
            return;
        }

        for (GuiBase child : children) {
            if (child instanceof GuiObject go && go.getVisible()) {
                renderGuiObject(go, graphics, absX, absY, absW, absH);
            }
        }
    }

    /**
     * Copies the list so sorting leaves the parent's own children in place; objects that are not
     * GuiObjects sort as ZIndex 0.
     */
    private static List<GuiBase> sortedChildren(GuiBase parent) {
        List<GuiBase> children = new ArrayList<>(parent.getChildren());
        children.sort(Comparator.comparingInt(c -> c instanceof GuiObject go ? go.getZIndex() : 0));
        return children;
    }

    /**
     * Only a thumb is drawn, with no track. The vertical bar sits just right of the window and the
     * horizontal bar just below it, each thickness pixels deep.
     */
    private static void renderScrollBars(ScrollingFrame frame,
                                           class_332 graphics,
                                           int absX,
                                           int absY,
                                           int absW,
                                           int absH) {
        int thickness = frame.getScrollBarThickness();
        if (thickness <= 0 || !frame.getScrollingEnabled()) {
            return;
        }

        int alpha = (int) ((1.0f - frame.getScrollBarImageTransparency()) * 255);
        // Only alpha is set, so the thumb is always black at the given opacity.
        int color = alpha << 24;

        int windowW = (int) Math.round(frame.getAbsoluteWindowSize().x());
        int windowH = (int) Math.round(frame.getAbsoluteWindowSize().y());
        int canvasW = (int) Math.round(frame.getAbsoluteCanvasSize().x());
        int canvasH = (int) Math.round(frame.getAbsoluteCanvasSize().y());

        if (frame.canScrollVertically() && frame.getMaxScrollY() > 0 && windowH > 0) {
            // Thumb length is the window squared over the canvas, at least 20 and at most the
            // window; for example, window 100 and canvas 400 give 25. The thumb then moves along
            // the remaining 75 pixels in proportion to CanvasPosition over MaxScroll, so with
            // MaxScroll 300 and position 150 it sits round(37.5) = 38 pixels down.
            int thumbHeight = Math.max(20, Math.round((windowH * (float) windowH) / Math.max(1, canvasH)));
            thumbHeight = Math.min(windowH, thumbHeight);
            // The max with 1 keeps the track non-zero when the thumb fills the whole window.
            int trackHeight = Math.max(1, windowH - thumbHeight);
            int thumbY = absY + Math.round(trackHeight * ((float) frame.getCanvasPosition().y() / Math.max(1, frame.getMaxScrollY())));
            int thumbX = absX + windowW;
            graphics.method_25294(thumbX, thumbY, thumbX + thickness, thumbY + thumbHeight, color);
        }

        if (frame.canScrollHorizontally() && frame.getMaxScrollX() > 0 && windowW > 0) {
            // Same arithmetic as the vertical bar, along x.
            int thumbWidth = Math.max(20, Math.round((windowW * (float) windowW) / Math.max(1, canvasW)));
            thumbWidth = Math.min(windowW, thumbWidth);
            int trackWidth = Math.max(1, windowW - thumbWidth);
            int thumbX = absX + Math.round(trackWidth * ((float) frame.getCanvasPosition().x() / Math.max(1, frame.getMaxScrollX())));
            int thumbY = absY + windowH;
            graphics.method_25294(thumbX, thumbY, thumbX + thumbWidth, thumbY + thickness, color);
        }
    }

    /**
     * Scales each RGB channel by factor and truncates. The input's top byte is dropped; the caller
     * replaces it with its own alpha.
     */
    private static int darkenColor(int color, float factor) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return ((int) (r * factor)) << 16 | ((int) (g * factor)) << 8 | ((int) (b * factor));
    }

    /**
     * split with limit 2 gives the namespace and path, so "ui:icons/star.png" becomes namespace ui
     * and path icons/star.png. A path with no colon goes into the mlua namespace.
     */
    private static void drawImage(class_332 graphics, String imagePath,
                                    int color, float transparency,
                                    int boxW, int boxH) {
        if (imagePath == null || imagePath.isEmpty()) return;
        class_2960 loc;
        String[] parts = imagePath.split(":", 2);
        try {
            loc = parts.length == 2
                    ? new class_2960(parts[0], parts[1])
                    : new class_2960("mlua", imagePath);
        } catch (RuntimeException e) {
            return;
        }
        // If the lookup finds no resource, nothing is drawn.
        if (class_310.method_1551().method_1478().method_14486(loc).isEmpty()) {
            return;
        }
        int alpha = (int) ((1.0f - transparency) * 255);
        // The tint is the RGB of color plus the image alpha. It is reset by the same call with
        // 1,1,1,1 so later draws are not tinted.
        graphics.method_51422(((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f, alpha / 255.0f);
        // The box size is passed for both the drawn size and the texture size, so the whole image
        // is stretched to fill the box.
        graphics.method_25290(loc, 0, 0, 0.0f, 0.0f,
                boxW, boxH, boxW, boxH);
        graphics.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Lays text out in font units inside a box inset 4 pixels horizontally and 2 vertically, then
     * scales it; textSize is taken relative to 9, so size 18 draws at scale 2. The sink is told
     * whether the final scaled text fits the inset box.
     */
    private static void drawText(class_332 graphics, String text, int color,
                                   int boxW, int boxH, int textSize,
                                   String xAlign, String yAlign,
                                   boolean textScaled, boolean textWrapped,
                                   Consumer<Boolean> textFitsSink) {
        class_327 font = class_310.method_1551().field_1772;
        int padX = 4;
        int padY = 2;
        int contentW = Math.max(0, boxW - padX * 2);
        int contentH = Math.max(0, boxH - padY * 2);
        float baseScale = textSize / 9.0f;

        List<String> lines;
        if (textWrapped) {
            lines = new ArrayList<>();
            // Wrapping is greedy: words join the current line while its width fits contentW /
            // baseScale. A word wider than that still gets its own line, because an empty line
            // always accepts the next word. Wrapping uses baseScale even when TextScaled later
            // changes the scale.
            String[] words = text.split(" ");
            String currentLine = "";
            for (String word : words) {
                String candidate = currentLine.isEmpty() ? word : currentLine + " " + word;
                if (currentLine.isEmpty() || font.method_1727(candidate) <= contentW / baseScale) {
                    currentLine = candidate;
                } else {
                    lines.add(currentLine);
                    currentLine = word;
                }
            }
            lines.add(currentLine);
        } else {
            lines = List.of(text);
        }

        float maxLineWidth = 0.0f;
        for (String line : lines) {
            maxLineWidth = Math.max(maxLineWidth, font.method_1727(line));
        }
        float totalLineHeight = lines.size() * font.field_2000;
        float scale = baseScale;
        if (textScaled) {
            // TextScaled ignores textSize and takes the largest scale that fits both axes. For
            // example, content 92 by 26, a widest line of 46 units and one line of height 10 give
            // min(2, 2.6) = 2.
            float widthScale = contentW / Math.max(1.0f, maxLineWidth);
            float heightScale = contentH / Math.max(1.0f, totalLineHeight);
            scale = Math.min(widthScale, heightScale);
        }

        // Alignment is worked out in unscaled font units because the scale transform applies to
        // every coordinate drawn after it.
        float localContentW = contentW / scale;
        float localContentH = contentH / scale;
        int lineHeight = font.field_2000;
        float startY = switch (yAlign) {
            case "Bottom" -> localContentH - totalLineHeight;
            // Centre alignment is lifted one extra unit.
            case "Center" -> ((localContentH - totalLineHeight) / 2.0f) - 1.0f;
            default -> 0.0f;
        };

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(padX, padY, 0);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float x = switch (xAlign) {
                case "Right" -> localContentW - font.method_1727(line);
                case "Center" -> (localContentW - font.method_1727(line)) / 2.0f;
                default -> 0.0f;
            };
            // Positions are rounded to whole font units before scaling.
            graphics.method_51433(font, line, Math.round(x), Math.round(startY + i * lineHeight), color, false);
        }
        graphics.method_51448().method_22909();
        // Wrapped text can still report false when one word or the line count overflows the box.
        textFitsSink.accept(maxLineWidth * scale <= contentW && totalLineHeight * scale <= contentH);
    }

    public static void onClientTickEnd() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // Tweens advance by this fixed step each tick, not by measured elapsed time.
        double dt = 0.05;

        MLuaGuiService gui = MLuaGuiService.getInstance();
        if (gui != null) {
            for (ScreenGui sg : gui.getScreenGuis()) {
                tickTweenTree(sg, dt);
            }
        }
    }

    /**
     * Visits every node depth first, including invisible ones, so hidden objects keep tweening;
     * only GuiObjects tick.
     */
    private static void tickTweenTree(GuiBase node, double dt) {
        if (node instanceof GuiObject go) {
            go.tickTween(dt);
        }
        for (GuiBase child : node.getChildren()) {
            tickTweenTree(child, dt);
        }
    }
}
