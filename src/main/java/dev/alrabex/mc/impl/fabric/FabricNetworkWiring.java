package dev.alrabex.mc.impl.fabric;

import dev.alrabex.loader.impl.fabric.FabricNetworkBridge;
import dev.alrabex.minecraft.MLuaResourceLocations;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Wires {@link FabricNetworkBridge} to Fabric networking APIs.
 *
 * <p>Each mod gets its own {@code main_network} channel in its mod namespace.
 * Payloads are {@code class_2540} buffers.
 */
public final class FabricNetworkWiring {

    private FabricNetworkWiring() {}

    /** Wires the client side: sets the send consumer and the remote-presence check. */
    public static void wireClient(FabricNetworkBridge bridge) {
        String modId = bridge.getModId();
        // Without a mod id no channel can be named, so the bridge is left unwired.
        if (modId == null) return;

        // Example: mod id "foo" gives channel foo:main_network. Client and server build the id the
        // same way, so both sides need the same mod id.
        class_2960 channelId = MLuaResourceLocations.build(modId, "main_network");

        bridge.setSendToServer(packet -> {
            if (packet instanceof class_2540 buf) {
                ClientPlayNetworking.send(channelId, buf);
            }
        });
        // The argument is ignored. Presence means the server has declared it can receive on this
        // channel.
        bridge.setRemotePresence(ignored -> ClientPlayNetworking.canSend(channelId));
    }

    /** Wires the server side: sets the send consumers and the remote-presence check. */
    public static void wireServer(FabricNetworkBridge bridge, MinecraftServer server) {
        String modId = bridge.getModId();
        if (modId == null) return;

        class_2960 channelId = MLuaResourceLocations.build(modId, "main_network");

        bridge.setSendToClient((packet, playerId) -> {
            if (packet instanceof class_2540 buf) {
                class_3222 player = server.method_3760().method_14566(playerId);
                // If the lookup for playerId yields null, the packet is dropped silently.
                if (player != null) {
                    ServerPlayNetworking.send(player, channelId, buf);
                }
            }
        });
        bridge.setSendToAll(packet -> {
            if (packet instanceof class_2540 buf) {
                // The same buffer object is passed for every player.
                for (class_3222 player : server.method_3760().method_14571()) {
                    ServerPlayNetworking.send(player, channelId, buf);
                }
            }
        });
        bridge.setRemotePresence(playerId -> {
            // Null or blank ids answer false before any lookup.
            if (playerId == null || playerId.isBlank()) {
                return false;
            }
            class_3222 player = server.method_3760().method_14566(playerId);
            return player != null && ServerPlayNetworking.canSend(player, channelId);
        });
    }
}
