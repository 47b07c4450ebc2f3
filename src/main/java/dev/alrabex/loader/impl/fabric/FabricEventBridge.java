/*
 * Adapts loader-neutral event callbacks to Fabric events. Most methods register a fresh listener
 * per call, which stays registered for the rest of the game. Block placement has no Fabric
 * listener here: its callbacks are kept in a list that fireBlockPlace walks when other code calls
 * it. The damage and block-break listeners always return true regardless of the callback, and the
 * item-use and entity-interact listeners always return a fixed result, whereas the chat listener
 * can block or replace a message.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.EventBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class FabricEventBridge implements EventBridge {
    private final List<BlockPlaceCallback> blockPlaceCallbacks = new ArrayList<>();

    @Override
    public void onClientTickEnd(Runnable callback) {
        ClientTickEvents.END_CLIENT_TICK.register(client -> callback.run());
    }

    @Override
    public void onServerTickEnd(Consumer<Object> callback) {
        ServerTickEvents.END_SERVER_TICK.register(server -> callback.accept(server));
    }

    @Override
    public void onServerLevelTickEnd(Consumer<Object> callback) {
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_8608()) {
                callback.accept(world);
            }
        });
    }

    @Override
    public void onClientDisconnect(Runnable callback) {
        // Tied to two events, so the callback runs once for each of them that fires.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> callback.run());
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> callback.run());
    }

    @Override
    public void onPlayerJoin(Consumer<Object> callback) {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                callback.accept(handler.method_32311()));
    }

    @Override
    public void onPlayerLeave(Consumer<Object> callback) {
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                callback.accept(handler.method_32311()));
    }

    @Override
    public void onServerChat(ServerChatCallback callback) {
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // The callback gets the sender and the message's string content, not the message
            // object.
            ChatResult result = callback.handle(sender, message.comp_928().comp_929());
            // A null result lets the message through unchanged.
            if (result == null) return true;
            // Cancelling takes priority over any rewritten text in the same result.
            if (result.cancel()) return false;
            String updated = result.message();
            // For example, with "hi" sent, a result of "hi" or null lets the original through,
            // while "HI" broadcasts a new text built from "HI" and blocks the original.
            if (updated != null && !updated.equals(message.comp_928().comp_929())) {
                // Broadcast the rewritten text and suppress the original message
                sender.method_5682().method_3760().method_43514(
                        net.minecraft.class_2561.method_43470(updated), false);
                return false;
            }
            return true;
        });
    }

    @Override
    public void onEntityHurt(EntityHurtCallback callback) {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Whatever the callback does, true is returned, so it cannot stop the damage through
            // this listener.
            callback.handle(entity, source, amount);
            return true;
        });
    }

    @Override
    public void onEntityDeath(EntityDeathCallback callback) {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) ->
                callback.handle(entity, source));
    }

    @Override
    public void onBlockBreak(BlockBreakCallback callback) {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Arguments are reordered to player, world, position; the block state and block entity
            // are not passed on.
            callback.handle(player, world, pos);
            return true;
        });
    }

    @Override
    public void onBlockPlace(BlockPlaceCallback callback) {
        // Only stored; these callbacks run only when fireBlockPlace is called.
        blockPlaceCallbacks.add(callback);
    }

    @Override
    public void onItemUse(ItemUseCallback callback) {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // The stack passed is the one read from the player for the hand used.
            callback.handle(player, hand, player.method_5998(hand));
            return net.minecraft.class_1271.method_22430(net.minecraft.class_1799.field_8037);
        });
    }

    @Override
    public void onEntityInteract(EntityInteractCallback callback) {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            callback.handle(player, hand, entity);
            return net.minecraft.class_1269.field_5811;
        });
    }

    public void fireBlockPlace(net.minecraft.class_1297 entity, net.minecraft.class_1937 level, net.minecraft.class_2338 pos) {
        // Runs in registration order; an exception from one callback stops the rest for that
        // placement.
        for (BlockPlaceCallback cb : blockPlaceCallbacks) {
            cb.handle(entity, level, pos);
        }
    }
}
