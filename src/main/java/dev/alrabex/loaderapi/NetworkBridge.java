/*
 * Sets up a named, versioned channel and sends messages to the server, to one player by UUID, or
 * to all players.
 */
package dev.alrabex.loaderapi;

public interface NetworkBridge {
    void init(String channelId, String protocolVersion);
    void sendToServer(Object message);
    void sendToClient(Object message, String playerUuid);
    void sendToAll(Object message);
    boolean isRemotePresent(String protocolVersion);
}
