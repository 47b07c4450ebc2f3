package dev.alrabex.mc.impl.fabric;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Fabric-specific networking adapter for MLua.
 *
 * <p>Wraps Fabric API networking calls in static helper methods.
 */
public final class MLuaFabricNetworkAdapter {

    private MLuaFabricNetworkAdapter() {}

    public static class_2960 id(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /**
     * Registers a C2S (client→server) packet handler via Fabric server networking.
     */
    public static void registerC2S(class_2960 channel, ServerPlayNetworking.PlayChannelHandler handler) {
        // A global receiver applies to every player connection on this channel, not to one player.
        ServerPlayNetworking.registerGlobalReceiver(channel, handler);
    }

    /**
     * Registers an S2C (server→client) packet handler via Fabric client networking.
     */
    public static void registerS2C(class_2960 channel, ClientPlayNetworking.PlayChannelHandler handler) {
        // A global receiver applies to every client connection on this channel.
        ClientPlayNetworking.registerGlobalReceiver(channel, handler);
    }

    /**
     * Sends data from client to server (C2S).
     */
    public static void sendToServer(class_2960 channel, class_2540 buf) {
        ClientPlayNetworking.send(channel, buf);
    }

    /**
     * Sends data from server to a specific client (S2C).
     */
    public static void sendToClient(class_2960 channel, class_2540 buf, class_3222 player) {
        ServerPlayNetworking.send(player, channel, buf);
    }

    /**
     * Sends data from server to each of the given players (S2C broadcast).
     */
    public static void sendToAll(class_2960 channel, class_2540 buf, Iterable<class_3222> players) {
        // The same buffer instance is sent to every player. The caller chooses the recipients, and
        // an empty iterable sends nothing.
        for (class_3222 player : players) {
            ServerPlayNetworking.send(player, channel, buf);
        }
    }

    /**
     * Checks if the server can send packets to the given player on this channel.
     */
    public static boolean canSendToClient(class_3222 player, class_2960 channel) {
        return ServerPlayNetworking.canSend(player, channel);
    }

    /**
     * Allocates a new packet buffer and fills it with the given writer.
     */
    public static class_2540 createBuf(Consumer<class_2540> writer) {
        class_2540 buf = PacketByteBufs.create();
        // The writer fills the buffer before it is returned. An exception from the writer
        // propagates and no buffer is returned.
        writer.accept(buf);
        return buf;
    }
}
