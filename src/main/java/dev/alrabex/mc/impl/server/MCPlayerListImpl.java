/*
 * Wraps the server's player list and converts its contents to API types on demand. getPlayers
 * builds a new list on every call by passing each raw player through MCServerPlayerImpl.fromReal,
 * so the result is a snapshot the caller may modify without touching the server. Counts are
 * forwarded directly, and isOp takes an untyped profile argument.
 */
package dev.alrabex.mc.impl.server;

import com.mojang.authlib.GameProfile;

import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mcapi.entity.MCServerPlayer;
import dev.alrabex.mcapi.server.MCPlayerList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.class_3324;

/**
 * Implementation of {@link MCPlayerList} that wraps a real
 * {@link PlayerList} instance.
 */
public class MCPlayerListImpl implements MCPlayerList {

    private final class_3324 inner;

    public MCPlayerListImpl(class_3324 inner) {
        this.inner = inner;
    }

    public static MCPlayerListImpl fromReal(class_3324 inner) {
        return inner == null ? null : new MCPlayerListImpl(inner);
    }

    public class_3324 inner() {
        return inner;
    }

    @Override
    public List<MCServerPlayer> getPlayers() {
        List<MCServerPlayer> result = new ArrayList<>();
        // Each call re-wraps every player, so two calls return lists of distinct wrapper objects
        // even when the players are the same.
        for (class_3222 player : inner.method_14571()) {
            result.add(MCServerPlayerImpl.fromReal(player));
        }
        return result;
    }

    @Override
    public boolean isOp(Object gameProfile) {
        // Because the parameter is typed Object, anything other than an authlib GameProfile, null
        // included, yields false instead of a cast failure.
        if (gameProfile instanceof GameProfile) {
            return inner.method_14569((GameProfile) gameProfile);
        }
        return false;
    }

    @Override
    public int getPlayerCount() {
        return inner.method_14574();
    }

    @Override
    public int getMaxPlayers() {
        return inner.method_14592();
    }
}
