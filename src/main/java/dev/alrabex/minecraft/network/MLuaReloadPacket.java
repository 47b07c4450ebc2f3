package dev.alrabex.minecraft.network;

import net.minecraft.class_2540;

/**
 * Packet that asks the client to reload its Lua runtime.
 */
public record MLuaReloadPacket() {
    /**
     * The buffer is ignored because there is no payload to read.
     */
    public MLuaReloadPacket(class_2540 buf) {
        this();
    }

    /**
     * Writes nothing, so the reader consumes nothing.
     */
    public void encode(class_2540 buf) {
        // No payload
    }
}
