/*
 * Turns a Lua-supplied property map into Minecraft item instances: either named items, or items
 * whose events call Lua functions registered in MLuaBehaviorRegistry. createNamed and
 * createScripted both resolve the map through definition() into an ItemDefinition holding kind,
 * tier, damage and speed. They then switch on the kind, building the ITEM class or an anonymous
 * subclass of one of five tool classes, and each branch gets its settings from makeProperties.
 * makeProperties starts from copyProperties, which copies settings from an existing item named by
 * "copy", and then applies explicit keys on top. An unknown kind, tier, rarity or craft remainder,
 * a missing food nutrition, or positive durability combined with a stack size above 1 fails with
 * IllegalArgumentException while the item is being built.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.scripted.MLuaBehaviorRegistry;
import dev.alrabex.minecraft.scripted.MLuaScriptedItem;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1792;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Has no fields, so every result depends only on the arguments and on the static registries the
 * methods query.
 */
public final class MLuaItemFactory {
    /**
     * Builds an item whose name comes from MLuaItemHooks.itemName(registryName); no Lua behavior
     * callbacks are wired in. definition(props) runs before makeProperties(props), so the kind and
     * tier are checked before any other property is read.
     */
    public class_1792 createNamed(Map<String, Object> props, String registryName) {
        ItemDefinition def = definition(props);
        // The switch expression covers every ItemKind constant, so it needs no default. A new
        // constant would need a branch here, in createScripted and in both default-value tables,
        // or the code stops compiling.
        return switch (def.kind()) {
            case ITEM -> new MLuaNamedItem(makeProperties(props), registryName);
            // SWORD, PICKAXE and HOE pass the damage through Math.round, so 2.5 becomes 3 and 1.4
            // becomes 1. AXE and SHOVEL pass the float unchanged.
            case SWORD -> new net.minecraft.class_1829(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                // Ignores the stack and always asks MLuaItemHooks.itemName for registryName, so
                // every stack of this item gets the same name result.
                @Override public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(registryName);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    // The hook runs before super.method_7851 on the same list, so whatever it does
                    // to the tooltip happens before the superclass's own handling of that list.
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                // Forwards the consumer unchanged to MLuaItemHooks.initializeClient, the same as
                // in every other branch.
                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }
            };
            // Same overrides as the SWORD branch. Damage is rounded here too, so the default 1.0
            // is passed as 1.
            case PICKAXE -> new net.minecraft.class_1810(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                @Override public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(registryName);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }
            };
            // AXE keeps damage as a float: the default 6.0, or a script value such as 7.5, is
            // passed through unrounded.
            case AXE -> new net.minecraft.class_1743(def.tier(), def.attackDamage(), def.attackSpeed(), makeProperties(props)) {
                @Override public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(registryName);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }
            };
            // SHOVEL also skips rounding, so its default 1.5 stays 1.5 instead of becoming 2.
            case SHOVEL -> new net.minecraft.class_1821(def.tier(), def.attackDamage(), def.attackSpeed(), makeProperties(props)) {
                @Override public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(registryName);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }
            };
            // HOE rounds its damage. The default -2.0 becomes -2, and -1.5 rounds to -1 because
            // Math.round rounds halves toward positive infinity.
            case HOE -> new net.minecraft.class_1794(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                @Override public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(registryName);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }
            };
        };
    }

    /**
     * Like createNamed, but the key serves both as the name key for MLuaItemHooks.itemName and as
     * the lookup key for callbacks in MLuaBehaviorRegistry. ITEM is handed to MLuaScriptedItem.
     * Each of the five tool subclasses routes six overrides to the six static invoke helpers
     * below.
     */
    public class_1792 createScripted(Map<String, Object> props, String behaviorKey) {
        ItemDefinition def = definition(props);
        return switch (def.kind()) {
            case ITEM -> new MLuaScriptedItem(makeProperties(props), behaviorKey);
            case SWORD -> new net.minecraft.class_1829(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                @Override
                public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    // The behavior key doubles as the name key, so the name and the callbacks of a
                    // scripted tool cannot be keyed separately.
                    return MLuaItemHooks.itemName(behaviorKey);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }

                @Override
                public net.minecraft.class_1799 method_7861(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
                    // The consume callback runs before super.method_7861 and cannot change its
                    // result. invokeOnConsume catches script errors, so super still runs and its
                    // return value is what the caller gets.
                    invokeOnConsume(behaviorKey, stack, level, livingEntity);
                    return super.method_7861(stack, level, livingEntity);
                }

                @Override
                public net.minecraft.class_1271<net.minecraft.class_1799> method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
                    // invokeOnUse returns null unless the callback returns exactly true. Null
                    // falls through to super, so a callback returning nil, false or a number
                    // leaves the superclass's use handling in charge.
                    net.minecraft.class_1271<net.minecraft.class_1799> handled = invokeOnUse(behaviorKey, level, player, hand);
                    return handled != null ? handled : super.method_7836(level, player, hand);
                }

                @Override
                public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
                    // Same null-means-fall-through contract as use: only a Lua true replaces
                    // super's result with the one built in invokeOnUseOnBlock.
                    net.minecraft.class_1269 handled = invokeOnUseOnBlock(behaviorKey, context);
                    return handled != null ? handled : super.method_7884(context);
                }

                @Override
                public void method_7888(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
                    // Runs on every call of method_7888, before super. Each call builds a new
                    // context table and a new item table before the Lua function runs.
                    invokeOnInventoryTick(behaviorKey, stack, level, entity, slot, selected);
                    super.method_7888(stack, level, entity, slot, selected);
                }

                @Override
                public void method_7843(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
                    // The crafted callback's return value is ignored, and super always runs
                    // afterwards.
                    invokeOnCrafted(behaviorKey, stack, level, player);
                    super.method_7843(stack, level, player);
                }

                // Only an explicit false from the callback suppresses super.
                @Override
                public boolean method_7873(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
                    return invokeOnAttackEntity(behaviorKey, stack, target, attacker) && super.method_7873(stack, target, attacker);
                }
            };
            // Identical wiring to the SWORD branch above; only the superclass differs, and damage
            // is rounded the same way.
            case PICKAXE -> new net.minecraft.class_1810(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                @Override
                public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(behaviorKey);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }

                @Override
                public net.minecraft.class_1799 method_7861(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
                    invokeOnConsume(behaviorKey, stack, level, livingEntity);
                    return super.method_7861(stack, level, livingEntity);
                }

                @Override
                public net.minecraft.class_1271<net.minecraft.class_1799> method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
                    net.minecraft.class_1271<net.minecraft.class_1799> handled = invokeOnUse(behaviorKey, level, player, hand);
                    return handled != null ? handled : super.method_7836(level, player, hand);
                }

                @Override
                public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
                    net.minecraft.class_1269 handled = invokeOnUseOnBlock(behaviorKey, context);
                    return handled != null ? handled : super.method_7884(context);
                }

                @Override
                public void method_7888(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
                    invokeOnInventoryTick(behaviorKey, stack, level, entity, slot, selected);
                    super.method_7888(stack, level, entity, slot, selected);
                }

                @Override
                public void method_7843(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
                    invokeOnCrafted(behaviorKey, stack, level, player);
                    super.method_7843(stack, level, player);
                }

                @Override
                public boolean method_7873(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
                    return invokeOnAttackEntity(behaviorKey, stack, target, attacker) && super.method_7873(stack, target, attacker);
                }
            };
            // Same wiring as SWORD, but the AXE superclass receives the unrounded float damage.
            case AXE -> new net.minecraft.class_1743(def.tier(), def.attackDamage(), def.attackSpeed(), makeProperties(props)) {
                @Override
                public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(behaviorKey);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }

                @Override
                public net.minecraft.class_1799 method_7861(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
                    invokeOnConsume(behaviorKey, stack, level, livingEntity);
                    return super.method_7861(stack, level, livingEntity);
                }

                @Override
                public net.minecraft.class_1271<net.minecraft.class_1799> method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
                    net.minecraft.class_1271<net.minecraft.class_1799> handled = invokeOnUse(behaviorKey, level, player, hand);
                    return handled != null ? handled : super.method_7836(level, player, hand);
                }

                @Override
                public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
                    net.minecraft.class_1269 handled = invokeOnUseOnBlock(behaviorKey, context);
                    return handled != null ? handled : super.method_7884(context);
                }

                @Override
                public void method_7888(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
                    invokeOnInventoryTick(behaviorKey, stack, level, entity, slot, selected);
                    super.method_7888(stack, level, entity, slot, selected);
                }

                @Override
                public void method_7843(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
                    invokeOnCrafted(behaviorKey, stack, level, player);
                    super.method_7843(stack, level, player);
                }

                @Override
                public boolean method_7873(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
                    return invokeOnAttackEntity(behaviorKey, stack, target, attacker) && super.method_7873(stack, target, attacker);
                }
            };
            // Same wiring as SWORD; the SHOVEL superclass also receives unrounded float damage.
            case SHOVEL -> new net.minecraft.class_1821(def.tier(), def.attackDamage(), def.attackSpeed(), makeProperties(props)) {
                @Override
                public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(behaviorKey);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }

                @Override
                public net.minecraft.class_1799 method_7861(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
                    invokeOnConsume(behaviorKey, stack, level, livingEntity);
                    return super.method_7861(stack, level, livingEntity);
                }

                @Override
                public net.minecraft.class_1271<net.minecraft.class_1799> method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
                    net.minecraft.class_1271<net.minecraft.class_1799> handled = invokeOnUse(behaviorKey, level, player, hand);
                    return handled != null ? handled : super.method_7836(level, player, hand);
                }

                @Override
                public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
                    net.minecraft.class_1269 handled = invokeOnUseOnBlock(behaviorKey, context);
                    return handled != null ? handled : super.method_7884(context);
                }

                @Override
                public void method_7888(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
                    invokeOnInventoryTick(behaviorKey, stack, level, entity, slot, selected);
                    super.method_7888(stack, level, entity, slot, selected);
                }

                @Override
                public void method_7843(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
                    invokeOnCrafted(behaviorKey, stack, level, player);
                    super.method_7843(stack, level, player);
                }

                @Override
                public boolean method_7873(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
                    return invokeOnAttackEntity(behaviorKey, stack, target, attacker) && super.method_7873(stack, target, attacker);
                }
            };
            // Same wiring as SWORD, with the damage rounded as in the named HOE branch.
            case HOE -> new net.minecraft.class_1794(def.tier(), Math.round(def.attackDamage()), def.attackSpeed(), makeProperties(props)) {
                @Override
                public net.minecraft.class_2561 method_7864(net.minecraft.class_1799 stack) {
                    return MLuaItemHooks.itemName(behaviorKey);
                }

                @Override
                public void method_7851(net.minecraft.class_1799 stack, @Nullable net.minecraft.class_1937 level, List<net.minecraft.class_2561> tooltip, net.minecraft.class_1836 flag) {
                    MLuaItemHooks.appendDescriptionTooltip(this, stack, level, tooltip, flag);
                    super.method_7851(stack, level, tooltip, flag);
                }

                public void initializeClient(Consumer consumer) {
                    MLuaItemHooks.initializeClient(consumer);
                }

                @Override
                public net.minecraft.class_1799 method_7861(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
                    invokeOnConsume(behaviorKey, stack, level, livingEntity);
                    return super.method_7861(stack, level, livingEntity);
                }

                @Override
                public net.minecraft.class_1271<net.minecraft.class_1799> method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
                    net.minecraft.class_1271<net.minecraft.class_1799> handled = invokeOnUse(behaviorKey, level, player, hand);
                    return handled != null ? handled : super.method_7836(level, player, hand);
                }

                @Override
                public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
                    net.minecraft.class_1269 handled = invokeOnUseOnBlock(behaviorKey, context);
                    return handled != null ? handled : super.method_7884(context);
                }

                @Override
                public void method_7888(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
                    invokeOnInventoryTick(behaviorKey, stack, level, entity, slot, selected);
                    super.method_7888(stack, level, entity, slot, selected);
                }

                @Override
                public void method_7843(net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
                    invokeOnCrafted(behaviorKey, stack, level, player);
                    super.method_7843(stack, level, player);
                }

                @Override
                public boolean method_7873(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
                    return invokeOnAttackEntity(behaviorKey, stack, target, attacker) && super.method_7873(stack, target, attacker);
                }
            };
        };
    }

    /**
     * Applies settings in a fixed order: the copied base first, then durability or stack size,
     * then fire resistance, rarity, craft remainder and food. Any explicit key therefore overrides
     * what "copy" brought in.
     */
    public class_1792.class_1793 makeProperties(Map<String, Object> props) {
        class_1792.class_1793 properties = copyProperties(props);
        Object durability = props.get("durability");
        Object stack = props.get("maxStackSize");

        // Durability applies whenever it is a positive number. With maxStackSize above 1 it is
        // rejected: durability 250 with maxStackSize 16 throws, while maxStackSize 1, or none, is
        // accepted. Durability 0 or below counts as absent and falls to the stack-size branch.
        if (durability instanceof Number number && number.intValue() > 0) {
            if (stack instanceof Number stackNumber && stackNumber.intValue() > 1) {
                throw new IllegalArgumentException("[MLua] Item property 'durability' cannot be combined with maxStackSize > 1");
            }
            // In this branch maxStackSize is never applied; only the durability call changes the
            // properties.
            properties.method_7895(number.intValue());
        } else if (stack instanceof Number number) {
            // Clamps into 1..64 after intValue truncates: 100 gives 64, 0 or -5 gives 1, 16.9
            // gives 16.
            int size = Math.max(1, Math.min(64, number.intValue()));
            // When size is 1 and this call throws, the catch does nothing, so the copied
            // durability stays in place.
            try {
                properties.method_7889(size);
            } catch (RuntimeException copiedDurability) {
                // Durability copied from another item already means a stack size of 1; a larger
                // size replaces it.
                if (size > 1) properties.method_7895(0).method_7889(size);
            }
        }

        // Only a real Boolean TRUE turns it on; the string "true" or the number 1 is ignored. A
        // false value cannot clear fire resistance copied from the source item.
        if (Boolean.TRUE.equals(props.get("fireResistant"))) {
            properties.method_24359();
        }

        Object rarity = props.get("rarity");
        // A rarity that is not a string is ignored. Strings go through rarity(), which throws on
        // unknown names.
        if (rarity instanceof String value) {
            properties.method_7894(rarity(value));
        }

        Object craftRemainder = props.get("craftRemainder");
        if (craftRemainder instanceof String value) {
            // The Optional from the lookup becomes null when empty, and null throws with the id. A
            // typo therefore fails at build time instead of silently leaving no remainder.
            net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_17966(MLuaResourceLocations.parse(value)).orElse(null);
            if (item == null) {
                throw new IllegalArgumentException("[MLua] Unknown craftRemainder item: " + value);
            }
            properties.method_7896(item);
        }

        Object food = props.get("food");
        // A food map replaces any food copied from the source; non-map values are ignored.
        if (food instanceof Map<?, ?> foodProperties) {
            properties.method_19265(food(foodProperties));
        }

        return properties;
    }

    /**
     * Starts from fresh properties and copies selected settings from the item named by "copy". A
     * missing, non-string or blank value, or a lookup that yields null, returns plain default
     * properties.
     */
    private net.minecraft.class_1792.class_1793 copyProperties(Map<String, Object> props) {
        Object copy = props.get("copy");
        if (copy instanceof String sourceId && !sourceId.isBlank()) {
            net.minecraft.class_1792 source = net.minecraft.class_7923.field_41178.method_10223(MLuaResourceLocations.parse(sourceId));
            if (source != null) {
                net.minecraft.class_1792.class_1793 properties = new net.minecraft.class_1792.class_1793();
                int durability = source.method_7841();
                // Copies either durability or stack size, never both. A source with durability 250
                // gives durability 250 and no explicit stack size; one with durability 0 copies
                // its stack size, e.g. 16.
                if (durability > 0) {
                    properties.method_7895(durability);
                } else {
                    properties.method_7889(source.method_7882());
                }
                if (source.method_24358()) {
                    properties.method_24359();
                }
                // Rarity is read by passing the constant stack field_8037, not a real stack of the
                // source.
                properties.method_7894(source.method_7862(net.minecraft.class_1799.field_8037));
                net.minecraft.class_4174 food = source.method_19264();
                if (food != null) {
                    properties.method_19265(food);
                }
                // A remainder is copied only when method_7857 reports one, so method_7858 is asked
                // only in that case.
                if (source.method_7857()) {
                    properties.method_7896(source.method_7858());
                }
                return properties;
            }
        }
        return new net.minecraft.class_1792.class_1793();
    }

    /**
     * Example: {kind="Axe", tier="iron"} gives AXE, the constant mapped to "iron", damage 6.0 and
     * speed -3.1 from the defaults. A missing or non-string kind is treated as "item", not as an
     * error.
     */
    private ItemDefinition definition(Map<String, Object> props) {
        String kindName = props.get("kind") instanceof String value ? value : "item";
        ItemKind kind = ItemKind.from(kindName);
        // ITEM never reads the "tier" key, so a bad tier string on a plain item does not throw.
        net.minecraft.class_1832 tier = kind == ItemKind.ITEM
                ? net.minecraft.class_1834.field_8922
                : tier(props);
        // Any Number is accepted through floatValue, so an integer 5 becomes 5.0. A non-number
        // such as the string "5" falls back to the kind's default.
        float attackDamage = props.get("attackDamage") instanceof Number value ? value.floatValue() : defaultAttackDamage(kind);
        float attackSpeed = props.get("attackSpeed") instanceof Number value ? value.floatValue() : defaultAttackSpeed(kind);
        return new ItemDefinition(kind, tier, attackDamage, attackSpeed);
    }

    /**
     * Case-insensitive lookup. A missing or non-string tier gives the same constant as "wood",
     * while an unknown string such as "copper" throws.
     */
    private net.minecraft.class_1832 tier(Map<String, Object> props) {
        Object value = props.get("tier");
        if (!(value instanceof String tier)) {
            return net.minecraft.class_1834.field_8922;
        }
        return switch (tier.toLowerCase(Locale.ROOT)) {
            case "wood", "wooden" -> net.minecraft.class_1834.field_8922;
            case "stone" -> net.minecraft.class_1834.field_8927;
            case "iron" -> net.minecraft.class_1834.field_8923;
            case "gold", "golden" -> net.minecraft.class_1834.field_8929;
            case "diamond" -> net.minecraft.class_1834.field_8930;
            case "netherite" -> net.minecraft.class_1834.field_22033;
            default -> throw new IllegalArgumentException("[MLua] Unknown item tier: " + tier);
        };
    }

    /**
     * Case-insensitive, so "RARE" matches "rare"; the exception message keeps the caller's
     * original spelling.
     */
    private net.minecraft.class_1814 rarity(String value) {
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "common" -> net.minecraft.class_1814.field_8906;
            case "uncommon" -> net.minecraft.class_1814.field_8907;
            case "rare" -> net.minecraft.class_1814.field_8903;
            case "epic" -> net.minecraft.class_1814.field_8904;
            default -> throw new IllegalArgumentException("[MLua] Unknown item rarity: " + value);
        };
    }

    /**
     * Builds food from a nested Lua map; only nutrition is required, and its absence or a
     * non-number value throws.
     */
    private net.minecraft.class_4174 food(Map<?, ?> props) {
        net.minecraft.class_4174.class_4175 food = new net.minecraft.class_4174.class_4175();
        Object nutrition = props.get("nutrition");
        if (!(nutrition instanceof Number value)) {
            throw new IllegalArgumentException("[MLua] food.nutrition is required");
        }

        // Fractions truncate and negatives clamp to 0: 4.7 gives 4, -3 gives 0.
        food.method_19238(Math.max(0, value.intValue()));

        Object saturation = props.get("saturation");
        // Saturation defaults to 0.0 when missing or not a number, and negatives clamp to 0.0,
        // while 0.6 stays 0.6.
        food.method_19237(saturation instanceof Number number ? Math.max(0.0F, number.floatValue()) : 0.0F);

        // Each of the three flags needs a real Boolean true; they are independent and can be
        // combined.
        if (Boolean.TRUE.equals(props.get("meat"))) {
            food.method_19236();
        }
        if (Boolean.TRUE.equals(props.get("alwaysEat"))) {
            food.method_19240();
        }
        if (Boolean.TRUE.equals(props.get("fast"))) {
            food.method_19241();
        }

        return food.method_19242();
    }

    /**
     * Damage used when the map has no numeric attackDamage. The switch is exhaustive over
     * ItemKind, so a new kind needs an entry here.
     */
    private static float defaultAttackDamage(ItemKind kind) {
        return switch (kind) {
            case ITEM -> 0.0F;
            case SWORD -> 3.0F;
            case PICKAXE -> 1.0F;
            case AXE -> 6.0F;
            case SHOVEL -> 1.5F;
            case HOE -> -2.0F;
        };
    }

    /**
     * Speed used when the map has no numeric attackSpeed; like the damage table, it needs an entry
     * for every ItemKind.
     */
    private static float defaultAttackSpeed(ItemKind kind) {
        return switch (kind) {
            case ITEM -> 0.0F;
            case SWORD -> -2.4F;
            case PICKAXE -> -2.8F;
            case AXE -> -3.1F;
            case SHOVEL -> -3.0F;
            case HOE -> -1.0F;
        };
    }

    /**
     * A nil lookup skips all work. Package-private static, so the anonymous tool classes here and
     * any class in the package can call it.
     */
    static void invokeOnConsume(String behaviorKey, net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1309 livingEntity) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnConsume(behaviorKey);
        if (!func.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                // Player is set only for a class_3222 instance; for other entities the key is
                // absent and reads as nil in Lua.
                if (livingEntity instanceof net.minecraft.class_3222 serverEntity) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverEntity)));
                }
                ctx.set("World", level.method_27983().method_29177().toString());
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                func.invoke(ctx);
            } catch (Exception e) {
                // Catching Exception stops a script error from reaching the caller, so the
                // override's super call still runs; only the message is logged.
                MLuaLogger.LOGGER.error("MLua item onConsume callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
    }

    /**
     * Returns a result only when the callback returns the Lua boolean true. No callback, any other
     * return value, or a thrown error gives null, which the callers treat as fall through to
     * super.
     */
    static net.minecraft.class_1271<net.minecraft.class_1799> invokeOnUse(String behaviorKey, net.minecraft.class_1937 level, net.minecraft.class_1657 player, net.minecraft.class_1268 hand) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnUse(behaviorKey);
        if (func.isnil()) return null;
        try {
            LuaTable ctx = new LuaTable();
            if (player instanceof net.minecraft.class_3222 serverPlayer) {
                ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
            }
            // World and Position come from the player, not from the level argument.
            ctx.set("World", player.method_37908().method_27983().method_29177().toString());
            ctx.set("Position", MLuaPlayerWrapper.positionTable(player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350));
            ctx.set("Hand", MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT));
            ctx.set("Item", MLuaItemWrapper.itemTable(player.method_5998(hand)));
            // The ItemStack key holds the behaviorKey string; the held stack itself is under Item.
            ctx.set("ItemStack", behaviorKey);
            Varargs result = func.invoke(ctx);
            // isboolean is checked first, so a truthy non-boolean such as 1 or "yes" does not
            // count as handling the use.
            if (result.arg1().isboolean() && result.arg1().toboolean()) {
                // Reads the hand again after the callback, so the result carries whatever the hand
                // holds once the script has run, together with the level's field_9236 flag.
                return net.minecraft.class_1271.method_29237(player.method_5998(hand), level.field_9236);
            }
        } catch (Exception e) {
            // Unlike the other helpers, logs the exception object itself rather than only its
            // message.
            MLuaLogger.LOGGER.error("MLua item onUse callback failed for '{}'", behaviorKey, e);
        }
        return null;
    }

    /**
     * Same true-or-null contract as invokeOnUse, but the player, level, position, face, hand and
     * stack all come from the context object.
     */
    static net.minecraft.class_1269 invokeOnUseOnBlock(String behaviorKey, net.minecraft.class_1838 context) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnUseOnBlock(behaviorKey);
        if (func.isnil()) return null;
        try {
            LuaTable ctx = new LuaTable();
            net.minecraft.class_1657 player = context.method_8036();
            // The player from context.method_8036 is added only when it is a class_3222.
            if (player instanceof net.minecraft.class_3222 serverPlayer) {
                ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
            }
            net.minecraft.class_2338 pos = context.method_8037();
            ctx.set("World", context.method_8045().method_27983().method_29177().toString());
            // Reports the block's center: block (10, 64, -3) gives (10.5, 64.5, -2.5).
            ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
            ctx.set("Block", MLuaBlockWrapper.blockTable(context.method_8045(), pos));
            // Face is the string method_10151 returns for the side that was clicked.
            ctx.set("Face", context.method_8038().method_10151());
            ctx.set("Hand", MCInteractionHandImpl.fromReal(context.method_20287()).name().toLowerCase(Locale.ROOT));
            ctx.set("Item", MLuaItemWrapper.itemTable(context.method_8041()));
            ctx.set("ItemStack", behaviorKey);
            Varargs result = func.invoke(ctx);
            if (result.arg1().isboolean() && result.arg1().toboolean()) {
                // Built from method_29236 with the level's field_9236 flag; unlike invokeOnUse, no
                // stack goes into the result.
                return net.minecraft.class_1269.method_29236(context.method_8045().field_9236);
            }
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("MLua item onUseOnBlock callback failed for '{}': {}", behaviorKey, e.getMessage());
        }
        return null;
    }

    /**
     * Runs on every method_7888 call of a scripted tool. Errors are logged and swallowed, so super
     * runs afterwards.
     */
    static void invokeOnInventoryTick(String behaviorKey, net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1297 entity, int slot, boolean selected) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnInventoryTick(behaviorKey);
        if (!func.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                // Player and Entity are filled by separate checks, so one entity can appear under
                // both keys, and an entity that passes neither leaves both unset.
                if (entity instanceof net.minecraft.class_3222 serverPlayer) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
                }
                ctx.set("World", level.method_27983().method_29177().toString());
                if (entity instanceof net.minecraft.class_1309 livingEntity) {
                    ctx.set("Entity", MLuaEntityWrapper.entityTable(livingEntity));
                }
                // Slot is the raw index passed in; Selected is wrapped as a Lua boolean.
                ctx.set("Slot", slot);
                ctx.set("Selected", LuaValue.valueOf(selected));
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                ctx.set("ItemStack", behaviorKey);
                func.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onInventoryTick callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
    }

    /**
     * Gives the crafted callback World, Position and Hand derived from the player; the callback's
     * return value is ignored.
     */
    static void invokeOnCrafted(String behaviorKey, net.minecraft.class_1799 stack, net.minecraft.class_1937 level, net.minecraft.class_1657 player) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnCrafted(behaviorKey);
        if (!func.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                if (player instanceof net.minecraft.class_3222 serverPlayer) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
                }
                // World comes from the player's level, not from the level parameter.
                ctx.set("World", player.method_37908().method_27983().method_29177().toString());
                ctx.set("Position", MLuaPlayerWrapper.positionTable(player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350));
                // fromReal reports a null from method_6058 as main_hand.
                ctx.set("Hand", MCInteractionHandImpl.fromReal(player.method_6058()).name().toLowerCase(Locale.ROOT));
                ctx.set("ItemStack", behaviorKey);
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                func.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onCrafted callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
    }

    /**
     * False only when the callback returns an explicit false; the caller then skips super. A
     * missing callback or a thrown error gives true.
     */
    static boolean invokeOnAttackEntity(String behaviorKey, net.minecraft.class_1799 stack, net.minecraft.class_1309 target, net.minecraft.class_1309 attacker) {
        LuaValue func = MLuaBehaviorRegistry.getItemOnAttackEntity(behaviorKey);
        if (func.isnil()) return true;
        try {
            // Unlike the other helpers, the context has no World or Position key. Player is set
            // only when the attacker is a class_3222.
            LuaTable ctx = new LuaTable();
            ctx.set("Item", MLuaItemWrapper.itemTable(stack));
            ctx.set("Entity", MLuaEntityWrapper.entityTable(target));
            if (attacker instanceof net.minecraft.class_3222 serverPlayer) {
                ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
            }
            ctx.set("ItemStack", behaviorKey);
            Varargs result = func.invoke(ctx);
            // Traced: returning false gives false; true, nil, 0 or no value at all gives true,
            // since only a boolean false passes both checks.
            return !(result.arg1().isboolean() && !result.arg1().toboolean());
        } catch (Exception e) {
            MLuaLogger.LOGGER.error("MLua item onAttackEntity callback failed for '{}': {}", behaviorKey, e.getMessage());
        }
        return true;
    }

    /**
     * Each constant maps to one branch in createNamed and in createScripted, and to one entry in
     * each default table.
     */
    private enum ItemKind {
        ITEM,
        SWORD,
        PICKAXE,
        AXE,
        SHOVEL,
        HOE;

        /**
         * Case-insensitive, with aliases: "Spade" gives SHOVEL and "weapon" gives SWORD. Any other
         * string, including a blank one, throws.
         */
        public static ItemKind from(String value) {
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "item", "generic" -> ITEM;
                case "sword", "weapon" -> SWORD;
                case "pickaxe", "pick" -> PICKAXE;
                case "axe" -> AXE;
                case "shovel", "spade" -> SHOVEL;
                case "hoe" -> HOE;
                default -> throw new IllegalArgumentException("[MLua] Unknown item kind: " + value);
            };
        }
    }

    /**
     * Carries the values resolved in definition() to the creation switches. For ITEM the tier is
     * always field_8922, and damage and speed are already filled from the defaults when absent.
     */
    private record ItemDefinition(ItemKind kind, net.minecraft.class_1832 tier, float attackDamage, float attackSpeed) {}
}
