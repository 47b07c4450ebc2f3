/*
 * Declares the "components" module, which supplies one Lua service named "Components" built by
 * MLuaComponentsService and adds its documentation entries to the doc builder.
 */
package dev.alrabex.modules.components;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.components.Service.MLuaComponentsService;

import java.util.List;

public final class ComponentsModule implements MLuaModule {
    @Override
    public String id() {
        return "components";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Components", MLuaComponentsService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        // Adds a service doc page and a class doc page for the EntityComponent handle. The last
        // argument ("Instance") is passed through to the builder as given.
        docs.service("Components", "MLuaComponentsService",
                "Attach reusable Lua behavior components to entities with tick and event callbacks.",
                "services/components.html");
        docs.clazz("EntityComponent", "MLuaComponentsService",
                "Mutable entity behavior component handle returned by Components:Attach.",
                "classes/entity-component.html", "Instance");
    }
}
