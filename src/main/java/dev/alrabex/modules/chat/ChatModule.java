/*
 * Hooks server chat so each message passes through the Lua chat service before anyone sees it. The
 * handler first rejects muted senders, then records the text in the sender's history, builds an
 * argument table and fires the OnMessage signal. Listeners can cancel the message or rewrite its
 * Message field, and the handler turns that into a cancel, replace or pass result.
 */
package dev.alrabex.modules.chat;

import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.chat.Service.MLuaChatService;
import dev.alrabex.modules.players.Service.MLuaPlayersService;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public class ChatModule implements MLuaModule {
    @Override
    public String id() { return "chat"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Chat", MLuaChatService::new));
    }

    @Override
    public void registerEvents(EventBridge events) {
        events.onServerChat((playerObj, message) -> {
            class_3222 player = (class_3222) playerObj;
            String username = player.method_5477().getString();
            String originalMessage = message;

            // Muted senders are cancelled before history is written, so their attempts never show
            // up in GetMessageHistory.
            if (MLuaChatService.isPlayerMuted(username)) {
                player.method_43496(class_2561.method_43470("You are muted and cannot send chat messages."));
                return EventBridge.ChatResult.cancelled();
            }

            // History is recorded before listeners run, so the stored text is the original even
            // when a listener cancels or rewrites it.
            MLuaChatService.addMessageToHistory(username, originalMessage);

            LuaTable args = new LuaTable();
            args.set("Player", MLuaPlayersService.playerTable(player));
            args.set("Message", originalMessage);
            args.set("Username", username);
            args.set("UUID", player.method_5667().toString());

            boolean cancelled = MLuaChatService.ON_MESSAGE.fireCancellable(args);
            if (cancelled) return EventBridge.ChatResult.cancelled();

            LuaValue modified = args.get("Message");
            if (modified.isstring()) {
                String newMessage = modified.tojstring();
                if (!newMessage.equals(originalMessage)) {
                    return EventBridge.ChatResult.replace(newMessage);
                }
            }
            return EventBridge.ChatResult.pass(originalMessage);
        });
    }
}
