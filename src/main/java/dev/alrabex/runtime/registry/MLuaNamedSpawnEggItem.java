package dev.alrabex.runtime.registry;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * Spawn egg that keeps its full id. Naming and tooltip text go through MLuaItemHooks rather than
 * MLuaRegistryNameHelper.
 */
public class MLuaNamedSpawnEggItem extends class_1826 {
    private final String registryName;

    public MLuaNamedSpawnEggItem(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 properties, String namespace, String path) {
        super(type, primaryColor, secondaryColor, properties);
        // Stored as "namespace:path", e.g. "mymod:fox_egg". This is the form passed to itemName.
        this.registryName = namespace + ":" + path;
    }

    public class_2561 method_7864(class_1799 stack) {
        return MLuaItemHooks.itemName(this.registryName);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // Description lines are appended before super's lines, so they precede the spawn egg's own
        // tooltip.
        MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
        super.method_7851(stack, level, tooltip, flag);
    }

    public void initializeClient(Consumer consumer) {
        MLuaItemHooks.initializeClient(consumer);
    }
}
