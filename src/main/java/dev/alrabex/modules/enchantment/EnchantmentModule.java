/*
 * Declares the "enchantment" module with priority 12. It registers MLuaEnchantmentService under
 * the name "Enchantment" and adds a documentation entry that ties the service to its description
 * and page path.
 */
package dev.alrabex.modules.enchantment;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.enchantment.Service.MLuaEnchantmentService;

import java.util.List;

public class EnchantmentModule implements MLuaModule {

    @Override public String id() { return "enchantment"; }
    @Override public int priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Enchantment", MLuaEnchantmentService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Enchantment", "MLuaEnchantmentService",
                "Service for managing enchantments on items.",
                "services/enchantment.html");
    }
}
