/*
 * Exposes world, player and entity data to Lua as tables in two flavours: persistent, kept only on
 * the server, and synced, pushed to clients. On the server each table reads a tag held in the
 * level's MLuaWorldSavedData. A write copies the Lua-edited tag back in place, calls method_80 on
 * the saved data, and for synced scopes broadcasts an MLuaDataSyncPacket. On the client,
 * handleClientSync fills three static caches, and the proxies read copies of them but refuse every
 * write. Player and entity data sit in per-UUID child tags keyed by the UUID's string form.
 */
package dev.alrabex.runtime.data;

import dev.alrabex.minecraft.binding.MLuaNbtWrapper;
import dev.alrabex.minecraft.network.MLuaNetworkManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;

public final class MLuaDataManager {

    private static final String WORLD_DATA_ID = "mlua_world_data";
    private static final String PLAYER_SYNC_KEY = "MLuaSyncedData";
    private static final String ENTITY_SYNC_KEY = "MLuaSyncedData";

    /**
     * Client-side copy of world synced data; being final, it is emptied and refilled in place
     * rather than reassigned.
     */
    private static final class_2487 CLIENT_WORLD_SYNC = new class_2487();
    /**
     * Client caches keyed by target UUID; handleClientSync swaps whole entries with put, so a
     * reader never sees a half-applied update.
     */
    private static final Map<UUID, class_2487> CLIENT_PLAYER_SYNC = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2487> CLIENT_ENTITY_SYNC = new ConcurrentHashMap<>();

    private MLuaDataManager() {}

    public static LuaTable worldPersistentData(class_1937 world) {
        // Throws a LuaError on a client world, so persistent world data is never reachable there.
        class_3218 level = requireServerLevel(world, "World persistent data");
        return MLuaNbtWrapper.table(
            () -> worldData(level).persistentData(),
            tag -> {
                // Replaces contents in place so the saved data keeps the same root tag object that
                // later getter calls return.
                replace(worldData(level).persistentData(), tag);
                worldData(level).method_80();
            }
        );
    }

    public static LuaTable worldSyncedData(class_1937 world) {
        if (world instanceof class_3218 level) {
            return MLuaNbtWrapper.table(
                () -> worldData(level).syncedData(),
                tag -> {
                    replace(worldData(level).syncedData(), tag);
                    worldData(level).method_80();
                    syncWorld(level);
                }
            );
        }
        // A client gets a live read of the cached copy, but any write is refused.
        return readOnlyProxy(() -> CLIENT_WORLD_SYNC, "World synced data is server-authoritative");
    }

    public static LuaTable playerPersistentData(class_1657 player, boolean server) {
        if (server) {
            // Called only so a client-side call fails at once; the getter and writer resolve the
            // level again at each use instead of capturing it.
            class_3218 level = requireEntityServerLevel(player, "Player persistent data");
            return MLuaNbtWrapper.table(
                () -> playerPersistentTag(player),
                tag -> {
                    class_3218 current = requireEntityServerLevel(player, "Player persistent data");
                    setBucket(worldData(current).playerPersistentData(), player.method_5667(), tag);
                    worldData(current).method_80();
                }
            );
        }
        // Clients get a fresh empty tag on every read, since this data is never sent to them.
        return readOnlyProxy(class_2487::new, "Player persistent data is not synced to clients");
    }

    public static LuaTable playerSyncedData(class_1657 player) {
        if (player instanceof class_3222 serverPlayer) {
            // Result discarded; this only fails early when the player is not in a server level.
            requireEntityServerLevel(serverPlayer, "Player synced data");
            return MLuaNbtWrapper.table(
                () -> bucket(worldData(requireEntityServerLevel(serverPlayer, "Player synced data")).playerSyncedData(), serverPlayer.method_5667()),
                tag -> {
                    class_3218 current = requireEntityServerLevel(serverPlayer, "Player synced data");
                    setBucket(worldData(current).playerSyncedData(), serverPlayer.method_5667(), tag);
                    worldData(current).method_80();
                    syncPlayer(serverPlayer);
                }
            );
        }
        // Unknown UUIDs get an empty cached tag, so reading before any packet arrives yields an
        // empty table.
        return readOnlyProxy(() -> CLIENT_PLAYER_SYNC.computeIfAbsent(player.method_5667(), ignored -> new class_2487()), "Player synced data is server-authoritative");
    }

