package dev.alrabex.mc.impl.network;

import dev.alrabex.mcapi.network.MCConnection;
import dev.alrabex.mcapi.network.MCPacket;

import io.netty.channel.Channel;

import java.lang.reflect.Field;

import net.minecraft.class_2535;
import net.minecraft.class_2539;

/**
 * Wraps a class_2535 and reads its Netty channel through reflection, since the field is reached
 * directly rather than through a method.
 */
public class MCConnectionImpl implements MCConnection {

    private static final Field CHANNEL_FIELD;

    static {
        try {
            // Looked up once by its literal name, or else as the field of the Channel type. If
            // neither exists, this initializer throws and the class cannot be loaded at all.
            CHANNEL_FIELD = findChannelField();
            CHANNEL_FIELD.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Failed to access Connection.channel field", e);
        }
    }

    private static Field findChannelField() throws NoSuchFieldException {
        try {
            return class_2535.class.getDeclaredField("channel");
        } catch (NoSuchFieldException e) {
            for (Field f : class_2535.class.getDeclaredFields()) {
                if (f.getType() == Channel.class) {
                    return f;
                }
            }
            throw e;
        }
    }

    private final class_2535 inner;

    public MCConnectionImpl(class_2535 inner) {
        this.inner = inner;
    }

    /**
     * A null argument gives null rather than a wrapper. The constructor itself does not check for
     * null.
     */
    public static MCConnectionImpl fromReal(class_2535 inner) {
        return inner == null ? null : new MCConnectionImpl(inner);
    }

    public class_2535 inner() {
        return inner;
    }

    @Override
    public void send(MCPacket packet) {
        // Packets that are not MCPacketImpl, including null, are dropped without any error.
        if (packet instanceof MCPacketImpl impl) {
            inner.method_10743(impl.inner());
        }
    }

    @Override
    public MCConnection.ConnectionProtocol getProtocol() {
        // Any failure here gives HANDSHAKING, as does an attribute value matching none of the
        // four. This covers reflection errors, a null channel and a missing attribute.
        try {
            Channel channel = (Channel) CHANNEL_FIELD.get(inner);
            class_2539 protocol = channel.attr(class_2535.field_11648).get();

            if (protocol == class_2539.field_20590) return MCConnection.ConnectionProtocol.HANDSHAKING;
            if (protocol == class_2539.field_20591) return MCConnection.ConnectionProtocol.PLAY;
            if (protocol == class_2539.field_20592) return MCConnection.ConnectionProtocol.STATUS;
            if (protocol == class_2539.field_20593) return MCConnection.ConnectionProtocol.LOGIN;
        } catch (Exception ignored) {
        }
        return MCConnection.ConnectionProtocol.HANDSHAKING;
    }
}
