/*
 * Registers the Attribute service under module id "attribute" with priority 12, supplying the
 * MLuaAttributeService constructor as its factory. It also adds one documentation entry for the
 * service, pointing at services/attribute.html.
 */
package dev.alrabex.modules.attribute;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.attribute.Service.MLuaAttributeService;

import java.util.List;

/**
 * <p>Contributes:</p>
 * <ul>
 *   <li>{@code Attribute} service (GetAttribute, SetBaseValue, GetModifiers, AddModifier,
 *       RemoveModifier, GetRegisteredAttributes)</li>
 * </ul>
 */
public class AttributeModule implements MLuaModule {

    @Override
    public String id() { return "attribute"; }

    @Override
    public int priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Attribute", MLuaAttributeService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        // Service
        docs.service("Attribute", "MLuaAttributeService",
                "Service for managing entity attribute modifiers.", "services/attribute.html");
    }
}
