/*
 * Lets code subscribe to game events through a loader: tick ends on the client, server and level,
 * disconnects, player joins and leaves, chat, entity hurt and death, block break and place, item
 * use, and entity interaction. Game objects are passed as Object, so a handler has to cast them to
 * the loader's types before using them. Each event with more than one argument has its own
 * functional callback type.
 */
package dev.alrabex.loaderapi;

import java.util.function.Consumer;

public interface EventBridge {
    void onClientTickEnd(Runnable callback);
    void onServerTickEnd(Consumer<Object> callback);
    void onServerLevelTickEnd(Consumer<Object> callback);
    void onClientDisconnect(Runnable callback);
    void onPlayerJoin(Consumer<Object> callback);
    void onPlayerLeave(Consumer<Object> callback);

    /**
     * Chat is the only event whose callback returns a value: a ChatResult that carries a cancel
     * flag and the message text.
     */
    void onServerChat(ServerChatCallback callback);
    void onEntityHurt(EntityHurtCallback callback);
    void onEntityDeath(EntityDeathCallback callback);
    void onBlockBreak(BlockBreakCallback callback);
    void onBlockPlace(BlockPlaceCallback callback);
    void onItemUse(ItemUseCallback callback);
    void onEntityInteract(EntityInteractCallback callback);

    @FunctionalInterface
    interface ServerChatCallback {
        ChatResult handle(Object player, String message);
    }

    @FunctionalInterface
    interface EntityHurtCallback {
        void handle(Object entity, Object source, float amount);
    }

    @FunctionalInterface
    interface EntityDeathCallback {
        void handle(Object entity, Object source);
    }

    @FunctionalInterface
    interface BlockBreakCallback {
        void handle(Object level, Object pos, Object player);
    }

    @FunctionalInterface
    interface BlockPlaceCallback {
        void handle(Object level, Object pos, Object player);
    }

    @FunctionalInterface
    interface ItemUseCallback {
        void handle(Object player, Object level, Object hand);
    }

    @FunctionalInterface
    interface EntityInteractCallback {
        void handle(Object player, Object target, Object hand);
    }

    /**
     * A result with cancel false carries the text to keep. pass and replace build identical
     * values, so the choice of factory only shows whether the handler changed the message.
     */
    record ChatResult(boolean cancel, String message) {
        public static ChatResult pass(String message) {
            return new ChatResult(false, message);
        }

        public static ChatResult cancelled() {
            // The message is null here, so code that reads a cancelled result must not use its
            // text.
            return new ChatResult(true, null);
        }

        public static ChatResult replace(String message) {
            return new ChatResult(false, message);
        }
    }
}
