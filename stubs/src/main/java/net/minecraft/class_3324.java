// Stand-in for the game's class_3324 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The players on a server, in joining order, and who is an operator. */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private int maxPlayers = 20;

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /**
     * A player joins: gets a connection and network handler (player.field_13987) and advancement
     * progress, an operator gets the server's operator permission level, and the join event fires.
     */
    public class_3244 join(class_3222 player) {
        class_3244 handler = new class_3244(server, new class_2535(), player);
        player.field_13987 = handler;
        if (player.method_14236() == null) player.setAdvancements(new class_2985(player));
        if (method_14569(player.method_7334())) player.setPermissionLevel(server.method_3798());
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, (channel, buf) -> ServerPlayNetworking.send(player, channel, buf), server);
        return handler;
    }

    /** A player leaves: the disconnect event fires, then the player is removed. */
    public void leave(class_3222 player) {
        if (!players.contains(player)) return;
        if (player.field_13987 != null) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        players.remove(player);
    }

    /** Makes the profile an operator (or not); an online player's permission follows. */
    public void setOp(GameProfile profile, boolean op) {
        if (op) ops.add(profile.getId()); else ops.remove(profile.getId());
        for (class_3222 player : players) {
            if (player.method_7334().getId().equals(profile.getId())) player.setPermissionLevel(op ? server.method_3798() : 0);
        }
    }

    public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }

    /** A live, read-only view of the online players. */
    public List<class_3222> method_14571() { return java.util.Collections.unmodifiableList(players); }

    public int method_14574() { return players.size(); }

    public int method_14592() { return maxPlayers; }

    public boolean method_14569(GameProfile profile) { return profile != null && ops.contains(profile.getId()); }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(id)) return player;
        }
        return null;
    }

    /** A system message to every player (and the server log as "[broadcast] text"). */
    public void method_43514(class_2561 message, boolean actionBar) {
        System.out.println("[broadcast] " + message.getString());
        for (class_3222 player : new ArrayList<>(players)) player.method_43502(message, actionBar);
    }
}
