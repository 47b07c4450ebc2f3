// Stand-in for the game's class_3244 (intermediary name); plain state, not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The server's side of a player's connection: sends packets to that player. */
public class class_3244 {
    private final MinecraftServer server;
    private final class_2535 connection;
    private final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public class_3222 method_32311() { return player; }

    public MinecraftServer server() { return server; }

    /** The connection this handler sends over (its sent packets are the player's). */
    public class_2535 connection() { return connection; }

    public void method_14364(class_2596<?> packet) {
        connection.method_10743(packet);
    }
}
