/*
 * Contract to which MLuaApi forwards each public call except registerGlobal, which MLuaApi builds
 * on registerModule. An implementation is set through MLuaApi.install, and RuntimeMLuaApiBridge is
 * one such implementation.
 */
package dev.alrabex.api;

import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.module.MLuaModule;

import java.nio.file.Path;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_4970;

public interface MLuaApiBridge {
    void registerScriptRoot(String modId, Path path);

    void registerModule(MLuaModule module);

    void registerService(String name, Function<MLuaService.Context, MLuaService> factory);

    RegistryHandle<class_1792> registerItem(String modId, String name, Supplier<class_1792> supplier);

    void attachRegistries(String modId);

    RegistryHandle<class_2248> registerBlock(String modId, String name, Supplier<class_2248> supplier);

    RegistryHandle<class_1792> registerBlockItem(String modId, String blockName);

    RegistryHandle<class_1761> registerCreativeTab(String modId, String name, Function<class_1761.class_7913, class_1761.class_7913> config);

    class_1792 getItem(String modId, String name);

    class_2248 getBlock(String modId, String name);

    class_4970.class_2251 blockPropertiesCopy(class_2248 block);
}
