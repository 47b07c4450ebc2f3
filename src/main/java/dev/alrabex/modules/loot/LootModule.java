/*
 * Registers the "loot" module with one service named "LootTable", created through
 * MLuaLootTableService's Context constructor. It overrides priority() to return 12 and adds the
 * service's documentation entry.
 */
package dev.alrabex.modules.loot;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.loot.Service.MLuaLootTableService;

import java.util.List;

public class LootModule implements MLuaModule {
    @Override
    public String id() {
        return "loot";
    }

    @Override
    public int priority() {
        return 12;
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("LootTable", MLuaLootTableService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service(
                "LootTable",
                "MLuaLootTableService",
                "Service for creating loot table builders.",
                "services/loot-table.html"
        );
    }

}
