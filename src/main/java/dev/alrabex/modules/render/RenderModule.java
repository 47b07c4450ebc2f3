/*
 * Registers the render module under the id "render" with a single RenderService factory and two
 * documentation entries, one for the service and one for RenderObject.
 */
package dev.alrabex.modules.render;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.render.Service.MLuaRenderService;

import java.util.List;

/**
 * MLua's own render module.
 */
public final class RenderModule implements MLuaModule {
    @Override
    public String id() {
        return "render";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("RenderService", MLuaRenderService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("RenderService", "MLuaRenderService",
                "Client-side HUD and projected world-space renderables.",
                "services/render.html");
        // The class name given is MLuaRenderService, matching the description that render handles
        // are returned by that service's constructors.
        docs.clazz("RenderObject", "MLuaRenderService",
                "Mutable client render handle returned by RenderService constructors.",
                "classes/render-object.html", "Instance");
    }
}
