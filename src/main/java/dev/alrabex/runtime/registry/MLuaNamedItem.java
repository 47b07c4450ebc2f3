/*
 * Plain item with a literal name built from its registry name and tooltip lines taken from the
 * description stored for its id under the ITEM kind. Unlike the block item, it has no fallback to
 * a block description.
 */
package dev.alrabex.runtime.registry;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MLuaNamedItem extends class_1792 {
    private final String displayName;

    public MLuaNamedItem(class_1792.class_1793 properties, String registryName) {
        super(properties);
        this.displayName = MLuaRegistryNameHelper.displayName(registryName);
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470(this.displayName);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // Reverse registry lookup; an unregistered item gives null and gets no description lines.
        class_2960 rl = class_7923.field_41178.method_10221(this);
        if (rl != null) {
            List<String> desc = MLuaLoaderRegistry.getItemDescription(rl.method_12836(), rl.method_12832());
            if (desc != null) {
                for (String line : desc) {
                    // Each description line is added as italic text in gray 0x808080, in list
                    // order.
                    tooltip.add(class_2561.method_43470(line).method_27694(s -> s.method_10978(true).method_36139(0x808080)));
                }
            }
        }
        // The superclass tooltip lines follow the description lines.
        super.method_7851(stack, level, tooltip, flag);
    }

    public void initializeClient(Consumer consumer) {
        MLuaItemHooks.initializeClient(consumer);
    }
}
