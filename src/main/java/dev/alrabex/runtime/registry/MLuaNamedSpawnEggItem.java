/*
 * Spawn egg whose name, tooltip and item callbacks are all routed by a "namespace:path" key. The
 * name and tooltip come from MLuaItemHooks, and each use, consume, tick, craft and attack event
 * first calls the matching MLuaItemFactory callback. For use events a non-null callback result
 * replaces the superclass behaviour; for attacks both results are combined.
 */
package dev.alrabex.runtime.registry;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class MLuaNamedSpawnEggItem extends class_1826 {
    private final String registryName;

    public MLuaNamedSpawnEggItem(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 properties, String namespace, String path) {
        super(type, primaryColor, secondaryColor, properties);
        // Built once; the same key drives the name lookup and every callback below.
        this.registryName = namespace + ":" + path;
    }

    public class_2561 method_7864(class_1799 stack) {
        // The name comes from MLuaItemHooks by key, not from a name stored here.
        return MLuaItemHooks.itemName(this.registryName);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // Description lines go in before the superclass adds its own tooltip lines.
        MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
        super.method_7851(stack, level, tooltip, flag);
    }

    public void initializeClient(Consumer consumer) {
        MLuaItemHooks.initializeClient(consumer);
    }

    // The item callbacks stored under the egg's "namespace:path" key run as they do for the
    // scripted tools of MLuaItemFactory.
    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 livingEntity) {
        // The callback runs first; the stack returned is always the superclass result.
        MLuaItemFactory.invokeOnConsume(registryName, stack, level, livingEntity);
        return super.method_7861(stack, level, livingEntity);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // A null result means no callback handled the use, so the default spawn egg behaviour
        // runs.
        class_1271<class_1799> handled = MLuaItemFactory.invokeOnUse(registryName, level, player, hand);
        return handled != null ? handled : super.method_7836(level, player, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Same fallback as method_7836: only a null result lets the superclass handle using the
        // egg on a block.
        class_1269 handled = MLuaItemFactory.invokeOnUseOnBlock(registryName, context);
        return handled != null ? handled : super.method_7884(context);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // The callback runs on each inventory tick before the superclass tick.
        MLuaItemFactory.invokeOnInventoryTick(registryName, stack, level, entity, slot, selected);
        super.method_7888(stack, level, entity, slot, selected);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 level, class_1657 player) {
        // The crafted callback runs first and the superclass hook is always called afterwards.
        MLuaItemFactory.invokeOnCrafted(registryName, stack, level, player);
        super.method_7843(stack, level, player);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Because of short-circuit evaluation, a false callback result skips the superclass call
        // and returns false.
        return MLuaItemFactory.invokeOnAttackEntity(registryName, stack, target, attacker) && super.method_7873(stack, target, attacker);
    }
}
