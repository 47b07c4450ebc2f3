/*
 * Carries MLua traffic over one Fabric channel and tracks which peers also run MLua. init builds
 * the channel id and registers receive handlers in both directions, which pass each buffer to the
 * MLuaNetworkManager, and it registers four connection callbacks. Every send must come after init,
 * since each one uses that id. Payloads start with a fixed integer per kind: 0 for remote calls
 * either way, 1 reload, 2 client command, 3 animation sync, 4 handshake and 5 data sync.
 */
package dev.alrabex.mc.impl.fabric;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.loader.impl.fabric.MLuaFabricNetworkEvents;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.network.MLuaAnimationSyncPacket;
import dev.alrabex.minecraft.network.MLuaNetworkManager;
import dev.alrabex.minecraft.network.MLuaNetworkTransportAdapter;
import dev.alrabex.minecraft.network.MLuaNetworkValue;
import dev.alrabex.minecraft.network.MLuaNetworkWireCodec;
import dev.alrabex.runtime.data.MLuaDataSyncPacket;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class MLuaFabricNetworkTransportAdapter implements MLuaNetworkTransportAdapter {
    /**
     * Holds the method_5667 UUIDs of players that have sent at least one packet. It is a
     * concurrent set, so adds from the receive handler and removes from a callback need no extra
     * locking.
     */
    private final Set<UUID> mluaClients = ConcurrentHashMap.newKeySet();
    /**
     * Set by any packet from the server and cleared by the third and fourth callbacks. It is
     * volatile, so hasServerMLua sees the latest write from any thread.
     */
    private volatile boolean serverHasMLua;
    /**
     * Null until init runs, and every send method uses it.
     */
    private class_2960 channelId;

    @Override
    public Transport transport() {
        return Transport.FABRIC;
    }

    @Override
    public void init(MLuaNetworkManager manager, String protocolVersion) {
        this.channelId = MLuaResourceLocations.build("mlua", "main_network");
        // Any packet received from a side marks that side as running MLua.
        MLuaFabricNetworkAdapter.registerC2S(channelId, (server, player, handler, buf, responseSender) -> {
            // The sender is recorded before dispatch, so an empty handshake is enough to mark the
            // client. hasClientMLua is already true while the manager handles the packet.
            mluaClients.add(player.method_5667());
            manager.handleServerPacket(server, player, buf);
        });
        MLuaFabricNetworkAdapter.registerS2C(channelId, (client, handler, buf, responseSender) -> {
            serverHasMLua = true;
            manager.handleClientPacket(client, buf);
        });
        // The callbacks run in this order: handshake a player, forget a player, clear the server
        // flag and then handshake the server, and clear the flag only. Clearing before the
        // handshake lets only the server's reply set the flag again.
        MLuaFabricNetworkEvents.register(
                this::sendHandshakeToClient,
                player -> mluaClients.remove(player.method_5667()),
                () -> {
                    serverHasMLua = false;
                    sendHandshakeToServer();
                },
                () -> serverHasMLua = false);
    }

    @Override
    public boolean hasServerMLua() {
        return serverHasMLua;
    }

    @Override
    public boolean hasClientMLua(class_3222 player) {
        return player != null && mluaClients.contains(player.method_5667());
    }

    @Override
    public void sendRemoteToServer(String remoteName, List<MLuaNetworkValue> arguments) {
        MLuaFabricNetworkAdapter.sendToServer(channelId,
                MLuaNetworkWireCodec.createPayload(0, buf -> {
                    // The name comes first, then the arguments. sendRemoteToClient writes the same
                    // layout under the same leading 0.
                    buf.method_10788(remoteName, 128);
                    MLuaNetworkWireCodec.writeArgumentList(buf, arguments);
                }));
    }

    @Override
    public void sendRemoteToClient(class_3222 player, String remoteName, List<MLuaNetworkValue> arguments) {
        MLuaFabricNetworkAdapter.sendToClient(channelId,
                MLuaNetworkWireCodec.createPayload(0, buf -> {
                    buf.method_10788(remoteName, 128);
                    MLuaNetworkWireCodec.writeArgumentList(buf, arguments);
                }), player);
    }

    @Override
    public void sendReloadToClient(class_3222 player) {
        MLuaFabricNetworkAdapter.sendToClient(channelId,
                MLuaNetworkWireCodec.createPayload(1, buf -> {
                }), player);
    }

    @Override
    public void sendClientCommandToClient(class_3222 player, String commandName, List<MLuaNetworkValue> arguments) {
        MLuaFabricNetworkAdapter.sendToClient(channelId,
                MLuaNetworkWireCodec.createPayload(2, buf -> {
                    buf.method_10788(commandName, 128);
                    MLuaNetworkWireCodec.writeArgumentList(buf, arguments);
                }), player);
    }

    @Override
    public void sendAnimationSyncToClient(class_3222 player, MLuaAnimationSyncPacket packet) {
        MLuaFabricNetworkAdapter.sendToClient(channelId,
                MLuaNetworkWireCodec.createPayload(3, packet::encode), player);
    }

    @Override
    public void sendDataSyncToClient(class_3222 player, MLuaDataSyncPacket packet) {
        MLuaFabricNetworkAdapter.sendToClient(channelId,
                MLuaNetworkWireCodec.createPayload(5, packet::encode), player);
    }

    private void sendHandshakeToServer() {
        // A failed handshake is logged at debug and dropped instead of thrown, so serverHasMLua
        // stays false until a later server packet arrives.
        try {
            MLuaFabricNetworkAdapter.sendToServer(channelId,
                    MLuaNetworkWireCodec.createPayload(4, buf -> {
            }));
        } catch (RuntimeException exception) {
            MLuaLogger.LOGGER.debug("[MLua] Could not send Fabric client handshake yet", exception);
        }
    }

    private void sendHandshakeToClient(class_3222 player) {
        try {
            MLuaFabricNetworkAdapter.sendToClient(channelId,
                    MLuaNetworkWireCodec.createPayload(4, buf -> {
            }), player);
        } catch (RuntimeException exception) {
            MLuaLogger.LOGGER.debug("[MLua] Could not send Fabric server handshake to {}", player.method_7334().getName(), exception);
        }
    }
}
