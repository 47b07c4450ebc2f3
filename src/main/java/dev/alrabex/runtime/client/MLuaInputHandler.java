/*
 * Routes mouse clicks, scroll wheel input and per-tick hover checks into the script-built GUI
 * trees that MLuaGuiService holds. Each entry point scales the cursor reading into the root
 * coordinate space and gathers the ScreenGuis whose core GUI type is enabled. It then walks each
 * tree recursively, resolving every GuiObject's absolute bounds from the bounds of its parent.
 * Clicks and scroll try ScreenGuis in descending display order and children in descending ZIndex,
 * and stop at the first element that consumes the input. Hover visits every visible node and fires
 * enter and leave events when a node's state changes. The tick handler also keeps the cursor
 * released while a global modal is active, and wasModal carries the previous modal state from one
 * call to the next.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.minecraft.ui.element.GuiBase;
import dev.alrabex.minecraft.ui.element.GuiButton;
import dev.alrabex.minecraft.ui.element.GuiObject;
import dev.alrabex.minecraft.ui.element.ScreenGui;
import dev.alrabex.minecraft.ui.element.ScrollingFrame;
import dev.alrabex.modules.coregui.Service.MLuaGuiService;
import dev.alrabex.modules.modal.Service.MLuaModalService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

import org.luaj.vm2.LuaValue;
import org.lwjgl.glfw.GLFW;

public final class MLuaInputHandler {
    /**
     * Modal state seen by the previous handleClientTick call. It lets the tick release the cursor
     * once when a modal opens, instead of on every call.
     */
    private static boolean wasModal = false;

    private MLuaInputHandler() {}

    public static void registerHandlers() {
        // Registration is delegated entirely to LoaderApi.client(); nothing is hooked in this
        // class.
        LoaderApi.client().registerInputHandlers();
    }

    /**
     * Returns true when the click is consumed. Only presses are dispatched. While a global modal is
     * active, every action is consumed even when nothing is hit, so it never falls through.
     */
    public static boolean handleMouseButton(int button, int action) {
        class_310 mc = class_310.method_1551();
        // Without a method_22683 value, or while field_1755 is set, nothing is dispatched, and
        // returning false lets the input go on elsewhere.
        if (mc.method_22683() == null || mc.field_1755 != null) {
            return false;
        }

        // Read before the action check because a non-press must still report consumed while a
        // modal is active.
        boolean modal = MLuaModalService.isGlobalModal();
        // Releases and repeats never reach the GUI; outside a modal they pass through.
        if (action != GLFW.GLFW_PRESS) {
            return modal;
        }

        // Scales the raw reading by method_4486 / method_4489 so the point lines up with the root
        // bounds passed to processClick. For example, a reading of 800 with 427 over 854 gives
        // 400.0.
        double mouseX = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4489();
        double mouseY = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4506();

        List<ScreenGui> guis = collectGuis();
        // Highest display order first, so a ScreenGui at 10 is tried before one at 0. The first
        // hit ends the loop, so lower ScreenGuis never see the click. Ties keep collectGuis order
        // because List.sort is stable.
        guis.sort((a, b) -> Integer.compare(b.getDisplayOrder(), a.getDisplayOrder()));
        for (ScreenGui sg : guis) {
            // Each root ScreenGui is laid out from origin 0,0 with size method_4486 by
            // method_4502.
            if (sg.isVisible() && processClick(sg, mouseX, mouseY,
                    0, 0, mc.method_22683().method_4486(), mc.method_22683().method_4502(), button)) {
                return true;
            }
        }

        // Nothing was hit. Under a global modal the press is still reported consumed, so it does
        // not fall through.
        return modal;
    }

    /**
     * Follows the same walk as handleMouseButton but has no modal handling: an unconsumed scroll
     * returns false even while a global modal is active.
     */
    public static boolean handleMouseScroll(double delta) {
        class_310 mc = class_310.method_1551();
        if (mc.method_22683() == null || mc.field_1755 != null) {
            return false;
        }

        double mouseX = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4489();
        double mouseY = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4506();

        List<ScreenGui> guis = collectGuis();
        // Uses the same descending display order as clicks, so the topmost ScreenGui gets the
        // scroll first.
        guis.sort((a, b) -> Integer.compare(b.getDisplayOrder(), a.getDisplayOrder()));
        for (ScreenGui sg : guis) {
            if (sg.isVisible() && processScroll(sg, mouseX, mouseY,
                    0, 0, mc.method_22683().method_4486(), mc.method_22683().method_4502(), delta)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does two independent jobs in order: it keeps the cursor released under a global modal, then
     * refreshes hover state. Unlike the input handlers, it also guards against a null mc.
     */
    public static void handleClientTick() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            return;
        }

        boolean modal = MLuaModalService.isGlobalModal();
        if (modal && mc.field_1755 == null) {
            // The long from method_4490 is handed to GLFW as the window for both the query and the
            // mode change.
            long window = mc.method_22683().method_4490();
            boolean cursorDisabled = GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED;
            // Releases the cursor on the first modal call after a non-modal one. It releases again
            // on any later call that finds GLFW reporting the cursor disabled.
            if (!wasModal || cursorDisabled) {
                mc.field_1729.method_1610();
                // Sets the normal cursor mode directly through GLFW after method_1610.
                GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            }
        }
        // Updated on every call that passes the first null check, even when field_1755 is set. A
        // modal that closes and reopens therefore triggers the release again.
        wasModal = modal;

        // Hover tracking is skipped while field_1724 is null or field_1755 is set. Hovered flags
        // keep their last values until a later call walks the tree.
        if (mc.field_1724 == null || mc.field_1755 != null) {
            return;
        }

        double mouseX = mc.field_1729.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4489();
        double mouseY = mc.field_1729.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4506();

        // Hover has no display-order sort and no early exit: every visible ScreenGui is walked, so
        // overlapping elements in different GUIs can be hovered at the same time.
        for (ScreenGui sg : collectGuis()) {
            if (sg.isVisible()) {
                checkHoverTree(sg, mouseX, mouseY, 0, 0, mc.method_22683().method_4486(), mc.method_22683().method_4502());
            }
        }
    }

    /**
     * Returns a fresh mutable list so callers can sort it without touching the service's
     * collection. It is empty when MLuaGuiService has no instance, and ScreenGuis whose core GUI
     * type is disabled are left out.
     */
    private static List<ScreenGui> collectGuis() {
        List<ScreenGui> guis = new java.util.ArrayList<>();
        MLuaGuiService gui = MLuaGuiService.getInstance();
        if (gui == null) {
            return guis;
        }
        for (ScreenGui sg : gui.getScreenGuis()) {
            if (gui.isCoreGuiEnabled(sg.getCoreGuiType())) {
                guis.add(sg);
            }
        }
        return guis;
    }

    /**
     * Depth-first hit test under node that returns true once the click is consumed. The deepest,
     * highest-ZIndex visible GuiObject containing the point wins. Any hit element consumes the
     * click even if it is not a GuiButton, so clicks on plain frames never reach elements beneath
     * them.
     */
    private static boolean processClick(GuiBase node, double mouseX, double mouseY,
                                        int parentAbsX, int parentAbsY, int parentAbsW, int parentAbsH, int button) {
        // Sorts a copy so the node's own child order is untouched. The highest ZIndex comes first,
        // and children that are not GuiObjects count as 0.
        List<GuiBase> children = new java.util.ArrayList<>(node.getChildren());
        children.sort((a, b) -> Integer.compare(
                b instanceof GuiObject obj2 ? obj2.getZIndex() : 0,
                a instanceof GuiObject obj1 ? obj1.getZIndex() : 0));
        for (GuiBase child : children) {
            // Non-GuiObject children have no bounds, so they are skipped with their whole subtree.
            // An invisible GuiObject hides its subtree the same way.
            if (!(child instanceof GuiObject go)) continue;
            if (!go.getVisible()) continue;

            // Size is resolved before position because computeAbsoluteX and computeAbsoluteY take
            // the resolved width and height as arguments.
            int absW = go.computeAbsoluteWidth(parentAbsW);
            int absH = go.computeAbsoluteHeight(parentAbsH);
            int absX = go.computeAbsoluteX(parentAbsX, parentAbsW, absW);
            int absY = go.computeAbsoluteY(parentAbsY, parentAbsH, absH);
            // Children normally resolve against this element's own bounds. A ScrollingFrame
            // replaces these bounds with its canvas below.
            int childParentX = absX;
            int childParentY = absY;
            int childParentW = absW;
            int childParentH = absH;

            // Every edge is inclusive, so a 100-wide element at x 20 is hit anywhere from 20.0 to
            // 120.0.
            boolean hitSelf = mouseX >= absX && mouseX <= absX + absW && mouseY >= absY && mouseY <= absY + absH;

            if (go instanceof ScrollingFrame scrollingFrame) {
                // The viewport is refreshed with the current absolute size before the window and
                // canvas values are read.
                scrollingFrame.updateViewport(absW, absH);
                int windowW = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().x());
                int windowH = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().y());
                // A ScrollingFrame is hit only within its window size, not its full absolute size.
                hitSelf = mouseX >= absX && mouseX <= absX + windowW && mouseY >= absY && mouseY <= absY + windowH;
                // Children are placed on the canvas. With absY 100 and a canvas position y of 50,
                // children resolve against y 50, so content scrolled by 50 moves up by 50.
                childParentX = absX - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().x());
                childParentY = absY - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().y());
                childParentW = (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().x());
                childParentH = (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().y());
            }

            if (hitSelf) {
                // Children get the first chance. This element handles the click only when no
                // descendant consumed it.
                if (processClick(go, mouseX, mouseY, childParentX, childParentY, childParentW, childParentH, button)) {
                    return true;
                }

                if (go instanceof GuiButton btn) {
                    // A left click fires Down, Click and Activated in that order, and a right
                    // click fires the button-2 pair. Other buttons fire nothing but are still
                    // consumed.
                    if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                        btn.getMouseButton1Down().fire(LuaValue.NONE);
                        btn.getMouseButton1Click().fire(LuaValue.NONE);
                        btn.getActivated().fire(LuaValue.NONE);
                    } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                        btn.getMouseButton2Down().fire(LuaValue.NONE);
                        btn.getMouseButton2Click().fire(LuaValue.NONE);
                    }
                }
                // Consumes the click whatever the element type, which stops later siblings and
                // lower ScreenGuis from seeing it.
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every visible GuiObject under node in plain child order, with no ZIndex sort. It sets
     * each element's hovered flag and fires MouseEnter or MouseLeave only when the flag changes.
     * Nothing stops at the first hit, so overlapping siblings can be hovered together.
     */
    private static void checkHoverTree(GuiBase node, double mouseX, double mouseY,
                                       int parentAbsX, int parentAbsY, int parentAbsW, int parentAbsH) {
        for (GuiBase child : node.getChildren()) {
            if (!(child instanceof GuiObject go)) continue;
            if (!go.getVisible()) continue;

            int absW = go.computeAbsoluteWidth(parentAbsW);
            int absH = go.computeAbsoluteHeight(parentAbsH);
            int absX = go.computeAbsoluteX(parentAbsX, parentAbsW, absW);
            int absY = go.computeAbsoluteY(parentAbsY, parentAbsH, absH);
            int hoverW = absW;
            int hoverH = absH;
            int childParentX = absX;
            int childParentY = absY;
            int childParentW = absW;
            int childParentH = absH;

            if (go instanceof ScrollingFrame scrollingFrame) {
                // Refreshes the viewport the same way processClick does, so the window and canvas
                // values match this frame's absolute size.
                scrollingFrame.updateViewport(absW, absH);
                hoverW = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().x());
                hoverH = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().y());
                childParentX = absX - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().x());
                childParentY = absY - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().y());
                childParentW = (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().x());
                childParentH = (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().y());
            }

            // Uses inclusive edges, as processClick does. For a ScrollingFrame, hoverW and hoverH
            // hold the window size rather than the absolute size.
            boolean isHovered = mouseX >= absX && mouseX <= absX + hoverW && mouseY >= absY && mouseY <= absY + hoverH;

            // Fires only on transitions: a cursor that stays inside fires MouseEnter once, not on
            // every call.
            if (isHovered && !go.isHovered()) {
                go.setHovered(true);
                go.getMouseEnter().fire(LuaValue.NONE);
            } else if (!isHovered && go.isHovered()) {
                go.setHovered(false);
                go.getMouseLeave().fire(LuaValue.NONE);
            }

            // Children of a ScrollingFrame are checked only while the cursor is inside its window.
            // Outside the window their hover state is left as it was.
            if (!isHovered && go instanceof ScrollingFrame) {
                continue;
            }

            // Other elements recurse whether or not they are hovered, so each descendant gets its
            // own bounds test.
            checkHoverTree(go, mouseX, mouseY, childParentX, childParentY, childParentW, childParentH);
        }
    }

    /**
     * Returns true once some ScrollingFrame under node has taken the scroll. Other elements only
     * pass the test down to their children when the cursor is inside them, and never consume it
     * themselves.
     */
    private static boolean processScroll(GuiBase node, double mouseX, double mouseY,
                                         int parentAbsX, int parentAbsY, int parentAbsW, int parentAbsH, double delta) {
        // Uses the same ZIndex ordering as processClick, so the topmost overlapping sibling is
        // tried first.
        List<GuiBase> children = new java.util.ArrayList<>(node.getChildren());
        children.sort((a, b) -> Integer.compare(
                b instanceof GuiObject obj2 ? obj2.getZIndex() : 0,
                a instanceof GuiObject obj1 ? obj1.getZIndex() : 0));
        for (GuiBase child : children) {
            if (!(child instanceof GuiObject go)) continue;
            if (!go.getVisible()) continue;

            int absW = go.computeAbsoluteWidth(parentAbsW);
            int absH = go.computeAbsoluteHeight(parentAbsH);
            int absX = go.computeAbsoluteX(parentAbsX, parentAbsW, absW);
            int absY = go.computeAbsoluteY(parentAbsY, parentAbsH, absH);

            if (go instanceof ScrollingFrame scrollingFrame) {
                scrollingFrame.updateViewport(absW, absH);
                int windowW = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().x());
                int windowH = (int) java.lang.Math.round(scrollingFrame.getAbsoluteWindowSize().y());
                boolean hit = mouseX >= absX && mouseX <= absX + windowW && mouseY >= absY && mouseY <= absY + windowH;
                // Outside the window, the frame and its children are skipped and the next sibling
                // is tried.
                if (!hit) continue;

                // Check children first
                if (processScroll(go, mouseX, mouseY,
                        absX - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().x()),
                        absY - (int) java.lang.Math.round(scrollingFrame.getCanvasPosition().y()),
                        (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().x()),
                        (int) java.lang.Math.round(scrollingFrame.getAbsoluteCanvasSize().y()),
                        delta)) {
                    return true;
                }

                // Vertical scrolling takes precedence over horizontal
                double amount = -delta * 24.0;
                // The amount is -24 per unit of delta, so a delta of 1.0 scrolls by -24 and a
                // delta of 2.5 by -60. A frame whose scrollable axes have a maximum of 0 does not
                // consume, so the loop moves on to the next sibling.
                if (scrollingFrame.canScrollVertically() && scrollingFrame.getMaxScrollY() > 0) {
                    scrollingFrame.scrollBy(0, amount);
                    return true;
                } else if (scrollingFrame.canScrollHorizontally() && scrollingFrame.getMaxScrollX() > 0) {
                    scrollingFrame.scrollBy(amount, 0);
                    return true;
                }
            } else if (mouseX >= absX && mouseX <= absX + absW && mouseY >= absY && mouseY <= absY + absH) {
                if (processScroll(go, mouseX, mouseY, absX, absY, absW, absH, delta)) {
                    return true;
                }
            }
        }
        return false;
    }
}
