/*
 * Registers the "inventory" module. services() offers one "InventoryService" entry, built from a
 * Context through MLuaInventoryService's constructor reference. contributeDocs publishes that
 * service's description and page path under the same name.
 */
package dev.alrabex.modules.inventory;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.inventory.Service.MLuaInventoryService;

import java.util.List;

public final class InventoryModule implements MLuaModule {
    @Override
    public String id() {
        return "inventory";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("InventoryService", MLuaInventoryService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("InventoryService", "MLuaInventoryService", "Access player inventories and common container operations from Lua.", "services/inventory.html");
    }
}
