/*
 * Static front over LoaderApi.registry() for the runtime's content registration and per-resource
 * metadata. Each registration method checks the resource name with MLuaResourceNameValidator
 * before delegating, so a bad name throws before anything reaches the loader registry. The getters
 * and setters for textures, models, copy sources, descriptions, entity visuals, generated assets
 * and tags pass straight through, keyed by a RegistryKind plus namespace and path. Item and block
 * variants differ only in the RegistryKind they pass. Generic results from the loader registry are
 * narrowed here with unchecked casts.
 */
package dev.alrabex.runtime.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.alrabex.loaderapi.EntityVisualInfo;
import dev.alrabex.loaderapi.GeneratedAssetKind;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.runtime.client.MLuaVisualBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2591;
import net.minecraft.class_5132;

/**
 * Holds only static methods, so the private constructor blocks instantiation.
 */
public final class MLuaLoaderRegistry {
    private MLuaLoaderRegistry() {
    }

    /**
     * Only the name is validated, not modId; for example "Ruby_Ore" throws
     * IllegalArgumentException here because of its uppercase letters, and the factory is never
     * handed on.
     */
    public static <T> RegistryHandle<T> register(RegistryKind kind, String modId, String name, Supplier<T> factory) {
        MLuaResourceNameValidator.validate(name);
        return LoaderApi.registry().register(kind, modId, name, factory);
    }

    /**
     * Same name check as register, with the attribute supplier passed along beside the entity type
     * factory.
     */
    public static RegistryHandle<class_1299<?>> registerEntity(
            String modId,
            String name,
            Supplier<class_1299<?>> factory,
            Supplier<class_5132> attrFactory) {
        MLuaResourceNameValidator.validate(name);
        return LoaderApi.registry().registerEntity(modId, name, factory, attrFactory);
    }

    /**
     * The cast is unchecked, so a handle whose value is not really a class_1792 only fails where a
     * caller reads the value.
     */
    @SuppressWarnings("unchecked")
    public static RegistryHandle<class_1792> registerSpawnEgg(
            String modId,
            String name,
            RegistryHandle<?> entityType,
            int primaryColor,
            int secondaryColor) {
        MLuaResourceNameValidator.validate(name);
        return (RegistryHandle<class_1792>) LoaderApi.registry().registerSpawnEgg(modId, name, entityType, primaryColor, secondaryColor);
    }

    /**
     * Validates the name, then passes the alwaysShow flag through unchanged.
     */
    public static RegistryHandle<?> registerParticle(String modId, String name, boolean alwaysShow) {
        MLuaResourceNameValidator.validate(name);
        return LoaderApi.registry().registerParticle(modId, name, alwaysShow);
    }

    /**
     * Lookups skip name validation; the caller picks T and the unchecked cast is trusted.
     */
    @SuppressWarnings("unchecked")
    public static <T> RegistryHandle<T> get(RegistryKind kind, String namespace, String path) {
        return (RegistryHandle<T>) LoaderApi.registry().get(kind, namespace, path);
    }

    /**
     * The loader's supplier is fetched once, when this method is called, but the cast runs on
     * every get(), so a wrong type surfaces at the first get() rather than here.
     */
    @SuppressWarnings("unchecked")
    public static Supplier<class_2591<MLuaVisualBlockEntity>> visualBlockEntitySupplier(String modId) {
        Supplier<Object> supplier = LoaderApi.registry().visualBlockEntitySupplier(modId);
        return () -> (class_2591<MLuaVisualBlockEntity>) supplier.get();
    }

    public static void registerVisualBlockEntityTypes() {
        LoaderApi.registry().registerVisualBlockEntityTypes();
    }

    /**
     * Texture and model are stored as two separate entries under the ITEM kind; texture must be
     * non-null because faces() is read from it.
     */
    public static void setItemVisuals(String namespace, String path, MLuaTextureDescriptor texture, String model) {
        LoaderApi.registry().setTexture(RegistryKind.ITEM, namespace, path, texture.faces());
        LoaderApi.registry().setModel(RegistryKind.ITEM, namespace, path, model);
    }

    public static void setBlockVisuals(String namespace, String path, MLuaTextureDescriptor texture, String model) {
        LoaderApi.registry().setTexture(RegistryKind.BLOCK, namespace, path, texture.faces());
        LoaderApi.registry().setModel(RegistryKind.BLOCK, namespace, path, model);
    }

    /**
     * The descriptor's constructor copies the returned map, so the loader registry must return a
     * non-null map here.
     */
    public static MLuaTextureDescriptor getItemTexture(String namespace, String path) {
        return new MLuaTextureDescriptor(LoaderApi.registry().getTexture(RegistryKind.ITEM, namespace, path));
    }

