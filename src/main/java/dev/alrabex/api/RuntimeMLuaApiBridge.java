/*
 * Implements MLuaApiBridge by forwarding to runtime singletons: script roots and services go to
 * MLuaRuntime, modules to MLuaModuleLoader, and registry work to LoaderApi.registry() with the
 * matching RegistryKind. Lookups return null when nothing is registered under the given name. A
 * creative tab is built inside the supplier passed to the registry, so its builder is only created
 * when that supplier is called.
 */
package dev.alrabex.api;

import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loader.impl.fabric.FabricRegistryBridge;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.mc.impl.fabric.FabricRegistryWiring;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.module.MLuaModuleLoader;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_4970;

public final class RuntimeMLuaApiBridge implements MLuaApiBridge {
    @Override
    public void registerScriptRoot(String modId, Path path) {
        MLuaRuntime.get().registerScriptRoot(modId, path);
    }

    @Override
    public void registerModule(MLuaModule module) {
        MLuaModuleLoader.get().register(module);
    }

    @Override
    public void registerService(String name, Function<MLuaService.Context, MLuaService> factory) {
        MLuaRuntime.get().services().register(name, factory);
    }

    @Override
    public RegistryHandle<class_1792> registerItem(String modId, String name, Supplier<class_1792> supplier) {
        return LoaderApi.registry().register(RegistryKind.ITEM, modId, name, supplier);
    }

    @Override
    public void attachRegistries(String modId) {
        // Wiring happens only when the active registry is a FabricRegistryBridge; with any other
        // registry the call does nothing.
        if (LoaderApi.registry() instanceof FabricRegistryBridge fabric) FabricRegistryWiring.wire(fabric);
    }

    @Override
    public RegistryHandle<class_2248> registerBlock(String modId, String name, Supplier<class_2248> supplier) {
        return LoaderApi.registry().register(RegistryKind.BLOCK, modId, name, supplier);
    }

    @Override
    public RegistryHandle<class_1792> registerBlockItem(String modId, String blockName) {
        // The supplier is null; what BLOCK_ITEM builds from the block name is left to the
        // registry.
        return LoaderApi.registry().register(RegistryKind.BLOCK_ITEM, modId, blockName, null);
    }

    @Override
    public RegistryHandle<class_1761> registerCreativeTab(
            String modId,
            String name,
            Function<class_1761.class_7913, class_1761.class_7913> config
    ) {
        // Checked at registration, so a null config fails here rather than later inside the
        // supplier.
        Objects.requireNonNull(config, "config");
        // The caller's config is applied first, then method_47321 with class_2561.method_43471 of
        // "itemGroup.<modId>.<name>", then method_47324; modId "foo" and name "gems" give
        // "itemGroup.foo.gems".
        return LoaderApi.registry().register(
                RegistryKind.CREATIVE_TAB,
                modId,
                name,
                () -> config.apply(createCreativeTabBuilder())
                        .method_47321(class_2561.method_43471("itemGroup." + modId + "." + name))
                        .method_47324()
        );
    }

    @Override
    public class_1792 getItem(String modId, String name) {
        RegistryHandle<class_1792> handle = LoaderApi.registry().get(RegistryKind.ITEM, modId, name);
        // A missing registration yields null rather than an exception.
        return handle == null ? null : handle.get();
    }

    @Override
    public class_2248 getBlock(String modId, String name) {
        RegistryHandle<class_2248> handle = LoaderApi.registry().get(RegistryKind.BLOCK, modId, name);
        return handle == null ? null : handle.get();
    }

    @Override
    public class_4970.class_2251 blockPropertiesCopy(class_2248 block) {
        return class_4970.class_2251.method_9630(block);
    }

    /**
     * Takes the loader's builder first; then tries a no-argument builder(), then builder(Row, int)
     * with Row.TOP and column 0. Throws IllegalStateException if none exists.
     */
    private class_1761.class_7913 createCreativeTabBuilder() {
        try {
            // An UnsupportedOperationException from the loader moves on to the reflective builder
            // lookups below.
            return (class_1761.class_7913) LoaderApi.registry().createCreativeTabBuilder();
        } catch (UnsupportedOperationException ignored) {
        }
        try {
            // Looked up by name at run time; a missing or failing method throws
            // ReflectiveOperationException and falls through to the next attempt.
            return (class_1761.class_7913) class_1761.class.getMethod("builder").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
        // Fall back to the builder overload that takes a row and column.
        try {
            Class<?> rowClass = Class.forName("net.minecraft.world.item.CreativeModeTab$Row");
            Object topRow = rowClass.getField("TOP").get(null);
            return (class_1761.class_7913) class_1761.class.getMethod("builder", rowClass, int.class)
                    .invoke(null, topRow, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create CreativeModeTab builder", e);
        }
    }
}
