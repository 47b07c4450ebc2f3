/*
 * Extends a boss bar with the set of players who see it, who can be added or removed one at a time
 * or cleared all together.
 */
package dev.alrabex.mcapi.boss;

import dev.alrabex.mcapi.MCApiRuntime;
import dev.alrabex.mcapi.entity.MCPlayer;

import java.util.Collection;

public interface MCServerBossEvent extends MCBossEvent {
    void addPlayer(MCPlayer player);
    void removePlayer(MCPlayer player);
    void removeAllPlayers();

    Collection<MCPlayer> getPlayers();

    /**
     * Passes the implementation's class name and method name as strings to
     * MCApiRuntime.invokeStaticNoArgs, so this interface has no compile-time reference to that
     * class. The result is cast, and a returned object of the wrong type fails with
     * ClassCastException.
     */
    static MCServerBossEvent create() {
        return (MCServerBossEvent) MCApiRuntime.invokeStaticNoArgs(
                "dev.alrabex.mc.impl.boss.MCServerBossEventImpl", "create");
    }
}
