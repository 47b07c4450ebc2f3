/*
 * Adapts a running server object to the MCMinecraftServer API by holding it and forwarding each
 * query to it, converting results to API types where a wrapper exists. The player list is wrapped
 * on each call through MCPlayerListImpl.fromReal, while levels and world data come back as plain
 * Object values that callers must cast. fromReal gives null for a null server, but the public
 * constructor accepts null, and every query on such an instance throws NullPointerException.
 */
package dev.alrabex.mc.impl.server;

import dev.alrabex.mcapi.server.MCMinecraftServer;
import dev.alrabex.mcapi.server.MCPlayerList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Implementation of {@link MCMinecraftServer} that wraps a real
 * {@link MinecraftServer} instance.
 */
public class MCMinecraftServerImpl implements MCMinecraftServer {

    private final MinecraftServer inner;

    public MCMinecraftServerImpl(MinecraftServer inner) {
        this.inner = inner;
    }

    /**
     * Null-preserving factory: a null server yields a null wrapper rather than an instance whose
     * calls would all throw.
     */
    public static MCMinecraftServerImpl fromReal(MinecraftServer inner) {
        return inner == null ? null : new MCMinecraftServerImpl(inner);
    }

    public MinecraftServer inner() {
        return inner;
    }

    @Override
    public String getServerVersion() {
        return inner.method_3827();
    }

    @Override
    public int getPlayerCount() {
        return inner.method_3788();
    }

    @Override
    public int getMaxPlayers() {
        return inner.method_3802();
    }

    @Override
    public MCPlayerList getPlayerList() {
        return MCPlayerListImpl.fromReal(inner.method_3760());
    }

    /**
     * Copies the levels into a fresh array on each call, so an array already returned does not
     * change when the server's level set changes; the elements are the raw level objects, not
     * MCLevel wrappers.
     */
    @Override
    public Object[] getAllLevels() {
        List<Object> levels = new ArrayList<>();
        for (class_3218 level : inner.method_3738()) {
            levels.add(level);
        }
        return levels.toArray();
    }

    @Override
    public boolean isSingleplayer() {
        return inner.method_3724();
    }

    @Override
    public boolean isDedicatedServer() {
        return inner.method_3816();
    }

    @Override
    public Object getWorldData() {
        return inner.method_27728();
    }
}
