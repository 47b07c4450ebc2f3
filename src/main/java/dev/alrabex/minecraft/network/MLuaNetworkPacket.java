package dev.alrabex.minecraft.network;

import java.util.List;

/**
 * Immutable pairing of a remote name with its argument values.
 */
public record MLuaNetworkPacket(String remoteName, List<MLuaNetworkValue> arguments) {}
