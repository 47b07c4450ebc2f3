/*
 * Drains the registrations queued in FabricRegistryBridge into the game's built-in registries.
 * Each one is registered under a "modId:name" identifier, and its handle is then bound to the
 * registered instance. After the flush, any pending visual block entity types are registered. The
 * queue order matters, because block items built here look up their block's handle, which is bound
 * earlier in the same flush.
 */
package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricRegistryBridge;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.runtime.registry.MLuaNamedBlockItem;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1842;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_7923;

/**
 * Wires {@link FabricRegistryBridge} queued registrations into the live Fabric registries.
 */
public final class FabricRegistryWiring {

    private FabricRegistryWiring() {}

    /**
     * Flushes all buffered registrations, binds {@link dev.alrabex.loaderapi.RegistryHandle}s,
     * and registers pending visual block entity types.
     *
     * @param bridge registry bridge to flush
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void wire(FabricRegistryBridge bridge) {
        // Runs once per queued registration, in queue order.
        bridge.flush(reg -> {
            // Builds the identifier from the text "modId:name", passing ':' as the separator. For
            // example, mod "foo" and name "bar" give "foo:bar".
            class_2960 id = class_2960.method_12838(reg.modId() + ":" + reg.name(), ':');

            switch (reg.kind()) {
                case ITEM -> {
                    // The supplier is called once here. The bound handle returns this same
                    // captured instance instead of calling the supplier again. A supplier that
                    // returns another type fails here with ClassCastException.
                    class_1792 item = (class_1792) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_41178, id, item);
                    bridge.bindHandle(reg.key(), () -> item);
                }
                case BLOCK -> {
                    class_2248 block = (class_2248) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_41175, id, block);
                    bridge.bindHandle(reg.key(), () -> block);
                }
                case BLOCK_ITEM -> {
                    // A null supplier means the block item is built from the block registered
                    // under the same mod and name. That block must already be bound by an earlier
                    // BLOCK entry in this flush.
                    class_1747 blockItem = reg.supplier() != null
                        ? (class_1747) reg.supplier().get()
                        : createBlockItem(bridge, reg.modId(), reg.name());
                    class_2378.method_10230(class_7923.field_41178, id, blockItem);
                    bridge.bindHandle(reg.key(), () -> blockItem);
                }
                case ENTITY -> {
                    class_1299<?> entityType = (class_1299<?>) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_41177, id, entityType);
                    // Attributes are optional. Only a class_5132 result is registered as the
                    // entity's default attributes, and the entity type is still registered and
                    // bound when the result has any other type.
                    if (reg.attributes() != null) {
                        Object attributes = reg.attributes().get();
                        if (attributes instanceof class_5132 supplier) {
                            FabricDefaultAttributeRegistry.register(
                                (class_1299) entityType,
                                supplier
                            );
                        }
                    }
                    bridge.bindHandle(reg.key(), () -> entityType);
                }
                case PARTICLE -> {
                    Object particle = reg.supplier().get();
                    // A supplier result that is not a class_2400 is neither registered nor bound,
                    // so its handle stays unbound.
                    if (particle instanceof class_2400 particleType) {
                        class_2378.method_10230(class_7923.field_41180, id, particleType);
                        bridge.bindHandle(reg.key(), () -> particleType);
                    }
                }
                case POTION -> {
                    class_1842 potion = (class_1842) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_41179, id, potion);
                    bridge.bindHandle(reg.key(), () -> potion);
                }
                case MOB_EFFECT -> {
                    class_1291 effect = (class_1291) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_41174, id, effect);
                    bridge.bindHandle(reg.key(), () -> effect);
                }
                case CREATIVE_TAB -> {
                    class_1761 tab = (class_1761) reg.supplier().get();
                    class_2378.method_10230(class_7923.field_44687, id, tab);
                    bridge.bindHandle(reg.key(), () -> tab);
                }
                // Any other kind is ignored, and its handle is not bound.
                default -> {
                }
            }
        });

        // Runs only after every queued registration above has been processed.
        bridge.registerPendingVisualBlockEntityTypes();
    }

    /**
     * Looks up the block handle bound earlier in this flush and wraps the block in an
     * MLuaNamedBlockItem with default item settings.
     */
    private static class_1747 createBlockItem(FabricRegistryBridge bridge, String modId, String name) {
        RegistryHandle<class_2248> blockHandle = bridge.get(RegistryKind.BLOCK, modId, name);
        class_2248 block = blockHandle == null ? null : blockHandle.get();
        // Covers both a missing handle and a handle whose block is still null.
        if (block == null) {
            throw new IllegalStateException("[MLua] Block item '" + modId + ":" + name + "' was registered before its block.");
        }
        // Passes the "modId:name" text as the item's name, the same string the identifier was
        // built from.
        return new MLuaNamedBlockItem(block, new class_1792.class_1793(), modId + ":" + name);
    }
}
