// Stand-in for the game's class_634 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The client's side of its connection: keeps the packets delivered to it, in order. */
public class class_634 implements class_2547, class_2602 {
    private final class_2535 connection;
    private final List<class_2596<?>> received = new ArrayList<>();

    public class_634(class_2535 connection) {
        this.connection = connection;
    }

    public class_2535 getConnection() { return connection; }

    @Override
    public void receive(class_2596<?> packet) {
        received.add(packet);
    }

    public List<class_2596<?>> received() { return Collections.unmodifiableList(received); }
}
