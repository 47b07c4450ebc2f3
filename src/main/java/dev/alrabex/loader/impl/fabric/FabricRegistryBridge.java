/*
 * Queues registrations from the loader API without touching the game registries, and gives each
 * caller a RegistryHandle at once. It also keeps per-id asset metadata: textures, models, copy
 * sources, descriptions, generated tags and assets, and entity visuals. A handle first looks for a
 * different handle bound under its key, through bindHandle or a later registration of the same id,
 * and otherwise calls its own supplier; flush passes the queue to a consumer. Visual block entity
 * types are separate: mods are marked as requesting one, and registerPendingVisualBlockEntityTypes
 * builds a type from each mod's registered blocks, filling the shared reference that
 * visualBlockEntitySupplier handed out.
 */
package dev.alrabex.loader.impl.fabric;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.alrabex.loaderapi.EntityVisualInfo;
import dev.alrabex.loaderapi.GeneratedAssetKind;
import dev.alrabex.loaderapi.RegistryBridge;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.runtime.client.MLuaVisualBlockEntity;
import dev.alrabex.runtime.registry.MLuaNamedSpawnEggItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Collects Fabric registrations and their asset metadata, deferring the actual registry commit. */
public final class FabricRegistryBridge implements RegistryBridge {
	/**
	 * Registrations not yet passed to flush, in call order; two registrations with one key both
	 * stay here even though handles keeps only the last.
	 */
	private final List<PendingRegistration> pending = new ArrayList<>();
	/**
	 * Keyed by kind and modId:name (see PendingRegistration.key), so a block and its block item
	 * with the same name keep separate entries; BLOCK_ITEM shares the ITEM bucket.
	 */
	private final Map<String, RegistryHandle<?>> handles = new LinkedHashMap<>();
	/**
	 * Every handle returned by register or registerEntity, grouped by kind and keyed modId:name;
	 * bindHandle never changes it, so entries here are the handles callers received. Kinds go
	 * through registryKey, so a BLOCK_ITEM registration is listed under ITEM.
	 */
	private final Map<RegistryKind, Map<String, RegistryHandle<?>>> registeredHandles = new EnumMap<>(RegistryKind.class);
	/**
	 * These metadata maps use the kind exactly as passed, with no folding of BLOCK_ITEM into ITEM,
	 * so metadata set for BLOCK_ITEM is not found when asked for as ITEM; inner keys are
	 * modId:name.
	 */
	private final Map<RegistryKind, Map<String, Map<String, String>>> textures = new EnumMap<>(RegistryKind.class);
	private final Map<RegistryKind, Map<String, String>> models = new EnumMap<>(RegistryKind.class);
	private final Map<RegistryKind, Map<String, String>> copies = new EnumMap<>(RegistryKind.class);
	private final Map<RegistryKind, Map<String, Boolean>> copyModels = new EnumMap<>(RegistryKind.class);
	private final Map<RegistryKind, Map<String, List<String>>> descriptions = new EnumMap<>(RegistryKind.class);
	private final Map<GeneratedAssetKind, Map<String, JsonObject>> generatedAssets = new EnumMap<>(GeneratedAssetKind.class);
	private final Map<String, EntityVisualInfo> entityVisuals = new LinkedHashMap<>();
	/**
	 * One shared reference per mod id, created empty by whichever of visualBlockEntitySupplier or
	 * registerPendingVisualBlockEntityTypes asks first; suppliers handed out earlier see the type
	 * once it is set.
	 */
	private final Map<String, AtomicReference<class_2591<MLuaVisualBlockEntity>>> visualBlockEntityTypes = new LinkedHashMap<>();
	/**
	 * Mod ids whose visual block entity type should be built; insertion order sets the order the
	 * types are registered in.
	 */
	private final Set<String> requestedVisualBlockEntityMods = new LinkedHashSet<>();
	/**
	 * Set by freeze and read only through isFrozen in this class.
	 */
	private boolean frozen;

	/**
	 * Pending registration queued for deferred platform commit.
	 */
	public record PendingRegistration(RegistryKind kind, String modId, String name, Supplier<?> supplier, Supplier<?> attributes) {
		/**
		 * Returns the stable namespace-qualified registration key.
		 *
		 * @return registration key in `KIND|modId:name` form
		 */
		public String key() {
			// get() builds this same string by hand, so the two formats must change together.
			return (kind == RegistryKind.BLOCK_ITEM ? RegistryKind.ITEM : kind) + "|" + modId + ":" + name;
		}
	}

