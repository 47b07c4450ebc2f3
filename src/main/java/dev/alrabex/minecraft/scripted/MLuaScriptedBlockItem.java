/*
 * Routes a scripted block item's hooks to Lua callbacks looked up by behaviorKey in
 * MLuaBehaviorRegistry, and supplies its display name and tooltip lines. Each hook fetches its
 * callback and skips it when nil. Otherwise it builds a LuaTable through createContext,
 * createUseOnBlockContext, createInventoryContext or inline sets, invokes the callback, and logs
 * any exception before falling back to the superclass. Only the use and use-on-block hooks read
 * the script's result, and a Lua true there returns early without calling super. Unlike the
 * block's hooks, none of these check field_9236 before invoking the script, and Player is filled
 * in only for a class_3222.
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
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Script-driven BlockItem subclass that dispatches Minecraft block item
 * callbacks to the API surface.
 */
public class MLuaScriptedBlockItem extends class_1747 {
    /**
     * behaviorKey keys every callback lookup and is also handed to scripts as the ItemStack string
     * by each context helper.
     */
    private final String behaviorKey;
    private final String displayName;

    public MLuaScriptedBlockItem(class_2248 block, class_1792.class_1793 properties, String behaviorKey) {
        super(block, properties);
        this.behaviorKey = behaviorKey;
        this.displayName = MLuaRegistryNameHelper.displayName(behaviorKey);
    }

