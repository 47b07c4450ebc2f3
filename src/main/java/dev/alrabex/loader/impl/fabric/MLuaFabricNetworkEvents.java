/*
 * Turns Fabric's play connection join and disconnect events into plain callbacks: server callbacks
 * get the class_3222 taken from the connection handler, and client callbacks get nothing. One call
 * registers the listeners for both sides.
 */
package dev.alrabex.loader.impl.fabric;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

/** Fabric play connection events (JOIN/DISCONNECT) on server and client. */
public final class MLuaFabricNetworkEvents {
	/**
	 * Static methods only; never instantiated.
	 */
	private MLuaFabricNetworkEvents() {}

	/** Registers server and client connection join/disconnect callbacks. */
	public static void register(
			Consumer<class_3222> serverJoin,
			Consumer<class_3222> serverDisconnect,
			Runnable clientJoin,
			Runnable clientDisconnect) {
		// Each call adds another four listeners, so calling register twice runs every callback
		// twice per event.
		ServerPlayConnectionEvents.JOIN.register(
			(class_3244 handler, PacketSender sender, MinecraftServer server) ->
				serverJoin.accept(handler.method_32311()));
		ServerPlayConnectionEvents.DISCONNECT.register(
			(class_3244 handler, MinecraftServer server) ->
				serverDisconnect.accept(handler.method_32311()));
		ClientPlayConnectionEvents.JOIN.register(
			(class_634 handler, PacketSender sender, class_310 client) ->
				clientJoin.run());
		ClientPlayConnectionEvents.DISCONNECT.register(
			(class_634 handler, class_310 client) ->
				clientDisconnect.run());
	}
}
