/*
 * Static entry point through which other mods register script roots, Lua modules, globals,
 * services and registry entries with MLua. Each call is forwarded to the single MLuaApiBridge set
 * by install; until then isAvailable is false and the forwarding methods throw
 * IllegalStateException. registerGlobal instead wraps the value in an anonymous MLuaModule and
 * registers that, so the global is applied per script context.
 */
package dev.alrabex.api;

import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.common.enums.Side;
import dev.alrabex.core.MLuaContextView;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.module.MLuaModule;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_4970;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;

public final class MLuaApi {
    /**
     * Volatile so a bridge installed on one thread is seen by callers on others; a later install
     * replaces the earlier bridge.
     */
    private static volatile MLuaApiBridge bridge;

    private MLuaApi() {
    }

    public static void install(MLuaApiBridge bridge) {
        MLuaApi.bridge = Objects.requireNonNull(bridge, "bridge");
    }

    public static boolean isAvailable() {
        return bridge != null;
    }

    private static MLuaApiBridge requireBridge() {
        // Read once into a local so the null check and the returned bridge are the same object
        // even if install runs concurrently.
        MLuaApiBridge current = bridge;
        if (current == null) {
            throw new IllegalStateException(
                    "MLua runtime bridge is not installed. Ensure the Forge mod 'mlua' is loaded before calling MLuaApi."
            );
        }
        return current;
    }

    public static void registerScriptRoot(String modId, Path path) {
        requireBridge().registerScriptRoot(modId, path);
    }

    public static void registerModule(MLuaModule module) {
        requireBridge().registerModule(module);
    }

    public static void registerGlobal(String modId, String name, LuaValue value) {
        registerGlobal(modId, name, value, Side.BOTH, null);
    }

    public static void registerGlobal(String modId, String name, LuaValue value, Side side) {
        registerGlobal(modId, name, value, side, null);
    }

    public static void registerGlobal(String modId, String name, LuaValue value, Side side, ScriptType type) {
        // Checked before any bridge lookup because the anonymous module below captures both
        // values.
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(name, "name");
        // Each call registers a new module whose id joins mod id and name: modId "foo" and name
        // "bar" give "foo_global_bar".
        registerModule(new MLuaModule() {
            @Override
            public String id() {
                return modId + "_global_" + name;
            }

            @Override
            public void contributeContextGlobals(Globals globals, MLuaContextView context) {
                // Side.BOTH matches every context, any other side only contexts whose side equals
                // it; a null type applies no script-type filter.
                if (side != Side.BOTH && context.side() != side) {
                    return;
                }
                if (type != null && !context.isScriptType(type)) {
                    return;
                }
                globals.set(name, value);
            }
        });
    }

    public static void registerService(String name, Function<MLuaService.Context, MLuaService> factory) {
        requireBridge().registerService(name, factory);
    }

    public static RegistryHandle<class_1792> registerItem(String modId, String name, Supplier<class_1792> supplier) {
        return requireBridge().registerItem(modId, name, supplier);
    }

    public static void attachRegistries(String modId) {
        requireBridge().attachRegistries(modId);
    }

    public static RegistryHandle<class_2248> registerBlock(String modId, String name, Supplier<class_2248> supplier) {
        return requireBridge().registerBlock(modId, name, supplier);
    }

    public static RegistryHandle<class_1792> registerBlockItem(String modId, String blockName) {
        return requireBridge().registerBlockItem(modId, blockName);
    }

    public static RegistryHandle<class_1761> registerCreativeTab(
            String modId,
            String name,
            Function<class_1761.class_7913, class_1761.class_7913> config
    ) {
        return requireBridge().registerCreativeTab(modId, name, config);
    }

    public static class_1792 getItem(String modId, String name) {
        return requireBridge().getItem(modId, name);
    }

    public static class_2248 getBlock(String modId, String name) {
        return requireBridge().getBlock(modId, name);
    }

    public static class_4970.class_2251 blockPropertiesCopy(class_2248 block) {
        return requireBridge().blockPropertiesCopy(block);
    }
}
