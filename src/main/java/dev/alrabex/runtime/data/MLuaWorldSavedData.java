/*
 * Holds the six root tags MLuaDataManager edits in place: world, player and entity data, each
 * persistent or synced. Player and entity roots hold one child tag per UUID string. load restores
 * each root from its fixed key, and method_75 writes copies back under the same keys, so the key
 * strings in both must stay identical.
 */
package dev.alrabex.runtime.data;

import net.minecraft.class_18;
import net.minecraft.class_2487;

public final class MLuaWorldSavedData extends class_18 {

    /**
     * Final and never reassigned; the manager mutates these tags directly, so every reader sees
     * the same objects.
     */
    private final class_2487 persistentData;
    private final class_2487 syncedData;
    private final class_2487 playerPersistentData;
    private final class_2487 playerSyncedData;
    private final class_2487 entityPersistentData;
    private final class_2487 entitySyncedData;

    /**
     * Starts with six empty roots, for a level with no stored data.
     */
    public MLuaWorldSavedData() {
        this(new class_2487(), new class_2487(), new class_2487(), new class_2487(), new class_2487(), new class_2487());
    }

    private MLuaWorldSavedData(
        class_2487 persistentData,
        class_2487 syncedData,
        class_2487 playerPersistentData,
        class_2487 playerSyncedData,
        class_2487 entityPersistentData,
        class_2487 entitySyncedData
    ) {
        this.persistentData = persistentData;
        this.syncedData = syncedData;
        this.playerPersistentData = playerPersistentData;
        this.playerSyncedData = playerSyncedData;
        this.entityPersistentData = entityPersistentData;
        this.entitySyncedData = entitySyncedData;
    }

    /**
     * A missing key, or one holding a non-compound value, gives an empty root, so a stored tag
     * lacking any root still loads.
     */
    public static MLuaWorldSavedData load(class_2487 tag) {
        // 10 is the NBT compound tag type
        class_2487 persistent = tag.method_10573("PersistentData", 10) ? tag.method_10562("PersistentData") : new class_2487();
        class_2487 synced = tag.method_10573("SyncedData", 10) ? tag.method_10562("SyncedData") : new class_2487();
        class_2487 playerPersistent = tag.method_10573("PlayerPersistentData", 10) ? tag.method_10562("PlayerPersistentData") : new class_2487();
        class_2487 playerSynced = tag.method_10573("PlayerSyncedData", 10) ? tag.method_10562("PlayerSyncedData") : new class_2487();
        class_2487 entityPersistent = tag.method_10573("EntityPersistentData", 10) ? tag.method_10562("EntityPersistentData") : new class_2487();
        class_2487 entitySynced = tag.method_10573("EntitySyncedData", 10) ? tag.method_10562("EntitySyncedData") : new class_2487();
        return new MLuaWorldSavedData(persistent, synced, playerPersistent, playerSynced, entityPersistent, entitySynced);
    }

    public class_2487 persistentData() {
        return persistentData;
    }

    public class_2487 syncedData() {
        return syncedData;
    }

    public class_2487 playerPersistentData() {
        return playerPersistentData;
    }

    public class_2487 playerSyncedData() {
        return playerSyncedData;
    }

    public class_2487 entityPersistentData() {
        return entityPersistentData;
    }

    public class_2487 entitySyncedData() {
        return entitySyncedData;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        tag.method_10566("PersistentData", persistentData.method_10553());
        tag.method_10566("SyncedData", syncedData.method_10553());
        tag.method_10566("PlayerPersistentData", playerPersistentData.method_10553());
        tag.method_10566("PlayerSyncedData", playerSyncedData.method_10553());
        tag.method_10566("EntityPersistentData", entityPersistentData.method_10553());
        tag.method_10566("EntitySyncedData", entitySyncedData.method_10553());
        return tag;
    }
}