    public static MLuaTextureDescriptor getBlockTexture(String namespace, String path) {
        return new MLuaTextureDescriptor(LoaderApi.registry().getTexture(RegistryKind.BLOCK, namespace, path));
    }

    public static String getItemModel(String namespace, String path) {
        return LoaderApi.registry().getModel(RegistryKind.ITEM, namespace, path);
    }

    public static String getBlockModel(String namespace, String path) {
        return LoaderApi.registry().getModel(RegistryKind.BLOCK, namespace, path);
    }

    /**
     * Records the id of another resource to copy from; the matching getters read it back under the
     * same kind.
     */
    public static void setItemCopy(String namespace, String path, String copyId) {
        LoaderApi.registry().setCopy(RegistryKind.ITEM, namespace, path, copyId);
    }

    public static void setBlockCopy(String namespace, String path, String copyId) {
        LoaderApi.registry().setCopy(RegistryKind.BLOCK, namespace, path, copyId);
    }

    public static String getItemCopy(String namespace, String path) {
        return LoaderApi.registry().getCopy(RegistryKind.ITEM, namespace, path);
    }

    public static String getBlockCopy(String namespace, String path) {
        return LoaderApi.registry().getCopy(RegistryKind.BLOCK, namespace, path);
    }

    /**
     * Stores the copy-model flag for the item entry; getItemCopyModel reads it back.
     */
    public static void setItemCopyModel(String namespace, String path, boolean value) {
        LoaderApi.registry().setCopyModel(RegistryKind.ITEM, namespace, path, value);
    }

    public static void setBlockCopyModel(String namespace, String path, boolean value) {
        LoaderApi.registry().setCopyModel(RegistryKind.BLOCK, namespace, path, value);
    }

    public static boolean getItemCopyModel(String namespace, String path) {
        return LoaderApi.registry().getCopyModel(RegistryKind.ITEM, namespace, path);
    }

    public static boolean getBlockCopyModel(String namespace, String path) {
        return LoaderApi.registry().getCopyModel(RegistryKind.BLOCK, namespace, path);
    }

    /**
     * The stored lines are what MLuaNamedItem and MLuaNamedBlockItem append to tooltips.
     */
    public static void setItemDescription(String namespace, String path, List<String> description) {
        LoaderApi.registry().setDescription(RegistryKind.ITEM, namespace, path, description);
    }

    public static void setBlockDescription(String namespace, String path, List<String> description) {
        LoaderApi.registry().setDescription(RegistryKind.BLOCK, namespace, path, description);
    }

    public static List<String> getItemDescription(String namespace, String path) {
        return LoaderApi.registry().getDescription(RegistryKind.ITEM, namespace, path);
    }

    public static List<String> getBlockDescription(String namespace, String path) {
        return LoaderApi.registry().getDescription(RegistryKind.BLOCK, namespace, path);
    }

    public static void setEntityVisual(String namespace, String path, String texture, String model, float shadowRadius) {
        LoaderApi.registry().setEntityVisual(namespace, path, texture, model, shadowRadius);
    }

    /**
     * Turns the loader's EntityVisualInfo into an MLuaEntityVisualDescriptor; when no visual
     * exists for the id, null is returned as is.
     */
    public static MLuaEntityVisualDescriptor getEntityVisual(String id) {
        EntityVisualInfo visual = LoaderApi.registry().getEntityVisual(id);
        return visual == null ? null : new MLuaEntityVisualDescriptor(visual.texture(), visual.model(), visual.shadowRadius());
    }

    public static void registerGeneratedAsset(GeneratedAssetKind kind, String namespace, String path, JsonObject data) {
        LoaderApi.registry().registerGeneratedAsset(kind, namespace, path, data);
    }

    public static Map<String, JsonObject> getGeneratedAssets(GeneratedAssetKind kind) {
        return LoaderApi.registry().getGeneratedAssets(kind);
    }

    /**
     * The replace flag and the values array are forwarded untouched to the loader registry.
     */
    public static void registerTag(RegistryKind kind, String namespace, String tagPath, boolean replace, JsonArray values) {
        LoaderApi.registry().registerTag(kind, namespace, tagPath, replace, values);
    }

    public static Set<String> getRegisteredIds(RegistryKind kind) {
        return LoaderApi.registry().getRegisteredIds(kind);
    }

    public static Map<String, RegistryHandle<?>> getRegisteredHandles(RegistryKind kind) {
        return LoaderApi.registry().getRegisteredHandles(kind);
    }

    /**
     * Looks up by kind, namespace and path with no name validation.
     */
    public static boolean isRegistered(RegistryKind kind, String namespace, String path) {
        return LoaderApi.registry().isRegistered(kind, namespace, path);
    }
}