	/** {@inheritDoc} */
	@Override
	public <T> RegistryHandle<T> register(RegistryKind registryKind, String modId, String name, Supplier<T> supplier) {
		PendingRegistration reg = new PendingRegistration(registryKind, modId, name, supplier, null);
		String key = reg.key();
		pending.add(reg);
		// The lambda cannot name itself, so it reads its own identity from this reference to tell
		// whether the entry under the key is still itself or a handle put there later.
		AtomicReference<RegistryHandle<?>> selfRef = new AtomicReference<>();
		RegistryHandle<T> handle = () -> {
			@SuppressWarnings("unchecked")
			RegistryHandle<T> resolved = (RegistryHandle<T>) handles.get(key);
			// Delegates only when another handle sits under the key, either one from bindHandle or
			// the handle of a later register call with the same key; otherwise the supplier runs
			// on every get, and a null supplier yields null.
			if (resolved != null && resolved != selfRef.get()) return resolved.get();
			return supplier == null ? null : supplier.get();
		};
		selfRef.set(handle);
		handles.put(key, handle);
		// Registering the same id twice replaces the earlier handle here and in handles, while
		// both registrations stay queued.
		registeredHandles.computeIfAbsent(registryKey(registryKind), ignored -> new LinkedHashMap<>()).put(modId + ":" + name, handle);
		if (registryKind == RegistryKind.ITEM) registeredHandles.computeIfAbsent(RegistryKind.BLOCK_ITEM, ignored -> new LinkedHashMap<>()).put(modId + ":" + name, handle);
		return handle;
	}

	/** {@inheritDoc} */
	@Override
	public <T> RegistryHandle<T> get(RegistryKind registryKind, String modId, String name) {
		// Same key format as PendingRegistration.key, with BLOCK_ITEM folded into ITEM; gives null
		// when nothing was registered under it, and may give a handle set by bindHandle rather
		// than the one register returned.
		String key = registryKey(registryKind) + "|" + modId + ":" + name;
		@SuppressWarnings("unchecked")
		RegistryHandle<T> handle = (RegistryHandle<T>) handles.get(key);
		return handle;
	}

	/** {@inheritDoc} */
	@Override
	public void freeze() {
		// Only records the state for isFrozen.
		this.frozen = true;
	}

	/** {@inheritDoc} */
	@Override
	public <T> RegistryHandle<T> registerEntity(String modId, String name, Supplier<T> supplier, Supplier<?> attributes) {
		// The attributes supplier only rides along on the queued registration for the flush
		// consumer; the handle never calls it.
		PendingRegistration reg = new PendingRegistration(RegistryKind.ENTITY, modId, name, supplier, attributes);
		String key = reg.key();
		pending.add(reg);
		AtomicReference<RegistryHandle<?>> selfRef = new AtomicReference<>();
		RegistryHandle<T> handle = () -> {
			@SuppressWarnings("unchecked")
			RegistryHandle<T> resolved = (RegistryHandle<T>) handles.get(key);
			if (resolved != null && resolved != selfRef.get()) return resolved.get();
			// With no bound replacement the supplier is called directly, and a null supplier fails
			// here with NullPointerException.
			return supplier.get();
		};
		selfRef.set(handle);
		handles.put(key, handle);
		registeredHandles.computeIfAbsent(RegistryKind.ENTITY, ignored -> new LinkedHashMap<>()).put(modId + ":" + name, handle);
		return handle;
	}

	/** {@inheritDoc} */
	@Override
	public RegistryHandle<?> registerSpawnEgg(String modId, String name, RegistryHandle<?> entityType, int primaryColor, int secondaryColor) {
		// The entity handle is read when this item supplier runs, not now, so the entity only has
		// to resolve by then; the cast to class_1299 is unchecked.
		Supplier<class_1792> spawnEgg = () -> new MLuaNamedSpawnEggItem(
			(class_1299<? extends class_1308>) entityType.get(),
			primaryColor,
			secondaryColor,
			new class_1792.class_1793(),
			modId,
			name);
		RegistryHandle<?> handle = register(RegistryKind.ITEM, modId, name, spawnEgg);
		// Spawn eggs share the template model, stored under ITEM with the egg's own id.
		setModel(RegistryKind.ITEM, modId, name, "minecraft:item/template_spawn_egg");
		return handle;
	}

