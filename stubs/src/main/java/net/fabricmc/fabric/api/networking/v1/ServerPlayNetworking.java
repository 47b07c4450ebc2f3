// Stand-in for the Fabric API's ServerPlayNetworking: server-side mod channels, delivered in-process to the local client's receivers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * A packet sent to a player reaches a client only if that player is the one the local client
 * is linked to (ClientPlayNetworking.connect, set by the host); packets to any other player
 * (players the host made without a client) are dropped, and canSend answers false for them.
 */
public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** A later registration for the same channel replaces the earlier one. */
    public static void registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    public static PlayChannelHandler receiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    /** True when the player is the local client's and the client receives on the channel. */
    public static boolean canSend(class_3222 player, class_2960 channel) {
        ClientPlayNetworking.Connection link = ClientPlayNetworking.connection();
        return link != null && link.player() == player && ClientPlayNetworking.receiver(channel) != null;
    }

    /** Hands a copy of the buffer's readable bytes to the client receiver; the buffer itself is left as it was. */
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        ClientPlayNetworking.Connection link = ClientPlayNetworking.connection();
        if (link == null || link.player() != player) {
            return;
        }
        ClientPlayNetworking.PlayChannelHandler handler = ClientPlayNetworking.receiver(channel);
        if (handler == null) {
            return;
        }
        PacketSender reply = ClientPlayNetworking::send;
        handler.receive(link.client(), link.clientHandler(), PacketByteBufs.copy(buf), reply);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
