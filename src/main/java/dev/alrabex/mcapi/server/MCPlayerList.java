/*
 * Exposes the server's players, their count and cap, and an operator check that takes an untyped
 * player.
 */
package dev.alrabex.mcapi.server;

import dev.alrabex.mcapi.entity.MCServerPlayer;

import java.util.List;

public interface MCPlayerList {
	List<MCServerPlayer> getPlayers();

	boolean isOp(Object player);

	int getPlayerCount();

	int getMaxPlayers();
}
