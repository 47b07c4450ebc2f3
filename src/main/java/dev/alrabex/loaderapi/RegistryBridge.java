package dev.alrabex.loaderapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public interface RegistryBridge {
    <T> RegistryHandle<T> register(RegistryKind kind, String modId, String name, Supplier<T> supplier);
    <T> RegistryHandle<T> get(RegistryKind kind, String modId, String name);

    // ── Entity & Particle (loader-specific registration) ──

    /**
     * Register an entity type.
     * @param modId       mod namespace
     * @param name        entity identifier
     * @param supplier    supplier of the entity type
     * @param attributes  supplier of the entity's attributes; ignored by the default implementation
     */
    default <T> RegistryHandle<T> registerEntity(String modId, String name, Supplier<T> supplier, Supplier<?> attributes) {
        // Falls back to plain ENTITY registration, so loaders that need attribute setup must
        // override this.
        return register(RegistryKind.ENTITY, modId, name, supplier);
    }

    /**
     * Register a spawn-egg item for a previously registered entity type.
     */
    default RegistryHandle<?> registerSpawnEgg(String modId, String name, RegistryHandle<?> entityType, int primaryColor, int secondaryColor) {
        // Throws unless overridden, so registering a spawn egg on such a loader fails at call
        // time.
        throw new UnsupportedOperationException("Spawn egg registration is not implemented for this loader.");
    }

    /**
     * Register a particle type.
     */
    default RegistryHandle<?> registerParticle(String modId, String name, boolean overrideLimiter) {
        // overrideLimiter is dropped and a null supplier is passed, so register must accept null
        // for PARTICLE.
        return register(RegistryKind.PARTICLE, modId, name, null);
    }

    /**
     * Supplier for the visual block entity of the given mod; the default supplies null.
     */
    default Supplier<Object> visualBlockEntitySupplier(String modId) {
        return () -> null;
    }

    /**
     * Register all visual block entity types.
     */
    default void registerVisualBlockEntityTypes() {}

    // Loader-specific sidecar state; the defaults store nothing.
    default void setTexture(RegistryKind kind, String modId, String name, Map<String, String> textures) {}

    /**
     * The getters default to empty maps, null or false, matching setters that store nothing.
     * Textures are never null; model, copy and description may be.
     */
    default Map<String, String> getTexture(RegistryKind kind, String namespace, String path) {
        return Map.of();
    }

    default void setModel(RegistryKind kind, String modId, String name, String model) {}

    default String getModel(RegistryKind kind, String namespace, String path) {
        return null;
    }

    default void setCopy(RegistryKind kind, String modId, String name, String copy) {}

    default String getCopy(RegistryKind kind, String namespace, String path) {
        return null;
    }

    default void setCopyModel(RegistryKind kind, String modId, String name, boolean copyModel) {}

    default boolean getCopyModel(RegistryKind kind, String namespace, String path) {
        return false;
    }

    default void setDescription(RegistryKind kind, String modId, String name, List<String> description) {}

    /**
     * Unlike getTexture, a missing description is null rather than an empty list.
     */
    default List<String> getDescription(RegistryKind kind, String namespace, String path) {
        return null;
    }

    default void setEntityVisual(String modId, String name, String texture, String model, float shadowRadius) {}

    /**
     * Looked up by one key string, while setEntityVisual takes modId and name separately.
     */
    default EntityVisualInfo getEntityVisual(String key) {
        return null;
    }

    default void registerGeneratedAsset(GeneratedAssetKind kind, String modId, String name, JsonObject definition) {}

    default Map<String, JsonObject> getGeneratedAssets(GeneratedAssetKind kind) {
        return Map.of();
    }

    default void registerTag(RegistryKind kind, String modId, String name, boolean replace, JsonArray values) {}

    /**
     * Empty by default, so an empty result may mean that nothing is tracked, not that nothing is
     * registered.
     */
    default Set<String> getRegisteredIds(RegistryKind kind) {
        return Set.of();
    }

    default Map<String, RegistryHandle<?>> getRegisteredHandles(RegistryKind kind) {
        return Map.of();
    }

    /**
     * The default answers false even for ids passed through register, because nothing is tracked.
     */
    default boolean isRegistered(RegistryKind kind, String namespace, String path) {
        return false;
    }

    void freeze();

    /**
     * Returns Object, so callers cast it to the loader's builder type. Throws unless overridden.
     */
    default Object createCreativeTabBuilder() {
        throw new UnsupportedOperationException("Creative tab builder not available for this loader.");
    }
}
