/*
 * Network connection contract that sends packets and reports which of the listed protocol phases
 * it is in.
 */
package dev.alrabex.mcapi.network;

/**
 * Abstract network connection.
 */
public interface MCConnection {

    void send(MCPacket packet);

    ConnectionProtocol getProtocol();

    enum ConnectionProtocol {
        HANDSHAKING, PLAY, STATUS, LOGIN
    }
}
