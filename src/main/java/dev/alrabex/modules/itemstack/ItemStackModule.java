/*
 * Registers the "itemstack" module. services() supplies one ItemStackService entry whose
 * constructor reference receives a Context, and contributeDocs publishes its description and page
 * path under the same service name.
 */
package dev.alrabex.modules.itemstack;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.itemstack.Service.MLuaItemStackService;

import java.util.List;

public final class ItemStackModule implements MLuaModule {
    @Override
    public String id() {
        return "itemstack";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("ItemStackService", MLuaItemStackService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("ItemStackService", "MLuaItemStackService", "Create, clone, inspect, and mutate Minecraft ItemStack values.", "services/item-stack.html");
    }
}
