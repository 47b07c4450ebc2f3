/*
 * Singleton that loads a loader-specific transport adapter by reflection and routes outgoing
 * remotes, reload signals, command callbacks, animation poses and data snapshots through it. Each
 * adapter send is preceded by a check that the peer has MLua, and it returns false or is skipped
 * when there is no adapter, no server or no MLua on that client. Incoming packets are split by a
 * leading type byte and parsed in the calling thread. Handling is then queued with server.execute
 * or client.execute. init must run before any send can succeed, since the adapter stays null until
 * then, and warnings are deduplicated through one shared key set.
 */
package dev.alrabex.minecraft.network;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.MLuaRuntime;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.minecraft.animation.MLuaBonePose;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.minecraft.command.MLuaCommandRegistry;
import dev.alrabex.runtime.data.MLuaDataManager;
import dev.alrabex.runtime.data.MLuaDataSyncPacket;

import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;

/** Coordinates MLua Network packets, client command callbacks, animation and data sync packets. */
public final class MLuaNetworkManager {

    /**
     * Handed to the adapter in init; the manager itself never compares it.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Tried in this order, and the first class that loads and implements
     * MLuaNetworkTransportAdapter is used.
     */
    private static final String[] TRANSPORT_ADAPTER_CLASSES = {
            "dev.alrabex.mc.impl.forge.MLuaForgeNetworkTransportAdapter",
            "dev.alrabex.mc.impl.fabric.MLuaFabricNetworkTransportAdapter"
    };
    /**
     * One to 128 letters, digits, underscore, dot, colon or hyphen. For example, "mymod:ping"
     * matches, while "my ping" and an empty string do not.
     */
    private static final Pattern REMOTE_NAME = Pattern.compile("[A-Za-z0-9_.:-]{1,128}");

    private static final MLuaNetworkManager INSTANCE = new MLuaNetworkManager();

    /**
     * Filled lazily by getRemote, one MLuaRemoteEvent per distinct name, and never removed.
     */
    private final Map<String, MLuaRemoteEvent> remotes = new ConcurrentHashMap<>();
    /**
     * Keys such as "server:<remote>", "client:<uuid>:<remote>" and "all:<remote>" are never
     * cleared. A key that has already warned stays silent for both missing-peer and send-failure
     * messages.
     */
    private final Set<String> missingRemoteWarnings = ConcurrentHashMap.newKeySet();
    private volatile boolean initialized;
    private MLuaNetworkTransportAdapter transportAdapter;
    private MLuaNetworkTransportAdapter.Transport transport;

    public static MLuaNetworkManager get() { return INSTANCE; }

    /**
     * Idempotent: once initialized is set, later calls return at once, even when no adapter was
     * found. Each class name is tried against the context, own and system class loaders, and null
     * loaders are skipped.
     */
    public synchronized void init() {
        if (initialized) return;
        ClassLoader[] loaders = {
                Thread.currentThread().getContextClassLoader(),
                MLuaNetworkManager.class.getClassLoader(),
                ClassLoader.getSystemClassLoader()
        };
        for (String className : TRANSPORT_ADAPTER_CLASSES) {
            for (ClassLoader loader : loaders) {
                if (loader == null) {
                    continue;
                }
                try {
                    Class<?> adapterClass = Class.forName(className, true, loader);
                    Object instance = adapterClass.getDeclaredConstructor().newInstance();
                    // An object that does not implement the adapter interface moves on to the next
                    // loader rather than ending the search.
                    if (!(instance instanceof MLuaNetworkTransportAdapter adapter)) {
                        continue;
                    }
                    adapter.init(this, PROTOCOL_VERSION);
                    this.transportAdapter = adapter;
                    this.transport = adapter.transport();
                    this.initialized = true;
                    return;
                } catch (ClassNotFoundException ignored) {
                    // Try the next adapter/classloader combination.
                } catch (ReflectiveOperationException | LinkageError ex) {
                    // Any failure other than a missing class ends the whole search with no
                    // adapter, so every later hasServerMLua and hasClientMLua call returns false.
                    MLuaLogger.LOGGER.warn("[MLua] Failed to initialize network transport adapter {}", className, ex);
                    this.initialized = true;
                    return;
                }
            }
        }
        MLuaLogger.LOGGER.warn("[MLua] No supported networking transport adapter detected.");
        // Set even on failure, so init is not retried and the manager stays without a transport.
        this.initialized = true;
    }

    public MLuaRemoteEvent getRemote(String name) {
        validateRemoteName(name);
        // computeIfAbsent returns the same event object for repeated lookups of a name, so
        // handlers attached to it are shared.
        return remotes.computeIfAbsent(name, MLuaRemoteEvent::new);
    }

