/*
 * Registers the "model" module with one service, ModelService, built by MLuaModelService's
 * constructor, and adds a documentation entry giving that service, its class, a one-line summary
 * and its page.
 */
package dev.alrabex.modules.model;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.model.Service.MLuaModelService;

import java.util.List;

public final class ModelModule implements MLuaModule {
    @Override
    public String id() { return "model"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("ModelService", MLuaModelService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("ModelService", "MLuaModelService",
                "Client-side model part overrides for humanoid and layered cosmetic parts.",
                "services/model.html");
    }
}
