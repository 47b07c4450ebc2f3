/*
 * Registers the bossbar module: one service named BossBar, built through the MLuaBossBarService
 * constructor reference, plus one documentation entry that links the service to its page.
 */
package dev.alrabex.modules.bossbar;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.bossbar.Service.MLuaBossBarService;

import java.util.List;

/**
 * Provides the BossBar service, which manages server-side boss bars
 * via {@link MLuaBossBarService}.
 */
public class BossBarModule implements MLuaModule {
    @Override public String id() { return "bossbar"; }
    @Override public int priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        // List.of returns an unmodifiable one-entry list, and the constructor reference fits a
        // factory that takes a Context.
        return List.of(
                new ServiceEntry("BossBar", MLuaBossBarService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("BossBar", "MLuaBossBarService", "Service for creating and managing boss bars.", "services/boss-bar.html");
    }
}