    /**
     * Returns the name derived from behaviorKey for every stack; the stack argument itself is
     * never consulted.
     */
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470(displayName);
    }

    public void initializeClient(Consumer consumer) {
        // Client setup is delegated entirely to MLuaItemHooks, with the raw Consumer passed on as
        // received.
        MLuaItemHooks.initializeClient(consumer);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // Looks up this item's own registry id and fetches description lines by its two parts. A
        // null id or a null list adds nothing, and any lines are appended before whatever super
        // adds.
        class_2960 id = class_7923.field_41178.method_10221(this);
        if (id != null) {
            List<String> desc = MLuaLoaderRegistry.getItemDescription(id.method_12836(), id.method_12832());
            if (desc != null) {
                for (String line : desc) {
                    tooltip.add(class_2561.method_43470(line).method_27694(style -> style.method_10978(true).method_36139(0x808080)));
                }
            }
        }
        super.method_7851(stack, level, tooltip, flag);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        LuaValue onUse = MLuaBehaviorRegistry.getItemOnUse(behaviorKey);
        if (!onUse.isnil()) {
            try {
                LuaTable ctx = createContext(player, hand);
                Varargs result = onUse.invoke(ctx);
                // A Lua true returns method_29237 with the stack now in that hand and the level's
                // field_9236, skipping super. Any other result or a logged exception falls through
                // to super.method_7836.
                if (result.arg1().isboolean() && result.arg1().toboolean()) {
                    return class_1271.method_29237(player.method_5998(hand), level.field_9236);
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block item onUse callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        return super.method_7836(level, player, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        LuaValue onUseOnBlock = MLuaBehaviorRegistry.getItemOnUseOnBlock(behaviorKey);
        if (!onUseOnBlock.isnil()) {
            try {
                LuaTable ctx = createUseOnBlockContext(context);
                Varargs result = onUseOnBlock.invoke(ctx);
                if (result.arg1().isboolean() && result.arg1().toboolean()) {
                    // Same rule as onUse: true returns method_29236 with the world's field_9236,
                    // and the superclass handling of the click is skipped entirely.
                    return class_1269.method_29236(context.method_8045().field_9236);
                }
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block item onUseOnBlock callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        return super.method_7884(context);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 livingEntity) {
        LuaValue onConsume = MLuaBehaviorRegistry.getItemOnConsume(behaviorKey);
        // The script's return value is ignored and super always runs, so the returned stack is
        // super's result. Player is set only when the consumer is a class_3222, and there is no
        // Position or Hand.
        if (!onConsume.isnil()) {
            try {
                LuaTable ctx = new LuaTable();
                if (livingEntity instanceof class_3222 sp) {
                    ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
                }
                ctx.set("World", level.method_27983().method_29177().toString());
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                onConsume.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block item onConsume callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        return super.method_7861(stack, level, livingEntity);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        LuaValue onInventoryTick = MLuaBehaviorRegistry.getItemOnInventoryTick(behaviorKey);
        if (!onInventoryTick.isnil()) {
            try {
                // Runs on every call with no slot or selection filter; any filtering on Slot or
                // Selected is left to the script.
                LuaTable ctx = createInventoryContext(stack, level, entity, slot, selected);
                onInventoryTick.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block item onInventoryTick callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_7888(stack, level, entity, slot, selected);
    }

    @Override
    public void method_7843(class_1799 stack, class_1937 level, class_1657 player) {
        LuaValue onCrafted = MLuaBehaviorRegistry.getItemOnCrafted(behaviorKey);
        if (!onCrafted.isnil()) {
            try {
                // The hand comes from player.method_6058(), and the Item entry that createContext
                // fills from that hand is then overwritten with the crafted stack.
                LuaTable ctx = createContext(player, player.method_6058());
                ctx.set("Item", MLuaItemWrapper.itemTable(stack));
                onCrafted.invoke(ctx);
            } catch (Exception e) {
                MLuaLogger.LOGGER.error("MLua block item onCrafted callback failed for '{}': {}", behaviorKey, e.getMessage());
            }
        }
        super.method_7843(stack, level, player);
    }

    // ═══════════════ Context Helpers ═══════════════

    private LuaTable createContext(class_1657 player, class_1268 hand) {
        // Position is the player's exact coordinates, not a block centre offset by 0.5 as in the
        // block contexts. Item wraps the stack in the given hand, and ItemStack is the behaviorKey
        // string rather than a stack.
        LuaTable ctx = new LuaTable();
        if (player instanceof class_3222 sp) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
        }
        ctx.set("World", player.method_37908().method_27983().method_29177().toString());
        ctx.set("Position", MLuaPlayerWrapper.positionTable(player.method_19538().field_1352, player.method_19538().field_1351, player.method_19538().field_1350));
        ctx.set("Hand", MCInteractionHandImpl.fromReal(hand).name().toLowerCase(Locale.ROOT));
        ctx.set("Item", MLuaItemWrapper.itemTable(player.method_5998(hand)));
        ctx.set("ItemStack", behaviorKey);
        return ctx;
    }

    private LuaTable createUseOnBlockContext(class_1838 context) {
        LuaTable ctx = new LuaTable();
        class_1657 player = context.method_8036();
        if (player instanceof class_3222 sp) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
        }
        // Position is the clicked block's centre, e.g. (3, 70, 8) gives (3.5, 70.5, 8.5). Face is
        // the clicked face's method_10151 value, and Item wraps the stack held in the context.
        class_2338 pos = context.method_8037();
        ctx.set("World", context.method_8045().method_27983().method_29177().toString());
        ctx.set("Position", MLuaPlayerWrapper.positionTable(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5));
        ctx.set("Block", MLuaBlockWrapper.blockTable(context.method_8045(), pos));
        ctx.set("Face", context.method_8038().method_10151());
        ctx.set("Hand", MCInteractionHandImpl.fromReal(context.method_20287()).name().toLowerCase(Locale.ROOT));
        ctx.set("Item", MLuaItemWrapper.itemTable(context.method_8041()));
        ctx.set("ItemStack", behaviorKey);
        return ctx;
    }

    private LuaTable createInventoryContext(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // A class_3222 gets Player, and Entity is added for any class_1309. An entity that is
        // neither still gets World, Slot, Selected, Item and ItemStack.
        LuaTable ctx = new LuaTable();
        if (entity instanceof class_3222 sp) {
            ctx.set("Player", MLuaPlayerWrapper.playerTable(MCServerPlayerImpl.fromReal(sp)));
        }
        ctx.set("World", level.method_27983().method_29177().toString());
        if (entity instanceof class_1309 living) {
            ctx.set("Entity", MLuaEntityWrapper.entityTable(living));
        }
        ctx.set("Slot", slot);
        ctx.set("Selected", LuaValue.valueOf(selected));
        ctx.set("Item", MLuaItemWrapper.itemTable(stack));
        ctx.set("ItemStack", behaviorKey);
        return ctx;
    }
}
