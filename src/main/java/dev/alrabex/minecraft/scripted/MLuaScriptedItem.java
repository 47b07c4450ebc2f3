/*
 * Defines an item whose behavior comes from Lua callbacks that MLuaBehaviorRegistry looks up by
 * the behaviorKey given at construction. Each overridden hook fetches its callback and, when the
 * callback is nil, goes straight to the superclass. Otherwise it builds a fresh LuaTable context
 * (player, world id, item wrapper, hand, block or slot data) and invokes the callback. A callback
 * exception is caught and logged with the key, and the superclass method then runs as if no
 * callback existed. For onUse and onUseOnBlock a Lua true skips the superclass; for onAttackEntity
 * a Lua false does.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.world.MCInteractionHandImpl;
import dev.alrabex.minecraft.binding.MLuaBlockWrapper;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;
import dev.alrabex.runtime.registry.MLuaItemHooks;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;
import dev.alrabex.runtime.registry.MLuaRegistryNameHelper;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class MLuaScriptedItem extends class_1792 {

    /**
     * Key for every MLuaBehaviorRegistry lookup and every failure log, also handed to scripts as
     * the ItemStack value in every context except onConsume's.
     */
    private final String behaviorKey;
    /**
     * Computed once from behaviorKey, then returned as literal text by method_7864 whatever the
     * stack.
     */
    private final String displayName;

    public MLuaScriptedItem(class_1793 properties, String behaviorKey) {
        super(properties);
        this.behaviorKey = behaviorKey;
        this.displayName = MLuaRegistryNameHelper.displayName(behaviorKey);
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470(displayName);
    }

    public void initializeClient(Consumer consumer) {
        MLuaItemHooks.initializeClient(consumer);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // The id is this item instance's registry key; a null id or a null description skips the
        // script lines, leaving only what super adds.
        class_2960 id = class_7923.field_41178.method_10221(this);
        if (id != null) {
            List<String> desc = MLuaLoaderRegistry.getItemDescription(id.method_12836(), id.method_12832());
            if (desc != null) {
                for (String line : desc) {
                    tooltip.add(class_2561.method_43470(line).method_27694(style -> style.method_10978(true).method_36139(8421504)));
                }
            }
        }
        // Called after the description loop, so script lines come before any lines super appends.
        super.method_7851(stack, level, tooltip, flag);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 livingEntity) {
        // The context gets Player only when the consumer is a class_3222, plus World as the level
        // id string and the Item wrapper, with no ItemStack key. The callback's return value is
        // ignored, and super always decides the returned stack.
        LuaValue onConsume = MLuaBehaviorRegistry.getItemOnConsume(behaviorKey);
        if (!onConsume.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                if (livingEntity instanceof class_3222 serverPlayer) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
                }
                ctx.set("World", level.method_27983().method_29177().toString());
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                onConsume.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onConsume callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        return super.method_7861(stack, level, livingEntity);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only a Lua boolean true counts: nil, false, a number or a string, like an exception,
        // falls through to super. On true, the stack in the used hand is returned through
        // method_29237 with the level's field_9236 flag.
        LuaValue onUse = MLuaBehaviorRegistry.getItemOnUse(behaviorKey);
        if (!onUse.isnil()) {
            try {
                LuaTable ctx = createContext(player, hand);
                Varargs result = onUse.invoke(ctx);
                if (result.arg1().isboolean() && result.arg1().toboolean()) {
                    return class_1271.method_29237(player.method_5998(hand), level.field_9236);
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onUse callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        return super.method_7836(level, player, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Same rule as onUse: only a Lua boolean true returns method_29236 for the context level's
        // field_9236 flag and skips super.
        LuaValue onUseOnBlock = MLuaBehaviorRegistry.getItemOnUseOnBlock(behaviorKey);
        if (!onUseOnBlock.isnil()) {
            try {
                LuaTable ctx = createUseOnBlockContext(context);
                Varargs result = onUseOnBlock.invoke(ctx);
                if (result.arg1().isboolean() && result.arg1().toboolean()) {
                    return class_1269.method_29236(context.method_8045().field_9236);
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onUseOnBlock callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        return super.method_7884(context);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // Runs on every call of this hook and builds a new context each time, so nothing a script
        // stores in the table survives to the next call.
        LuaValue onInventoryTick = MLuaBehaviorRegistry.getItemOnInventoryTick(behaviorKey);
        if (!onInventoryTick.isnil()) {
            try {
                LuaTable ctx = createInventoryContext(stack, level, entity, slot, selected);
                onInventoryTick.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onInventoryTick callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        super.method_7888(stack, level, entity, slot, selected);
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        // The opposite of the use hooks: only an explicit Lua false returns false without calling
        // super, while true, nil or an exception all defer to super. Both target and attacker are
        // class_1309, but only a class_3222 attacker adds a Player entry.
        LuaValue onAttack = MLuaBehaviorRegistry.getItemOnAttackEntity(behaviorKey);
        if (!onAttack.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                ctx.set("Entity", MLuaEntityWrapper.entityTable(target));
                if (attacker instanceof class_3222 serverPlayer) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
                }
                ctx.set("ItemStack", behaviorKey);
                Varargs result = onAttack.invoke(ctx);
                if (result.arg1().isboolean() && !result.arg1().toboolean()) {
                    return false;
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onAttackEntity callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        return super.method_7873(stack, target, attacker);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 level, class_1657 player) {
        LuaValue onCrafted = MLuaBehaviorRegistry.getItemOnCrafted(behaviorKey);
        if (!onCrafted.isnil()) {
            try {
                // The hand comes from player.method_6058(), so Hand and the first Item entry
                // describe that hand's stack.
                LuaTable ctx = createContext(player, player.method_6058());
                // Replaces the Item entry that createContext built from the hand, so scripts see
                // the crafted stack instead.
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                onCrafted.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua item onCrafted callback failed for '{}': {}", this.behaviorKey, e.getMessage());
            }
        }
        super.method_7843(stack, level, player);
    }

    /**
     * Shared context for onUse and onCrafted. Position holds the player's raw coordinates from
     * method_19538, unlike the block-centered Position of the use-on-block context. Player is
     * present only for class_3222 players, so scripts must cope with a missing Player.
     */
    private LuaTable createContext(class_1657 player, class_1268 hand) {
        LuaTable ctx = new LuaTable();
        if (player instanceof class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        }
        ctx.set("World", player.method_37908().method_27983().method_29177().toString());
        ctx.set("Position", MLuaPlayerWrapper.positionTable(player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350));
        // main_hand or off_hand, from the MCInteractionHand name.
        ctx.set("Hand", MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT));
        ctx.set("Item", MLuaItemWrapper.itemTable(player.method_5998(hand)));
        ctx.set("ItemStack", this.behaviorKey);
        return ctx;
    }

    private LuaTable createUseOnBlockContext(class_1838 context) {
        LuaTable ctx = new LuaTable();
        class_1657 player = context.method_8036();
        if (player instanceof class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        }
        class_2338 pos = context.method_8037();
        ctx.set("World", context.method_8045().method_27983().method_29177().toString());
        // Adds 0.5 on each axis to report the block's center; for example, a block at (10, 64, -3)
        // gives (10.5, 64.5, -2.5).
        ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        ctx.set("Block", MLuaBlockWrapper.blockTable(context.method_8045(), pos));
        ctx.set("Face", context.method_8038().method_10151());
        ctx.set("Hand", MCInteractionHandImpl.fromReal(context.method_20287()).name().toLowerCase(Locale.ROOT));
        ctx.set("Item", MLuaItemWrapper.itemTable(context.method_8041()));
        ctx.set("ItemStack", this.behaviorKey);
        return ctx;
    }

    /**
     * Entity is set only for class_1309 holders and Player only for class_3222, so any other
     * holder yields a context with neither. Slot is the raw slot index and Selected the caller's
     * flag, both passed through unchanged.
     */
    private LuaTable createInventoryContext(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        LuaTable ctx = new LuaTable();
        if (entity instanceof class_3222 serverPlayer) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(serverPlayer)));
        }
        ctx.set("World", level.method_27983().method_29177().toString());
        if (entity instanceof class_1309 living) {
            ctx.set("Entity", MLuaEntityWrapper.entityTable(living));
        }
        ctx.set("Slot", slot);
        ctx.set("Selected", LuaValue.valueOf(selected));
        ctx.set("Item", MLuaItemWrapper.itemTable(stack));
        ctx.set("ItemStack", this.behaviorKey);
        return ctx;
    }
}
