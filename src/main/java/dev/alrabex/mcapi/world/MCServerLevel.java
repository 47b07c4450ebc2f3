/*
 * Server-side level that adds its server, its players as untyped objects, and chunk lookup by
 * chunk coordinates.
 */
package dev.alrabex.mcapi.world;

import dev.alrabex.mcapi.chunk.MCChunk;
import dev.alrabex.mcapi.server.MCMinecraftServer;

import java.util.List;

public interface MCServerLevel extends MCLevel {
	MCMinecraftServer getServer();

	List<Object> players();

	MCChunk getChunk(int chunkX, int chunkZ);
}
