/*
 * Wraps a class_2596 packet so it can travel through the API and later be dispatched to a
 * listener.
 */
package dev.alrabex.mc.impl.network;

import dev.alrabex.mcapi.network.MCPacket;

import net.minecraft.class_2547;
import net.minecraft.class_2596;

public class MCPacketImpl implements MCPacket {

    private final class_2596<?> inner;

    public MCPacketImpl(class_2596<?> inner) {
        this.inner = inner;
    }

    public static MCPacketImpl fromReal(class_2596<?> inner) {
        return inner == null ? null : new MCPacketImpl(inner);
    }

    public class_2596<?> inner() {
        return inner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(Object listener) {
        // Only a class_2547 listener is accepted, and any other object is ignored without error.
        // The unchecked cast drops the packet's wildcard type so that method_11054 accepts the
        // listener.
        if (listener instanceof class_2547 packetListener) {
            ((class_2596<class_2547>) inner).method_11054(packetListener);
        }
    }
}
