/*
 * Forwards render-tick hooks to script events. Tick start fires PRE_RENDER, then RENDER_STEPPED
 * with the frame delta as a Lua number; tick end fires POST_RENDER.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.modules.events.Service.MLuaEventsService;

import org.luaj.vm2.LuaValue;

public final class MLuaClientEventHandlers {
    private MLuaClientEventHandlers() {}

    public static void onRenderTickStart(MLuaRuntime runtime, double deltaTime) {
        MLuaEventsService.PRE_RENDER.fire(LuaValue.NONE);
        MLuaEventsService.RENDER_STEPPED.fire(LuaValue.valueOf(deltaTime));
    }

    public static void onRenderTickEnd() {
        MLuaEventsService.POST_RENDER.fire(LuaValue.NONE);
    }
}
