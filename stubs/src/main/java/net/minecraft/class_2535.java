// Stand-in for the game's class_2535 (intermediary name); plain state, not the game's code.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A connection to one client. Its netty channel is an in-memory one whose protocol attribute the
 * host sets; sent packets are kept in order (the stand-in has no wire).
 */
public class class_2535 {
    public static final AttributeKey<class_2539> field_11648 = AttributeKey.valueOf("protocol");

    private final Channel field_11651;
    private final List<class_2596<?>> sent = new ArrayList<>();

    public class_2535() {
        this.field_11651 = new EmbeddedChannel();
        this.field_11651.attr(field_11648).set(class_2539.field_20591);
    }

    public void method_10743(class_2596<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent over this connection, in order. */
    public List<class_2596<?>> sent() { return Collections.unmodifiableList(sent); }

    public void setProtocol(class_2539 protocol) {
        field_11651.attr(field_11648).set(protocol);
    }
}
