/*
 * Connects client-side hooks to Fabric. Overlay renderers are registered on the HUD render event
 * straight away. Key mappings and model layers are held in lists until a caller drains them with
 * the flush methods. Input handling runs MLuaInputHandler at the end of every client tick and
 * installs GLFW mouse-button and scroll callbacks on the game window. Those callbacks are
 * installed at most once per instance, retried from a start-of-tick listener while the window is
 * missing, and chained to the callbacks they replace so that unconsumed events still reach them.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.ClientBridge;
import dev.alrabex.runtime.client.MLuaInputHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;
import org.lwjgl.glfw.GLFWScrollCallbackI;

public final class FabricClientBridge implements ClientBridge {
    private final List<Object> keyBindings = new ArrayList<>();
    private final List<Object[]> modelLayers = new ArrayList<>();
    private boolean glfwRegistered = false;

    @Override
    public void registerOverlay(String id, Consumer<Object> renderer) {
        // Only the draw context is passed on; the tick delta from the HUD event is dropped.
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> renderer.accept(drawContext));
    }

    @Override
    public void registerKeyBinding(Object keyMapping) {
        // Only queued here; nothing reaches the game until flushKeyBindings hands each entry to
        // its action.
        keyBindings.add(keyMapping);
    }

    @Override
    public void registerModelLayer(Object layerLocation, Object modelPart) {
        // Stored as a two-slot array: slot 0 is the layer location and slot 1 the model part, read
        // back in that order by flushModelLayers.
        modelLayers.add(new Object[]{layerLocation, modelPart});
    }

    @Override
    public void registerInputHandlers() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> MLuaInputHandler.handleClientTick());

        registerGlfwCallbacks();
    }

    private void registerGlfwCallbacks() {
        // Keeps a second call, or a retry listener firing after success, from wrapping the already
        // wrapped callbacks again.
        if (glfwRegistered) return;

        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null || mc.method_22683() == null) {
            // Window not ready yet; retry on a later tick
            ClientTickEvents.START_CLIENT_TICK.register(client -> {
                if (!glfwRegistered && client.method_22683() != null) {
                    registerGlfwCallbacks();
                }
            });
            return;
        }

        // Set before installing, so any pending retry listener stops calling back in.
        glfwRegistered = true;
        long window = mc.method_22683().method_4490();

        // Passing null returns the callback currently installed, which is captured so the new one
        // can chain to it.
        org.lwjgl.glfw.GLFWMouseButtonCallbackI oldMouseBtn =
            org.lwjgl.glfw.GLFW.glfwSetMouseButtonCallback(window, null);
        org.lwjgl.glfw.GLFW.glfwSetMouseButtonCallback(window,
            (w, button, action, mods) -> {
                boolean handled = false;
                if (w == window) {
                    handled = MLuaInputHandler.handleMouseButton(button, action);
                }
                // A click the handler reports as handled is not passed to the previous callback,
                // so the game never sees it.
                if (!handled && oldMouseBtn != null) {
                    oldMouseBtn.invoke(w, button, action, mods);
                }
            });

        org.lwjgl.glfw.GLFWScrollCallbackI oldScroll =
            org.lwjgl.glfw.GLFW.glfwSetScrollCallback(window, null);
        org.lwjgl.glfw.GLFW.glfwSetScrollCallback(window,
            (w, xOffset, yOffset) -> {
                boolean handled = false;
                if (w == window) {
                    // Only the vertical offset is given to the handler; the horizontal offset only
                    // reaches the previous callback.
                    handled = MLuaInputHandler.handleMouseScroll(yOffset);
                }
                if (!handled && oldScroll != null) {
                    oldScroll.invoke(w, xOffset, yOffset);
                }
            });
    }

    public void flushKeyBindings(Consumer<Object> action) {
        for (Object kb : keyBindings) {
            action.accept(kb);
        }
        // Cleared after the loop, so a second flush with nothing new queued does nothing; the
        // action must not queue key bindings while this loop runs, or the ArrayList iterator
        // throws.
        keyBindings.clear();
    }

    public void flushModelLayers(BiConsumer<Object, Object> action) {
        for (Object[] pair : modelLayers) {
            action.accept(pair[0], pair[1]);
        }
        // Cleared for the same reason as flushKeyBindings, so each layer is handed over once.
        modelLayers.clear();
    }
}
