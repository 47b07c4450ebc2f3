/*
 * Read-only view of the running server: version, player counts, player list, levels and world
 * data; the static getServer returns whatever MCApiRuntime supplies.
 */
package dev.alrabex.mcapi.server;

import dev.alrabex.mcapi.MCApiRuntime;

public interface MCMinecraftServer {
	String getServerVersion();

	int getPlayerCount();

	int getMaxPlayers();

	MCPlayerList getPlayerList();

	Object[] getAllLevels();

	boolean isSingleplayer();

	boolean isDedicatedServer();

	Object getWorldData();

	static MCMinecraftServer getServer() {
		return MCApiRuntime.getServer();
	}
}