	/** {@inheritDoc} */
	@Override
	public RegistryHandle<?> registerParticle(String modId, String name, boolean overrideLimiter) {
		// FabricParticleTypes.simple runs each time the handle is read without a bound
		// replacement.
		return register(RegistryKind.PARTICLE, modId, name, () -> FabricParticleTypes.simple(overrideLimiter));
	}

	/** {@inheritDoc} */
	@Override
	public void setTexture(RegistryKind registryKind, String modId, String name, Map<String, String> values) {
		// A null map stores an empty one, otherwise an immutable copy, so later changes to the
		// caller's map have no effect; a second call for the same id replaces the whole map rather
		// than merging.
		textures.computeIfAbsent(registryKind, ignored -> new LinkedHashMap<>())
			.put(modId + ":" + name, values == null ? Map.of() : Map.copyOf(values));
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, String> getTexture(RegistryKind registryKind, String namespace, String path) {
		// Never null: a missing kind or id gives an empty map.
		return textures.getOrDefault(registryKind, Map.of()).getOrDefault(namespace + ":" + path, Map.of());
	}

	/** {@inheritDoc} */
	@Override
	public void setModel(RegistryKind registryKind, String modId, String name, String model) {
		putMetadata(models, registryKind, modId, name, model);
	}

	/** {@inheritDoc} */
	@Override
	public String getModel(RegistryKind registryKind, String namespace, String path) {
		// Null when no model was set; unlike getCopy there is no fallback to the last path
		// segment.
		return models.getOrDefault(registryKind, Map.of()).get(namespace + ":" + path);
	}

	/** {@inheritDoc} */
	@Override
	public void setCopy(RegistryKind registryKind, String modId, String name, String copy) {
		putMetadata(copies, registryKind, modId, name, copy);
	}

	/** {@inheritDoc} */
	@Override
	public String getCopy(RegistryKind registryKind, String namespace, String path) {
		// Tries the full path, then its last segment: namespace mymod and path block/ruby_ore look
		// up mymod:block/ruby_ore, then mymod:ruby_ore.
		return getByPathOrName(copies.getOrDefault(registryKind, Map.of()), namespace, path);
	}

	/** {@inheritDoc} */
	@Override
	public void setCopyModel(RegistryKind registryKind, String modId, String name, boolean copyModel) {
		// False removes the entry, so the map holds only TRUE and a missing entry reads as false.
		putMetadata(copyModels, registryKind, modId, name, copyModel ? Boolean.TRUE : null);
	}

	/** {@inheritDoc} */
	@Override
	public boolean getCopyModel(RegistryKind registryKind, String namespace, String path) {
		return Boolean.TRUE.equals(getBooleanByPathOrName(copyModels.getOrDefault(registryKind, Map.of()), namespace, path));
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unchecked")
	public Supplier<Object> visualBlockEntitySupplier(String modId) {
		requestedVisualBlockEntityMods.add(modId);
		AtomicReference<class_2591<MLuaVisualBlockEntity>> ref = visualBlockEntityTypes.computeIfAbsent(modId, ignored -> new AtomicReference<>());
		// The supplier gives null until registerPendingVisualBlockEntityTypes sets this mod's
		// type, and keeps giving null if the mod has no registered blocks.
		return (Supplier) ref::get;
	}

	/** {@inheritDoc} */
	@Override
	public void registerVisualBlockEntityTypes() {
		// Reads only the pending queue, so it must run before flush empties it; BLOCK
		// registrations already flushed add nothing here.
		pending.stream()
			.filter(reg -> reg.kind() == RegistryKind.BLOCK)
			.map(PendingRegistration::modId)
			.forEach(requestedVisualBlockEntityMods::add);
	}

	/** {@inheritDoc} */
	@Override
	public void setDescription(RegistryKind registryKind, String modId, String name, List<String> description) {
		// Null clears the description; otherwise an immutable copy is kept.
		putMetadata(descriptions, registryKind, modId, name, description == null ? null : List.copyOf(description));
	}

	/** {@inheritDoc} */
	@Override
	public List<String> getDescription(RegistryKind registryKind, String namespace, String path) {
		return descriptions.getOrDefault(registryKind, Map.of()).get(namespace + ":" + path);
	}

	/** {@inheritDoc} */
	@Override
	public void setEntityVisual(String modId, String name, String texture, String model, float shadowRadius) {
		// Keyed modId:name, the form getEntityVisual expects; a later call for the same id
		// replaces the earlier info.
		entityVisuals.put(modId + ":" + name, new EntityVisualInfo(texture, model, shadowRadius));
	}

	/** {@inheritDoc} */
	@Override
	public EntityVisualInfo getEntityVisual(String key) {
		return entityVisuals.get(key);
	}

	/** {@inheritDoc} */
	@Override
	public void registerGeneratedAsset(GeneratedAssetKind kind, String modId, String name, JsonObject definition) {
		String key = modId + ":" + name;
		// The three tag kinds merge with an earlier definition of the same id; every other kind is
		// deep-copied and replaces any earlier one.
		switch (kind) {
			case ITEM_TAG -> putTagAsset(GeneratedAssetKind.ITEM_TAG, key, definition);
			case BLOCK_TAG -> putTagAsset(GeneratedAssetKind.BLOCK_TAG, key, definition);
			case ENTITY_TYPE_TAG -> putTagAsset(GeneratedAssetKind.ENTITY_TYPE_TAG, key, definition);
			default -> generatedAssets.computeIfAbsent(kind, ignored -> new LinkedHashMap<>()).put(key, definition.deepCopy());
		}
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, JsonObject> getGeneratedAssets(GeneratedAssetKind kind) {
		// The map is an immutable copy, but its JsonObject values are the stored objects, not
		// copies.
		return Map.copyOf(generatedAssets.getOrDefault(kind, Map.of()));
	}

	/** {@inheritDoc} */
	@Override
	public void registerTag(RegistryKind registryKind, String modId, String name, boolean replace, JsonArray values) {
		// Builds the tag JSON shape with replace and values fields, copying values so later edits
		// by the caller are not seen.
		JsonObject definition = new JsonObject();
		definition.addProperty("replace", replace);
		definition.add("values", values.deepCopy());
		// Only ITEM, BLOCK and ENTITY map to a tag asset; any other kind, BLOCK_ITEM included,
		// stores nothing.
		switch (registryKind) {
			case ITEM -> registerGeneratedAsset(GeneratedAssetKind.ITEM_TAG, modId, name, definition);
			case BLOCK -> registerGeneratedAsset(GeneratedAssetKind.BLOCK_TAG, modId, name, definition);
			case ENTITY -> registerGeneratedAsset(GeneratedAssetKind.ENTITY_TYPE_TAG, modId, name, definition);
			default -> {
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Set<String> getRegisteredIds(RegistryKind registryKind) {
		// Ids come from registeredHandles, so they include every registration whether or not flush
		// has run.
		return Set.copyOf(registeredHandles.getOrDefault(registryKey(registryKind), Map.of()).keySet());
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, RegistryHandle<?>> getRegisteredHandles(RegistryKind registryKind) {
		return Map.copyOf(registeredHandles.getOrDefault(registryKey(registryKind), Map.of()));
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRegistered(RegistryKind registryKind, String namespace, String path) {
		return registeredHandles.getOrDefault(registryKey(registryKind), Map.of()).containsKey(namespace + ":" + path);
	}

	/** Flushes all pending registrations through a consumer. */
	public void flush(Consumer<PendingRegistration> action) {
		// The queue is copied and cleared before the consumer runs, so registrations the consumer
		// makes wait for the next flush instead of disturbing this loop; if the consumer throws,
		// the rest of the copy is neither processed nor still queued.
		List<PendingRegistration> copy = new ArrayList<>(pending);
		pending.clear();
		for (PendingRegistration reg : copy) action.accept(reg);
	}

	/** Binds a typed handle to a registration key. */
	public <T> void bindHandle(String key, RegistryHandle<T> resolved) {
		// The key must be in PendingRegistration.key form; every handle given out under it then
		// delegates to resolved, while registeredHandles stays unchanged.
		handles.put(key, resolved);
	}

	/** Creates a creative tab builder. */
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Object createCreativeTabBuilder() {
		return class_1761.method_47307(class_1761.class_7915.field_41049, 0);
	}

	/**
	 * Returns whether registries have been frozen.
	 *
	 * @return {@code true} after registries are frozen
	 */
	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * Returns whether pending registrations exist.
	 *
	 * @return {@code true} when pending registrations are queued
	 */
	public boolean hasPending() {
		// False right after flush until something new is registered.
		return !pending.isEmpty();
	}

	/** Registers a visual block entity type for each requested mod that has registered blocks. */
	@SuppressWarnings("unchecked")
	public void registerPendingVisualBlockEntityTypes() {
		for (String modId : requestedVisualBlockEntityMods) {
			AtomicReference<class_2591<MLuaVisualBlockEntity>> ref = visualBlockEntityTypes.computeIfAbsent(modId, ignored -> new AtomicReference<>());
			// Mods already done are skipped, so a later call registers only newly requested mods.
			if (ref.get() != null) continue;
			// Calls get on each of the mod's BLOCK handles, so an unbound handle runs its supplier
			// here; results that are not class_2248 are dropped. The trailing colon keeps mod foo
			// from matching ids of mod foobar.
			class_2248[] modBlocks = registeredHandles.getOrDefault(RegistryKind.BLOCK, Map.of()).entrySet().stream()
				.filter(entry -> entry.getKey().startsWith(modId + ":"))
				.map(Map.Entry::getValue)
				.map(RegistryHandle::get)
				.filter(class_2248.class::isInstance)
				.map(class_2248.class::cast)
				.toArray(class_2248[]::new);
			// With no blocks the reference stays empty, so a later call retries this mod.
			if (modBlocks.length == 0) continue;
			// The id is modId:visual_block_entity, split at ':' into namespace and path.
			class_2960 id = class_2960.method_12838(modId + ":visual_block_entity", ':');
			class_2591<MLuaVisualBlockEntity> type = class_2591.class_2592.method_20528(MLuaVisualBlockEntity::new, modBlocks).method_11034(null);
			class_2378.method_10230(class_7923.field_41181, id, type);
			ref.set(type);
			// Runs once for each mod registered in this pass, each time with that mod's reference.
			MLuaVisualBlockEntity.bindTypeSupplier(ref::get);
		}
	}

	private <T> void putMetadata(Map<RegistryKind, Map<String, T>> target, RegistryKind kind, String modId, String name, T value) {
		String key = modId + ":" + name;
		Map<String, T> values = target.computeIfAbsent(kind, ignored -> new LinkedHashMap<>());
		// A null value deletes the id's entry; this is how the setters clear metadata.
		if (value == null) values.remove(key);
		else values.put(key, value);
	}

	private void putTagAsset(GeneratedAssetKind kind, String key, JsonObject definition) {
		Map<String, JsonObject> tags = generatedAssets.computeIfAbsent(kind, ignored -> new LinkedHashMap<>());
		JsonObject merged = definition.deepCopy();
		JsonObject existing = tags.get(key);
		// A tag given again without replace keeps the values it already had and adds the new ones.
		if (existing != null && merged.has("replace") && !merged.get("replace").getAsBoolean()) {
			// Example: existing values ["a"] plus new ["b","a"] give ["a","b","a"]; duplicates are
			// kept, and every field other than values, replace included, comes from the existing
			// definition.
			JsonArray values = existing.getAsJsonArray("values").deepCopy();
			values.addAll(merged.getAsJsonArray("values"));
			merged = existing.deepCopy();
			merged.add("values", values);
		}
		// Reached with the new definition as given when there was no earlier one, when replace is
		// true or when the field is missing, so these overwrite.
		tags.put(key, merged);
	}

	private RegistryKind registryKey(RegistryKind kind) {
		// ITEM and BLOCK_ITEM with the same id share one slot in handle lookups.
		return kind == RegistryKind.BLOCK_ITEM ? RegistryKind.ITEM : kind;
	}

	private String getByPathOrName(Map<String, String> values, String namespace, String path) {
		String direct = namespace + ":" + path;
		String value = values.get(direct);
		if (value != null) return value;
		// A path without '/' is used whole; a path ending in '/' gives an empty name.
		String name = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
		return values.get(namespace + ":" + name);
	}

	private Boolean getBooleanByPathOrName(Map<String, Boolean> values, String namespace, String path) {
		String direct = namespace + ":" + path;
		Boolean value = values.get(direct);
		if (value != null) return value;
		String name = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
		return values.get(namespace + ":" + name);
	}
}