    /**
     * False before init or when no adapter was found.
     */
    public boolean hasServerMLua() { return transportAdapter != null && transportAdapter.hasServerMLua(); }
    public boolean hasClientMLua(class_3222 player) {
        return transportAdapter != null && transportAdapter.hasClientMLua(player);
    }

    public boolean sendToServer(String remote, List<MLuaNetworkValue> args) {
        return sendToServer(remote, args, false);
    }

    /**
     * optional only silences warnings. The result is true only when the adapter call returned
     * without throwing.
     */
    public boolean sendToServer(String remote, List<MLuaNetworkValue> args, boolean optional) {
        // Runs before the peer check, so an invalid name raises a LuaError even for optional
        // sends.
        validateRemoteName(remote);
        if (!hasServerMLua()) {
            handleMissingRemote(optional, "server:" + remote,
                    "[MLua] Skipped remote '" + remote + "' because the server does not have MLua.");
            return false;
        }
        try {
            transportAdapter.sendRemoteToServer(remote, args);
            return true;
        } catch (Exception e) {
            handleSendFailure(optional, "server:" + remote,
                    "[MLua] Could not send '" + remote + "' to server", e);
            return false;
        }
    }

    public boolean sendToClient(class_3222 player, String remote, List<MLuaNetworkValue> args) {
        return sendToClient(player, remote, args, false);
    }

    public boolean sendToClient(class_3222 player, String remote, List<MLuaNetworkValue> args, boolean optional) {
        validateRemoteName(remote);
        if (!hasClientMLua(player)) {
            // A null player gets placeholder text, so the warning key and message can still be
            // built.
            String playerName = player == null ? "<null>" : player.method_7334().getName();
            String playerId = player == null ? "unknown" : String.valueOf(player.method_5667());
            handleMissingRemote(optional, "client:" + playerId + ":" + remote,
                    "[MLua] Skipped remote '" + remote + "' for player '" + playerName
                    + "' because that client does not have MLua.");
            return false;
        }
        try {
            transportAdapter.sendRemoteToClient(player, remote, args);
            return true;
        } catch (Exception e) {
            String playerName = player == null ? "<null>" : player.method_7334().getName();
            String playerId = player == null ? "unknown" : String.valueOf(player.method_5667());
            handleSendFailure(optional, "client:" + playerId + ":" + remote,
                    "[MLua] Could not send '" + remote + "' to client '" + playerName + "'", e);
            return false;
        }
    }

    public boolean sendToAllClients(String remote, List<MLuaNetworkValue> args) {
        return sendToAllClients(remote, args, false);
    }

