/*
 * Forwards packet sends to handlers supplied from outside through the setters; until a handler is
 * set, each send is silently dropped. init only records the mod id and protocol version for the
 * getters. Remote presence answers false for every player until a checker is set, and setting null
 * restores that default.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.NetworkBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class FabricNetworkBridge implements NetworkBridge {
    private String modId;
    private String protocolVersion;
    private final List<BiConsumer<String, Consumer<Object>>> sendToServerHandlers = new ArrayList<>();
    private Consumer<Object> sendToServer;
    private BiConsumer<Object, String> sendToClient;
    private Consumer<Object> sendToAll;
    private Function<String, Boolean> remotePresence = ignored -> false;

    @Override
    public void init(String modId, String protocolVersion) {
        this.modId = modId;
        this.protocolVersion = protocolVersion;
    }

    @Override
    public void sendToServer(Object packet) {
        if (sendToServer != null) sendToServer.accept(packet);
    }

    @Override
    public void sendToClient(Object packet, String playerId) {
        if (sendToClient != null) sendToClient.accept(packet, playerId);
    }

    @Override
    public void sendToAll(Object packet) {
        if (sendToAll != null) sendToAll.accept(packet);
    }

    @Override
    public boolean isRemotePresent(String playerId) {
        // The checker's Boolean is unboxed here, so a checker returning null makes this throw
        // NullPointerException.
        return remotePresence.apply(playerId);
    }

    public String getModId() { return modId; }
    public String getProtocolVersion() { return protocolVersion; }

    public void setSendToServer(Consumer<Object> handler) { this.sendToServer = handler; }
    public void setSendToClient(BiConsumer<Object, String> handler) { this.sendToClient = handler; }
    public void setSendToAll(Consumer<Object> handler) { this.sendToAll = handler; }
    /**
     * Null restores the always-false checker, so isRemotePresent never calls a null function.
     */
    public void setRemotePresence(Function<String, Boolean> checker) { this.remotePresence = checker == null ? ignored -> false : checker; }
}
