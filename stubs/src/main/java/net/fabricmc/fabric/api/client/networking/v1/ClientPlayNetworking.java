// Stand-in for the Fabric API's ClientPlayNetworking: client-side mod channels, delivered in-process to the server's receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

/**
 * There is one client per process. The host links it to the in-process server with
 * {@link #connect} when the client joins (before firing ClientPlayConnectionEvents.JOIN) and
 * unlinks it with {@link #disconnect} when it leaves. While linked, send() hands a copy of the
 * buffer to the server receiver of that channel, with the linked server player as sender, and
 * ServerPlayNetworking.send() to that player reaches this side's receivers. Receivers are called
 * directly on the sending thread: the project's handlers hand their work to the client or server
 * themselves (execute(...)).
 */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile Connection connection;

    private ClientPlayNetworking() {
    }

    /** The in-process link between the local client and its player on the server. */
    public record Connection(class_310 client, class_634 clientHandler, MinecraftServer server,
                             class_3222 player, class_3244 serverHandler) {
    }

    /** Host hook: the local client is now playing on {@code server} as {@code player}. */
    public static void connect(class_310 client, class_634 clientHandler, MinecraftServer server,
                               class_3222 player, class_3244 serverHandler) {
        connection = new Connection(client, clientHandler, server, player, serverHandler);
    }

    /** Host hook: the local client left the server. */
    public static void disconnect() {
        connection = null;
    }

    /** The current link, or null when the client is not connected. */
    public static Connection connection() {
        return connection;
    }

    /** A later registration for the same channel replaces the earlier one. */
    public static void registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        RECEIVERS.put(channel, handler);
    }

    public static PlayChannelHandler receiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    /** True while connected and the server has a receiver for the channel. */
    public static boolean canSend(class_2960 channel) {
        return connection != null && ServerPlayNetworking.receiver(channel) != null;
    }

    /**
     * Throws IllegalStateException when the client is not connected; a channel the server does
     * not receive on drops the packet.
     */
    public static void send(class_2960 channel, class_2540 buf) {
        Connection link = connection;
        if (link == null) {
            throw new IllegalStateException("Cannot send packets when not in game");
        }
        ServerPlayNetworking.PlayChannelHandler handler = ServerPlayNetworking.receiver(channel);
        if (handler == null) {
            return;
        }
        PacketSender reply = (replyChannel, replyBuf) -> ServerPlayNetworking.send(link.player(), replyChannel, replyBuf);
        handler.receive(link.server(), link.player(), link.serverHandler(), PacketByteBufs.copy(buf), reply);
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
