/*
 * Plugs the registry feature into the MLua module system. It names the module, supplies one
 * service factory, and publishes Lua globals for the base class chain, blocks, items, catalogs and
 * textures. It also records documentation entries whose names match those globals, with Item and
 * Block documented under the Instance parent.
 */
package dev.alrabex.modules.registry;

import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.binding.MLuaClassRegistry;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.binding.MLuaRegistryCatalogs;
import dev.alrabex.minecraft.binding.MLuaTextureBindings;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.registry.Service.MLuaRegistryService;

import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;

public class RegistryModule implements MLuaModule {
    @Override
    public String id() { return "registry"; }

    @Override
    public int priority() { return -50; }

    @Override
    public List<ServiceEntry> services() {
        // The constructor reference is handed over rather than an instance, so creating the
        // service is left to whoever consumes the entry.
        return List.of(new ServiceEntry("Registry", MLuaRegistryService::new));
    }

    @Override
    public void contributeGlobals(Globals globals) {
        // Object gets no parent; Instance is set up after it and names "Object" as its parent,
        // giving the base chain that Item and Block are documented under.
        globals.set("Object", MLuaClassRegistry.getOrCreate("Object", null));
        globals.set("Instance", MLuaClassRegistry.getOrCreate("Instance", "Object"));
        globals.set("Block", MLuaBlockWrapper.classTable());
        // The item class and both catalogs are held in locals so that the very tables published as
        // globals are the ones linked together at the end.
        LuaTable itemClass = MLuaItemWrapper.itemGlobal();
        globals.set("Item", itemClass);
        LuaTable items = MLuaRegistryCatalogs.items();
        LuaTable blocks = MLuaRegistryCatalogs.blocks();
        globals.set("Items", items);
        globals.set("Blocks", blocks);
        globals.set("Texture", MLuaTextureBindings.textureGlobal());
        // Runs last, after Item and Items are both set, tying the published item catalog to the
        // published item class.
        MLuaItemWrapper.attachCatalogs(itemClass, items);
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service(
                "Registry",
                "MLuaRegistryService",
                "Provides item, block, entity, and creative tab registration.",
                "services/registry.html"
        );
        docs.clazz("Item", "MLuaItemWrapper",
                "Represents an item stack.",
                "classes/item.html",
                "Instance"
        );
        docs.clazz("Block", "MLuaBlockWrapper",
                "Represents a block.",
                "classes/block.html",
                "Instance"
        );
    }
}
