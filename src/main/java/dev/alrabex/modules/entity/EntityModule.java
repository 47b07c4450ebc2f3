/*
 * Registers the Lua entity service under module id "entity": services() returns one ServiceEntry
 * whose factory builds MLuaEntityService, and contributeDocs adds its documentation entry.
 */
package dev.alrabex.modules.entity;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.entity.Service.MLuaEntityService;

import java.util.List;

public final class EntityModule implements MLuaModule {
    @Override public String id() { return "entity"; }

    @Override
    public List<ServiceEntry> services() {
        // The name "EntityService" matches the one in contributeDocs and MLuaEntityService.name().
        return List.of(new ServiceEntry("EntityService", MLuaEntityService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("EntityService", "MLuaEntityService",
            "Query, spawn, move, damage, and remove Minecraft entities from Lua.",
            "services/entity-service.html");
    }
}