    public static LuaTable entityPersistentData(class_1297 entity, boolean server) {
        if (server) {
            class_3218 level = requireEntityServerLevel(entity, "Entity persistent data");
            return MLuaNbtWrapper.table(
                () -> entityPersistentTag(entity),
                tag -> {
                    class_3218 current = requireEntityServerLevel(entity, "Entity persistent data");
                    setBucket(worldData(current).entityPersistentData(), entity.method_5667(), tag);
                    worldData(current).method_80();
                }
            );
        }
        return readOnlyProxy(class_2487::new, "Entity persistent data is not synced to clients");
    }

    public static LuaTable entitySyncedData(class_1297 entity) {
        // Branches on the world's field_9236; a world not flagged by it but not a class_3218 still
        // throws in requireEntityServerLevel.
        if (!entity.method_37908().field_9236) {
            requireEntityServerLevel(entity, "Entity synced data");
            return MLuaNbtWrapper.table(
                () -> bucket(worldData(requireEntityServerLevel(entity, "Entity synced data")).entitySyncedData(), entity.method_5667()),
                tag -> {
                    class_3218 current = requireEntityServerLevel(entity, "Entity synced data");
                    setBucket(worldData(current).entitySyncedData(), entity.method_5667(), tag);
                    worldData(current).method_80();
                    syncEntity(entity);
                }
            );
        }
        return readOnlyProxy(() -> CLIENT_ENTITY_SYNC.computeIfAbsent(entity.method_5667(), ignored -> new class_2487()), "Entity synced data is server-authoritative");
    }

    public static void handleClientSync(MLuaDataSyncPacket packet) {
        // Copies the packet's tag so the cache never shares it with the packet; a null payload
        // clears the scope.
        class_2487 tag = packet.data() == null ? new class_2487() : packet.data().method_10553();
        switch (packet.scope()) {
            case WORLD -> replace(CLIENT_WORLD_SYNC, tag);
            case PLAYER -> {
                // PLAYER and ENTITY packets without a target UUID are dropped.
                if (packet.targetId() != null) {
                    CLIENT_PLAYER_SYNC.put(packet.targetId(), tag);
                }
            }
            case ENTITY -> {
                if (packet.targetId() != null) {
                    CLIENT_ENTITY_SYNC.put(packet.targetId(), tag);
                }
            }
        }
    }

    public static void syncWorld(class_3218 level) {
        // Sends a copy of the level's synced tag to every player.
        MLuaNetworkManager.get().sendDataSyncToAll(new MLuaDataSyncPacket(MLuaDataSyncPacket.Scope.WORLD, null, worldData(level).syncedData().method_10553()));
    }

    public static void syncWorldToPlayer(class_3222 player, class_3218 level) {
        MLuaNetworkManager.get().sendDataSyncToPlayer(player, new MLuaDataSyncPacket(MLuaDataSyncPacket.Scope.WORLD, null, worldData(level).syncedData().method_10553()));
    }

    public static void syncPlayer(class_3222 player) {
        // Throws a LuaError when the player is not in a server level.
        class_3218 level = requireEntityServerLevel(player, "Player synced data");
        MLuaNetworkManager.get().sendDataSyncToAll(new MLuaDataSyncPacket(
            MLuaDataSyncPacket.Scope.PLAYER,
            player.method_5667(),
            bucket(worldData(level).playerSyncedData(), player.method_5667()).method_10553()
        ));
    }

    public static void syncPlayerTo(class_3222 recipient, class_3222 target) {
        class_3218 level = requireEntityServerLevel(target, "Player synced data");
        MLuaNetworkManager.get().sendDataSyncToPlayer(recipient, new MLuaDataSyncPacket(
            MLuaDataSyncPacket.Scope.PLAYER,
            target.method_5667(),
            bucket(worldData(level).playerSyncedData(), target.method_5667()).method_10553()
        ));
    }

    public static void syncEntity(class_1297 entity) {
        class_3218 level = requireEntityServerLevel(entity, "Entity synced data");
        MLuaNetworkManager.get().sendDataSyncToAll(new MLuaDataSyncPacket(
            MLuaDataSyncPacket.Scope.ENTITY,
            entity.method_5667(),
            bucket(worldData(level).entitySyncedData(), entity.method_5667()).method_10553()
        ));
    }

