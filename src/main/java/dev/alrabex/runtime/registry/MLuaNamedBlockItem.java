/*
 * Block item that shows a literal name derived from its registry name and adds description lines
 * to its tooltip. The lines are found by the item's registry id, first under the ITEM kind and
 * then under the BLOCK kind, and are added before the superclass tooltip lines.
 */
package dev.alrabex.runtime.registry;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MLuaNamedBlockItem extends class_1747 {
    private final String displayName;

    public MLuaNamedBlockItem(class_2248 block, class_1792.class_1793 properties, String registryName) {
        super(block, properties);
        this.displayName = MLuaRegistryNameHelper.displayName(registryName);
    }

    /**
     * The stack is ignored; every stack of this item shows the same name.
     */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470(this.displayName);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // The registry lookup for this item yields its id, or null if the item is not registered,
        // in which case no description is added.
        class_2960 rl = class_7923.field_41178.method_10221(this);
        if (rl != null) {
            List<String> desc = MLuaLoaderRegistry.getItemDescription(rl.method_12836(), rl.method_12832());
            // Fall back to the description registered for the block itself
            if (desc == null) {
                desc = MLuaLoaderRegistry.getBlockDescription(rl.method_12836(), rl.method_12832());
            }
            if (desc != null) {
                for (String line : desc) {
                    // Each line becomes a literal text styled italic and gray (0x808080).
                    tooltip.add(class_2561.method_43470(line).method_27694(s -> s.method_10978(true).method_36139(0x808080)));
                }
            }
        }
        // Called after the description so the description lines come first in the tooltip.
        super.method_7851(stack, level, tooltip, flag);
    }

    /**
     * Client setup is handed to MLuaItemHooks unchanged.
     */
    public void initializeClient(Consumer consumer) {
        MLuaItemHooks.initializeClient(consumer);
    }
}
