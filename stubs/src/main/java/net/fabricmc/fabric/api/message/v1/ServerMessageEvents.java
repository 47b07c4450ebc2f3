// Stand-in for the Fabric API's ServerMessageEvents (may a player's chat message go out?), fired by the host.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;

/**
 * The chat message types are records here: the project only reads the text through the
 * record components comp_928 (the message body) and comp_929 (its plain text).
 */
public final class ServerMessageEvents {
    private ServerMessageEvents() {
    }

    /** All callbacks must allow the message; the first refusal stops the rest. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(callbacks -> (message, sender, params) -> {
        for (AllowChatMessage callback : callbacks) {
            if (!callback.allowChatMessage(message, sender, params)) return false;
        }
        return true;
    });

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(ChatMessage message, class_3222 sender, ChatParameters params);
    }

    /** A chat message as the server received it. */
    public record ChatMessage(MessageBody comp_928) {
    }

    /** The body of a chat message: its plain text. */
    public record MessageBody(String comp_929) {
    }

    /** How the message is to be shown (a chat line, an emote, ...); the project does not read it. */
    public record ChatParameters(String type) {
    }
}