    public static void syncEntityTo(class_3222 recipient, class_1297 entity) {
        class_3218 level = requireEntityServerLevel(entity, "Entity synced data");
        MLuaNetworkManager.get().sendDataSyncToPlayer(recipient, new MLuaDataSyncPacket(
            MLuaDataSyncPacket.Scope.ENTITY,
            entity.method_5667(),
            bucket(worldData(level).entitySyncedData(), entity.method_5667()).method_10553()
        ));
    }

    public static void syncInitialState(class_3222 player) {
        MinecraftServer server = player.method_5682();
        // Without a server there is nobody to send to, so nothing happens.
        if (server == null) {
            return;
        }
        // World data comes only from the level returned by method_30002, whatever level the
        // recipient is in.
        syncWorldToPlayer(player, server.method_30002());
        // Each listed player's bucket is sent, including the recipient's own; bucket creates an
        // empty entry in the saved data for players that had none.
        for (class_3222 other : server.method_3760().method_14571()) {
            syncPlayerTo(player, other);
        }
        for (class_3218 level : server.method_3738()) {
            // One packet per entity in every level, even entities with no synced data, each of
            // which gains an empty bucket in that level's saved data.
            for (class_1297 entity : level.method_27909()) {
                syncEntityTo(player, entity);
            }
        }
    }

    public static void clearClientCache() {
        // Iterates a snapshot of the keys because entries are removed during the loop.
        for (String key : new ArrayList<>(CLIENT_WORLD_SYNC.method_10541())) {
            CLIENT_WORLD_SYNC.method_10551(key);
        }
        CLIENT_PLAYER_SYNC.clear();
        CLIENT_ENTITY_SYNC.clear();
    }

    /**
     * Returns the live stored child tag, creating it if absent, so edits to it reach the saved
     * data directly.
     */
    public static class_2487 playerPersistentTag(class_1657 player) {
        class_3218 level = requireEntityServerLevel(player, "Player persistent data");
        return bucket(worldData(level).playerPersistentData(), player.method_5667());
    }

    public static class_2487 entityPersistentTag(class_1297 entity) {
        class_3218 level = requireEntityServerLevel(entity, "Entity persistent data");
        return bucket(worldData(level).entityPersistentData(), entity.method_5667());
    }

    private static MLuaWorldSavedData worldData(class_3218 level) {
        // Fetches the saved data stored under WORLD_DATA_ID, giving load for a stored tag and the
        // no-argument constructor for a new one.
        return level.method_17983().method_17924(MLuaWorldSavedData::load, MLuaWorldSavedData::new, WORLD_DATA_ID);
    }

    /**
     * Makes target hold exactly source's entries: target {a:1, b:2} with source {b:3, c:4} ends as
     * {b:3, c:4}.
     */
    private static void replace(class_2487 target, class_2487 source) {
        source = source.method_10553(); // the proxies hand over the stored tag itself: copy it before target is emptied
        for (String key : new ArrayList<>(target.method_10541())) {
            target.method_10551(key);
        }
        for (String key : source.method_10541()) {
            target.method_10566(key, source.method_10580(key).method_10707());
        }
    }

    /**
     * Reads stay live through the getter. Writes always throw, with "[MLua] " prefixed to the
     * message; they edit a copy of the tag, so the refused write leaves the cache unchanged.
     */
    private static LuaTable readOnlyProxy(Supplier<class_2487> getter, String message) {
        return MLuaNbtWrapper.table(() -> getter.get().method_10553(), ignored -> {
            throw new LuaError("[MLua] " + message);
        });
    }

    private static class_3218 requireServerLevel(class_1937 world, String feature) {
        if (world instanceof class_3218 level) {
            return level;
        }
        // The feature name leads the message, for example "[MLua] Player synced data is only
        // available on the server".
        throw new LuaError("[MLua] " + feature + " is only available on the server");
    }

    private static class_3218 requireEntityServerLevel(class_1297 entity, String feature) {
        return requireServerLevel(entity.method_37908(), feature);
    }

    /**
     * A missing key or a non-compound value under the key is overwritten with an empty tag, so the
     * result is always the stored child itself.
     */
    private static class_2487 bucket(class_2487 root, UUID id) {
        String key = id.toString();
        // 10 is the NBT compound tag type
        if (!root.method_10573(key, 10)) {
            root.method_10566(key, new class_2487());
        }
        return root.method_10562(key);
    }

    private static void setBucket(class_2487 root, UUID id, class_2487 tag) {
        // Stores a copy, so later edits to the caller's tag do not reach the saved data.
        root.method_10566(id.toString(), tag.method_10553());
    }
}
