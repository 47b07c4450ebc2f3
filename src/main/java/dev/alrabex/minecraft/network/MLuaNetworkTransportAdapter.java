/*
 * Declares what a loader-specific transport must provide to MLuaNetworkManager. That covers which
 * Transport it is, setup through init with the manager and a mod version, checks for whether the
 * server or a given player also runs MLua, and one send method per message kind. Every send method
 * declares throws Exception, so callers must handle transport failures.
 */
package dev.alrabex.minecraft.network;

import dev.alrabex.runtime.data.MLuaDataSyncPacket;

import java.util.List;

import net.minecraft.class_3222;

public interface MLuaNetworkTransportAdapter {
    Transport transport();

    void init(MLuaNetworkManager manager, String modVersion);

    boolean hasServerMLua();

    boolean hasClientMLua(class_3222 player);

    void sendRemoteToServer(String remoteName, List<MLuaNetworkValue> arguments) throws Exception;

    void sendRemoteToClient(class_3222 player, String remoteName, List<MLuaNetworkValue> arguments) throws Exception;

    void sendReloadToClient(class_3222 player) throws Exception;

    void sendClientCommandToClient(class_3222 player, String commandId, List<MLuaNetworkValue> arguments) throws Exception;

    void sendAnimationSyncToClient(class_3222 player, MLuaAnimationSyncPacket packet) throws Exception;

    void sendDataSyncToClient(class_3222 player, MLuaDataSyncPacket packet) throws Exception;

    enum Transport {
        FORGE,
        FABRIC
    }
}
