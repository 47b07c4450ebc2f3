/*
 * Registers a single service named Advancements, built from a Context by MLuaAdvancementService's
 * constructor, and one matching service doc entry. side() keeps the BOTH default, so the
 * server-only check lives in the service itself.
 */
package dev.alrabex.modules.advancements;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.advancements.Service.MLuaAdvancementService;

import java.util.List;

/**
 * Advancement service &mdash; controlled advancement granting.
 */
public final class AdvancementsModule implements MLuaModule {

    @Override
    public String id() {
        return "advancements";
    }

    @Override
    public List<ServiceEntry> services() {
        // The constructor reference serves as the Function<Context, MLuaService> factory.
        return List.of(
                new ServiceEntry("Advancements", MLuaAdvancementService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Advancements", "MLuaAdvancementService",
                "Provides server-side advancement lookup and progress control.",
                "services/advancements.html");
    }

}
