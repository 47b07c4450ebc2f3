/*
 * Extends MCLevelImpl for server levels, adding access to the owning server, its players and its
 * chunks. The constructor hands the same object to the superclass and keeps a second, server-typed
 * reference, so the inherited level methods and the server-only methods act on one level.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mc.impl.chunk.MCChunkImpl;
import dev.alrabex.mc.impl.server.MCMinecraftServerImpl;
import dev.alrabex.mcapi.chunk.MCChunk;
import dev.alrabex.mcapi.server.MCMinecraftServer;
import dev.alrabex.mcapi.world.MCServerLevel;

import java.util.List;

import net.minecraft.class_3218;

/**
 * Implementation of {@link MCServerLevel} that wraps a real
 * {@link net.minecraft.server.level.ServerLevel} instance.
 */
public class MCServerLevelImpl extends MCLevelImpl implements MCServerLevel {

    /**
     * Typed as the server level so the methods here can call server-only methods without casting;
     * it refers to the same object that was passed to super.
     */
    private final class_3218 inner;

    public MCServerLevelImpl(class_3218 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public MCMinecraftServer getServer() {
        return MCMinecraftServerImpl.fromReal(inner.method_8503());
    }

    @Override
    public List<Object> players() {
        // List.copyOf returns an unmodifiable snapshot and throws NullPointerException if any
        // element is null; the elements are raw game players, not API wrappers.
        return List.copyOf(inner.method_18456());
    }

    @Override
    public MCChunk getChunk(int chunkX, int chunkZ) {
        // The chunk coordinates go straight to the wrapped level with no conversion or range
        // check.
        return MCChunkImpl.fromReal(inner.method_8497(chunkX, chunkZ));
    }
}
