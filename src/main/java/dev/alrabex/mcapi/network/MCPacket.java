package dev.alrabex.mcapi.network;

/**
 * Abstract Minecraft network packet.
 */
public interface MCPacket {

    /**
     * The handler is typed Object, so its expected type is unchecked here.
     */
    void handle(Object handler);
}