    /**
     * Returns true if at least one player send succeeded, and false with no players online. Each
     * player has its own warning key, so a client without MLua is warned about once per player and
     * remote.
     */
    public boolean sendToAllClients(String remote, List<MLuaNetworkValue> args, boolean optional) {
        validateRemoteName(remote);
        MinecraftServer server = MLuaRuntime.get().server();
        if (server == null) {
            handleMissingRemote(optional, "all:" + remote,
                    "[MLua] Skipped remote '" + remote + "' because no server is active.");
            return false;
        }
        boolean sentAny = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            // The non-short-circuit |= makes sure every player is attempted, even after one send
            // succeeds.
            sentAny |= sendToClient(player, remote, args, optional);
        }
        return sentAny;
    }

    /** Sends a reload packet to the given connected client. */
    public boolean sendClientReload(class_3222 player) {
        // Unlike the remote sends, this does not validate a name or deduplicate warnings, so every
        // failure logs again.
        try {
            if (!hasClientMLua(player)) return false;
            transportAdapter.sendReloadToClient(player);
            return true;
        } catch (Exception e) {
            MLuaLogger.LOGGER.warn("[MLua] Could not send reload packet to client (missing mod)");
            return false;
        }
    }

    /** Sends a registered client-command callback to the given connected client. */
    public boolean sendCommandToClient(class_3222 player, String commandName, List<MLuaNetworkValue> args) {
        try {
            if (!hasClientMLua(player)) return false;
            transportAdapter.sendClientCommandToClient(player, commandName, args);
            return true;
        } catch (Exception e) {
            MLuaLogger.LOGGER.warn("[MLua] Could not send command callback '{}' to client (missing mod)",
                    commandName);
            return false;
        }
    }

    /** Sends a reload packet to ALL online players. */
    public boolean sendReloadToAll() {
        MinecraftServer server = MLuaRuntime.get().server();
        if (server == null) return false;
        boolean sentAny = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            sentAny |= sendClientReload(player);
        }
        return sentAny;
    }

    /**
     * Returns nothing; per-player failures are logged by sendAnimationSyncToPlayer and the loop
     * carries on.
     */
    public void sendAnimationSync(MLuaAnimationSyncPacket packet) {
        MinecraftServer server = MLuaRuntime.get().server();
        if (server == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            sendAnimationSyncToPlayer(player, packet);
        }
    }

    public void sendAnimationSyncToPlayer(class_3222 player, MLuaAnimationSyncPacket packet) {
        try {
            if (!hasClientMLua(player)) {
                return;
            }
            transportAdapter.sendAnimationSyncToClient(player, packet);
        } catch (Exception ex) {
            MLuaLogger.LOGGER.warn("[MLua] Could not send animation sync to player", ex);
        }
    }

    public boolean sendDataSyncToPlayer(class_3222 player, MLuaDataSyncPacket packet) {
        try {
            if (!hasClientMLua(player)) {
                return false;
            }
            transportAdapter.sendDataSyncToClient(player, packet);
            return true;
        } catch (Exception ex) {
            MLuaLogger.LOGGER.warn("[MLua] Could not send synced data to player", ex);
            return false;
        }
    }

    /**
     * True if any player received the snapshot; false when no server is running or no client took
     * it.
     */
    public boolean sendDataSyncToAll(MLuaDataSyncPacket packet) {
        MinecraftServer server = MLuaRuntime.get().server();
        if (server == null) {
            return false;
        }
        boolean sentAny = false;
        for (class_3222 player : server.method_3760().method_14571()) {
            sentAny |= sendDataSyncToPlayer(player, packet);
        }
        return sentAny;
    }

    /**
     * Throws LuaError so a script passing a bad name sees a Lua error rather than a plain Java
     * exception.
     */
    public void validateRemoteName(String name) {
        if (name == null || !REMOTE_NAME.matcher(name).matches()) {
            throw new LuaError("[MLua] Invalid Network remote name: " + name);
        }
    }

    /** Server-side: handle an incoming client packet. */
    public void handleServerPacket(MinecraftServer server, class_3222 sender, class_2540 buf) {
        // Only reading the type byte is guarded. An unreadable remote name or argument list in the
        // body throws to the caller.
        int type;
        try {
            type = buf.readByte();
        } catch (Exception ex) {
            return; // Malformed packet — ignore.
        }
        switch (type) {
            case 0 -> { // Remote (C2S)
                String remote = buf.method_10800(128);
                List<MLuaNetworkValue> args = MLuaNetworkWireCodec.readArgumentList(buf);
                // Only the decoded name and arguments are captured by the task, so the deferred
                // work never reads buf.
                server.execute(() -> receiveRemoteFromClient(sender, remote, args));
            }
            case 4 -> // Client requested initial sync
                server.execute(() -> MLuaDataManager.syncInitialState(sender));
            default -> MLuaLogger.LOGGER.warn("[MLua] Unknown server packet type: {}", type);
        }
    }

    /** Client-side: handle an incoming server packet. */
    public void handleClientPacket(class_310 client, class_2540 buf) {
        int type;
        try {
            type = buf.readByte();
        } catch (Exception ex) {
            return; // Malformed packet — ignore.
        }
        switch (type) {
            case 0 -> { // Remote (S2C)
                String remote = buf.method_10800(128);
                List<MLuaNetworkValue> args = MLuaNetworkWireCodec.readArgumentList(buf);
                client.execute(() -> receiveRemoteFromServer(remote, args));
            }
            case 1 -> // Reload signal
                client.execute(this::receiveClientReload);
            case 2 -> { // Command callback
                String cmdName = buf.method_10800(128);
                List<MLuaNetworkValue> args = MLuaNetworkWireCodec.readArgumentList(buf);
                client.execute(() -> receiveClientCommand(cmdName, args));
            }
            case 3 -> { // Animation pose sync
                // The rest of the payload is copied into an array, so the queued task decodes its
                // own copy instead of buf.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                client.execute(() -> handleClientAnimationSync(bytes));
            }
            // Matched explicitly so it is not logged as an unknown type.
            case 4 -> {} // Initial sync request; ignored on the client
            case 5 -> { // Synced data sync (server → client)
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                client.execute(() -> handleClientDataSync(bytes));
            }
            default -> MLuaLogger.LOGGER.warn("[MLua] Unknown client packet type: {}", type);
        }
    }

    public void receiveRemoteFromClient(class_3222 sender, String remote, List<MLuaNetworkValue> args) {
        try {
            // Repeated because the name came off the wire. A LuaError from validation or from the
            // remote's handlers is logged here instead of propagating into the server task.
            validateRemoteName(remote);
            getRemote(remote).receiveFromClient(sender, args);
        } catch (RuntimeException ex) {
            MLuaLogger.LOGGER.error("[MLua] Failed to handle MLua Network packet", ex);
        }
    }

    public void receiveRemoteFromServer(String remote, List<MLuaNetworkValue> args) {
        try {
            validateRemoteName(remote);
            getRemote(remote).receiveFromServer(args);
        } catch (RuntimeException ex) {
            MLuaLogger.LOGGER.error("[MLua] Failed to handle MLua Network packet", ex);
        }
    }

    public void receiveClientReload() {
        // Queued by handleClientPacket for type 1, which carries no payload.
        MLuaRuntime.get().reloadClientOnly();
    }

    public void receiveClientCommand(String commandName, List<MLuaNetworkValue> args) {
        // Hand the callback to the client command registry.
        MLuaCommandRegistry.get().executeClient(commandName, args);
    }

    /**
     * Applies the pose at once on the calling thread, with no decode step and no queuing.
     */
    public void receiveClientAnimationSync(MLuaAnimationSyncPacket packet) {
        applyAnimationSync(packet);
    }

    public void receiveClientDataSync(MLuaDataSyncPacket packet) {
        MLuaDataManager.handleClientSync(packet);
    }

    private void applyAnimationSync(MLuaAnimationSyncPacket packet) {
        int entityId = packet.entityId();
        // Runs before any setPose, so each snapshot replaces the entity's earlier bones instead of
        // merging with them.
        MLuaBonePose.clearPose(entityId);
        for (MLuaAnimationSyncPacket.BonePoseEntry pose : packet.poses()) {
            MLuaBonePose.setPose(entityId, pose.boneName(),
                    MLuaCFrame.angles(pose.xRot(), pose.yRot(), pose.zRot()));
        }
    }

    private void handleClientAnimationSync(byte[] bytes) {
        // Wraps the copied bytes. A bad pose count or a short buffer throws from the packet
        // constructor and is logged, and the buffer is released in finally either way.
        class_2540 packetBuf = new class_2540(Unpooled.wrappedBuffer(bytes));
        try {
            applyAnimationSync(new MLuaAnimationSyncPacket(packetBuf));
        } catch (RuntimeException ex) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to decode client animation sync payload", ex);
        } finally {
            ReferenceCountUtil.safeRelease(packetBuf);
        }
    }

    private void handleClientDataSync(byte[] bytes) {
        class_2540 packetBuf = new class_2540(Unpooled.wrappedBuffer(bytes));
        try {
            MLuaDataSyncPacket packet = new MLuaDataSyncPacket(packetBuf);
            MLuaDataManager.handleClientSync(packet);
        } catch (RuntimeException ex) {
            MLuaLogger.LOGGER.warn("[MLua] Failed to decode client data sync payload", ex);
        } finally {
            ReferenceCountUtil.safeRelease(packetBuf);
        }
    }

    /**
     * Optional sends skip logging entirely, so a missing peer leaves no trace.
     */
    private void handleMissingRemote(boolean optional, String key, String message) {
        if (optional) {
            return;
        }
        warnMissingRemoteOnce(key, message);
    }

    private void handleSendFailure(boolean optional, String key, String message, Throwable throwable) {
        // Logs only the throwable's message, not its stack trace, and uses the same key set as
        // missing-peer warnings.
        if (optional || !missingRemoteWarnings.add(key)) {
            return;
        }
        MLuaLogger.LOGGER.warn(message + " ({})", throwable.getMessage());
    }

    private void warnMissingRemoteOnce(String key, String message) {
        if (missingRemoteWarnings.add(key)) {
            MLuaLogger.LOGGER.warn(message);
        }
    }

    /**
     * Looks for a "connection" field on the handler in player.field_13987 or its superclasses,
     * then tries a public getConnection method. Returns null when neither yields a class_2535.
     */
    public class_2535 resolveServerPlayerConnection(class_3222 player) {
        if (player == null || player.field_13987 == null) return null;
        Object handler = player.field_13987;
        try {
            Field field = findField(handler.getClass(), "connection");
            if (field != null) {
                Object connection = field.get(handler);
                return connection instanceof class_2535 conn ? conn : null;
            }
        } catch (ReflectiveOperationException ignored) {}
        try {
            Method method = handler.getClass().getMethod("getConnection");
            Object connection = method.invoke(handler);
            return connection instanceof class_2535 conn ? conn : null;
        } catch (ReflectiveOperationException ignored) {}
        return null;
    }

    /**
     * Tries getConnection first and the "connection" field second, the reverse of the server-side
     * order. Any Throwable, including a missing client instance, yields null.
     */
    public class_2535 resolveClientConnection() {
        try {
            class_634 handler = MLuaMinecraftClient.instance().method_1562();
            if (handler == null) return null;
            try {
                Method method = handler.getClass().getMethod("getConnection");
                Object connection = method.invoke(handler);
                return connection instanceof class_2535 conn ? conn : null;
            } catch (ReflectiveOperationException ignored) {}
            Field field = findField(handler.getClass(), "connection");
            if (field == null) return null;
            Object connection = field.get(handler);
            return connection instanceof class_2535 conn ? conn : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the first matching
     * declared field, made accessible, or null if none declares it.
     */
    private Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
