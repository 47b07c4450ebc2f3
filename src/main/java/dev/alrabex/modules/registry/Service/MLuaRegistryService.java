/*
 * Turns script calls made during the registry phase into deferred game registrations, behavior
 * callbacks, visual settings and generated JSON assets. toLua builds one sub-table per content
 * kind and fills it with VarArgFunction closures. Each registering closure checks the phase, reads
 * the calling mod's id from the shared Context and converts the properties table with the static
 * helpers below. It then hands MLuaLoaderRegistry a Supplier, so the game object is built later.
 * Recipes, loot tables, tags and block states become Gson trees through luaToJson and the
 * builders. Blocks must be registered before their block items, and entities before their spawn
 * eggs.
 */
package dev.alrabex.modules.registry.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loader.impl.fabric.FabricRegistryBridge;
import dev.alrabex.loaderapi.GeneratedAssetKind;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.loaderapi.RegistryHandle;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.scripted.MLuaBehaviorRegistry;
import dev.alrabex.minecraft.scripted.MLuaScriptedBlock;
import dev.alrabex.minecraft.scripted.MLuaScriptedBlockItem;
import dev.alrabex.minecraft.scripted.MLuaScriptedEntity;
import dev.alrabex.minecraft.scripted.MLuaScriptedMobEffect;
import dev.alrabex.modules.combat.MLuaDamageSourceRegistry;
import dev.alrabex.modules.combat.MLuaProjectileDefinition;
import dev.alrabex.runtime.config.MLuaConfigRegistry;
import dev.alrabex.runtime.registry.MLuaAssetResolver;
import dev.alrabex.runtime.registry.MLuaBlockFactory;
import dev.alrabex.runtime.registry.MLuaCreativeTabFactory;
import dev.alrabex.runtime.registry.MLuaItemFactory;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;
import dev.alrabex.runtime.registry.MLuaNamedBlockItem;
import dev.alrabex.runtime.registry.MLuaTextureDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1842;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Public registry facade exposed to scripts as {@code Registry.Items},
 * {@code Registry.Blocks}, etc. Handles all content registration: items,
 * blocks, entities, effects, particles, recipes, loot tables, tags,
 * projectiles, creative tabs, config, and damage sources.
 *
 * <p>All registration methods call {@link #ensureRegistryPhase()} which
 * throws if called after the registry is frozen.
 */
public final class MLuaRegistryService implements MLuaService, LuaBackedService {
    /**
     * Shared context. Its mlua() gives the owning mod id and the current phase. Most closures read
     * it when a script calls them, not when toLua builds the tables.
     */
    private final Context context;
    /**
     * One factory instance per service, shared by every registration. Items and block items use it
     * only inside suppliers, so no item is built during the script call.
     */
    private final MLuaItemFactory itemFactory = new MLuaItemFactory();
    private final MLuaBlockFactory blockFactory = new MLuaBlockFactory();
    private final MLuaCreativeTabFactory tabFactory = new MLuaCreativeTabFactory();

    /**
     * Stores the context only; toLua builds the Lua tables separately.
     */
    public MLuaRegistryService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Registry";
    }

    @Override
    public LuaTable toLua() {
        // Root table returned to scripts; each sub-table is created first and then attached under
        // its short name.
        LuaTable registry = new LuaTable();
        LuaTable items = registryTable("Registry.Items");
        LuaTable blocks = registryTable("Registry.Blocks");
        LuaTable entities = registryTable("Registry.Entities");
        LuaTable effects = registryTable("Registry.Effects");
        LuaTable particles = registryTable("Registry.Particles");
        LuaTable potions = registryTable("Registry.Potions");
        LuaTable recipes = registryTable("Registry.Recipes");
        LuaTable loot = registryTable("Registry.Loot");
        LuaTable tags = registryTable("Registry.Tags");
        LuaTable projectiles = registryTable("Registry.Projectiles");
        LuaTable tabs = registryTable("Registry.Tabs");
        LuaTable config = registryTable("Registry.Config");
        LuaTable damageSource = registryTable("Registry.DamageSource");

        // The root carries the same __type and __side marker pair that registryTable puts on every
        // sub-table.
        registry.set("__type", "Registry");
        registry.set("__side", "Registry");
        registry.set("Items", items);
        registry.set("Blocks", blocks);
        registry.set("Entities", entities);
        registry.set("Effects", effects);
        registry.set("Particles", particles);
        registry.set("Potions", potions);
        registry.set("Recipes", recipes);
        registry.set("Loot", loot);
        registry.set("Tags", tags);
        registry.set("Projectiles", projectiles);
        registry.set("Tabs", tabs);
        registry.set("Config", config);
        registry.set("DamageSource", damageSource);

        // Scripts call these with colon syntax, so argument 1 is the table itself, the name is
        // argument 2 and the optional properties table is argument 3.
        items.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);
                // With no properties table, an empty immutable map is used; nothing in this branch
                // writes to props, so that is enough here.
                Map<String, Object> props = propsTable != null ? MLuaLuaBindings.mapFromLua(propsTable) : Map.of();
                // The owner-qualified key, for example "mymod:ruby" for owner "mymod" and name
                // "ruby", is what every behavior callback and scripted object is filed under.
                String key = owner + ":" + name;
                // registerItemCallbacks records any callbacks under the key as a side effect; its
                // result decides between the scripted and the named item below.
                boolean hasCallbacks = registerItemCallbacks(propsTable, key);
                boolean copyModel = booleanProperty(propsTable, "copyModel", "CopyModel");
                // Keys are tried in the order given and the first non-nil one wins, so
                // "itemTexture" beats "texture". The result is then resolved against the owner
                // with "item" as the default folder.
                MLuaTextureDescriptor itemTexture = textureDescriptor(propsTable, "itemTexture", "texture", "textures", "ItemTexture", "Texture", "Textures")
                    .resolve(owner, "item");
                // resolvedModel gives null when no model key holds a non-blank string, so a model
                // is recorded only when the script named one.
                String itemModel = resolvedModel(owner, "item", propsTable, "model", "Model", "itemModel", "ItemModel");
                // The "copy" property is read only under that exact key; when it is absent or
                // there is no properties table, null is recorded.
                MLuaLoaderRegistry.setItemCopy(owner, name, propsTable != null ? propsTable.get("copy").optjstring((String) null) : null);
                MLuaLoaderRegistry.setItemCopyModel(owner, name, copyModel);
                MLuaLoaderRegistry.setItemDescription(owner, name, descriptionList(propsTable));
                // Both suppliers capture props and the key; the item object is built only when the
                // loader registry invokes the supplier.
                if (hasCallbacks) {
                    MLuaLoaderRegistry.register(
                        RegistryKind.ITEM,
                        owner,
                        name,
                        () -> itemFactory.createScripted(props, key)
                    );
                } else {
                    MLuaLoaderRegistry.register(RegistryKind.ITEM, owner, name, () -> itemFactory.createNamed(props, name));
                }
                MLuaLoaderRegistry.setItemVisuals(owner, name, itemTexture, itemModel);
                return LuaValue.NONE;
            }
        });

        // Same argument layout as Items:Register. Block callbacks are recorded here; the presence
        // of any of them selects MLuaScriptedBlock over the factory-made block.
        blocks.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);
                // The props map is copied into a mutable HashMap because applyMiningProperties and
                // the onRandomTick branch may add entries. The immutable empty map is used only
                // when propsTable is null, and then neither writer runs: stringProperty returns
                // null and the callback branch is skipped.
                Map<String, Object> props = propsTable != null ? new HashMap<>(MLuaLuaBindings.mapFromLua(propsTable)) : Map.of();
                String key = owner + ":" + name;
                boolean copyModel = booleanProperty(propsTable, "copyModel", "CopyModel");
                // Block texture keys put "textures" first, unlike items, and resolve with "block"
                // as the default folder.
                MLuaTextureDescriptor texture = textureDescriptor(propsTable, "textures", "texture", 
                    "Textures", "Texture", "blockTexture", "BlockTexture").resolve(owner, "block");
                String model = resolvedModel(owner, "block", propsTable,
                    "model", "Model", "blockModel", "BlockModel");
                // The first non-nil block-state key must convert to a JSON object or the call
                // throws; when none is present, no block-state asset is generated.
                JsonObject blockState = optionalJsonObject(propsTable, 
                    "blockState", "blockstate", "BlockState");
                MLuaLoaderRegistry.setBlockCopy(owner, name, propsTable != null ? propsTable.get("copy").optjstring((String) null) : null);
                MLuaLoaderRegistry.setBlockCopyModel(owner, name, copyModel);
                MLuaLoaderRegistry.setBlockDescription(owner, name, descriptionList(propsTable));
                // This may add block tags and set requiresCorrectTool in props. It must run before
                // the supplier is invoked, because the supplier reads props lazily.
                applyMiningProperties(owner, name, propsTable, props);
                if (blockState != null) {
                    MLuaLoaderRegistry.registerGeneratedAsset(GeneratedAssetKind.BLOCKSTATE, owner, name, blockState);
                }
                if (propsTable != null) {
                    // Each callback is recorded under the owner-qualified key only when its
                    // property is non-nil; absent callbacks leave no entry.
                    if (!propsTable.get("onRightClick").isnil()) MLuaBehaviorRegistry.registerBlockOnRightClick(key, propsTable.get("onRightClick"));
                    if (!propsTable.get("onPlace").isnil()) MLuaBehaviorRegistry.registerBlockOnPlace(key, propsTable.get("onPlace"));
                    if (!propsTable.get("onBreak").isnil()) MLuaBehaviorRegistry.registerBlockOnBreak(key, propsTable.get("onBreak"));
                    if (!propsTable.get("onStepOn").isnil()) MLuaBehaviorRegistry.registerBlockOnStepOn(key, propsTable.get("onStepOn"));
                    if (!propsTable.get("onEntityInside").isnil()) MLuaBehaviorRegistry.registerBlockOnEntityInside(key, propsTable.get("onEntityInside"));
                    if (!propsTable.get("onNeighborChanged").isnil()) MLuaBehaviorRegistry.registerBlockOnNeighborChanged(key, propsTable.get("onNeighborChanged"));
                    if (!propsTable.get("onRemove").isnil()) MLuaBehaviorRegistry.registerBlockOnRemove(key, propsTable.get("onRemove"));
                    // A random-tick callback also sets randomTicks in the map the block properties
                    // are built from. A script supplying onRandomTick therefore needs no separate
                    // flag.
                    if (!propsTable.get("onRandomTick").isnil()) {
                        MLuaBehaviorRegistry.registerBlockOnRandomTick(key, propsTable.get("onRandomTick"));
                        props.put("randomTicks", true);
                    }
                    if (!propsTable.get("onFallOn").isnil()) MLuaBehaviorRegistry.registerBlockOnFallOn(key, propsTable.get("onFallOn"));
                    if (!propsTable.get("onProjectileHit").isnil()) MLuaBehaviorRegistry.registerBlockOnProjectileHit(key, propsTable.get("onProjectileHit"));

                    // The same ten keys are read again. Any one being non-nil makes this a
                    // scripted block, which is given the key so it can reach the callbacks
                    // recorded above.
                    boolean hasBlockCallbacks = !propsTable.get("onRightClick").isnil() || !propsTable.get("onPlace").isnil() ||
                        !propsTable.get("onBreak").isnil() || !propsTable.get("onStepOn").isnil() ||
                        !propsTable.get("onEntityInside").isnil() || !propsTable.get("onNeighborChanged").isnil() ||
                        !propsTable.get("onRemove").isnil() || !propsTable.get("onRandomTick").isnil() ||
                        !propsTable.get("onFallOn").isnil() || !propsTable.get("onProjectileHit").isnil();

                    if (hasBlockCallbacks) {
                        MLuaLoaderRegistry.register(RegistryKind.BLOCK, owner, name,
                            () -> MLuaScriptedBlock.create(
                                blockFactory.makeProperties(props),
                                key,
                                MLuaLoaderRegistry.visualBlockEntitySupplier(owner)
                            )
                        );
                        MLuaLoaderRegistry.setBlockVisuals(owner, name, texture, model);
                        // Returning early skips the plain registration below; the visuals were set
                        // just above, so both paths record them.
                        return LuaValue.NONE;
                    }
                }
                // Reached when there is no properties table or no block callback; the block is
                // built from props by the factory.
                MLuaLoaderRegistry.register(
                    RegistryKind.BLOCK,
                    owner,
                    name,
                    () -> blockFactory.create(props, name, MLuaLoaderRegistry.visualBlockEntitySupplier(owner))
                );
                MLuaLoaderRegistry.setBlockVisuals(owner, name, texture, model);
                return LuaValue.NONE;
            }
        });

        // Registers the item form of a block under the same name. The block must already be
        // registered by this owner, because its handle is looked up now.
        blocks.set("RegisterItem", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);
                Map<String, Object> props = propsTable != null ? MLuaLuaBindings.mapFromLua(propsTable) : Map.of();
                String key = owner + ":" + name;
                boolean hasCallbacks = registerItemCallbacks(propsTable, key);
                MLuaLoaderRegistry.setItemDescription(owner, name, descriptionList(propsTable));
                // The lookup happens at call time, but blockRO.get() runs only inside the
                // suppliers, so the block object need not exist yet.
                RegistryHandle<class_2248> blockRO = MLuaLoaderRegistry.get(RegistryKind.BLOCK, owner, name);
                if (blockRO == null) throw new LuaError("[MLua] Block '" + key + "' not found. Register the block before its block item.");
                // As with plain items, the presence of any item callback chooses the scripted
                // block item; both receive the key.
                if (hasCallbacks) {
                    MLuaLoaderRegistry.register(
                        RegistryKind.ITEM,
                        owner,
                        name,
                        () -> new MLuaScriptedBlockItem(blockRO.get(), itemFactory.makeProperties(props), key)
                    );
                } else {
                    MLuaLoaderRegistry.register(
                        RegistryKind.ITEM,
                        owner,
                        name,
                        () -> new MLuaNamedBlockItem(blockRO.get(), itemFactory.makeProperties(props), key)
                    );
                }
                return LuaValue.NONE;
            }
        });

        tabs.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                // A non-table third argument silently yields an empty property map rather than an
                // error.
                Map<String, Object> props = args.arg(3).istable() ? MLuaLuaBindings.mapFromLua(args.arg(3).checktable()) : Map.of();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.register(
                    RegistryKind.CREATIVE_TAB,
                    context.mlua().ownerModId(),
                    name,
                    () -> tabFactory.create(context.mlua().ownerModId(), name, props)
                );
                return LuaValue.NONE;
            }
        });

        // Takes a raw recipe definition. It must convert to a JSON object, so a table whose index
        // 1 is set is read as an array and rejected.
        recipes.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.RECIPE,
                    owner,
                    name,
                    jsonObjectArg(args.arg(3), "recipe")
                );
                return LuaValue.NONE;
            }
        });
        // Builds the recipe JSON now from pattern, key and result, so malformed input throws
        // during the script call.
        recipes.set("RegisterShaped", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(GeneratedAssetKind.RECIPE, owner, name, shapedRecipe(args.arg(3)));
                return LuaValue.NONE;
            }
        });
        recipes.set("RegisterShapeless", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(GeneratedAssetKind.RECIPE, owner, name, shapelessRecipe(args.arg(3)));
                return LuaValue.NONE;
            }
        });
        // Smelting shares cookingRecipe; only the type string differs.
        recipes.set("RegisterSmelting", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.RECIPE,
                    owner,
                    name,
                    cookingRecipe("minecraft:smelting", args.arg(3))
                );
                return LuaValue.NONE;
            }
        });
        // Stonecutting takes one ingredient, a result id string and an optional count.
        recipes.set("RegisterStonecutting", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.RECIPE,
                    owner,
                    name,
                    stonecuttingRecipe(args.arg(3))
                );
                return LuaValue.NONE;
            }
        });

        // Raw loot-table definitions follow the same object-only rule as raw recipes.
        loot.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    name,
                    jsonObjectArg(args.arg(3), "loot table")
                );
                return LuaValue.NONE;
            }
        });
        // The asset name gets an "entities/" prefix, so RegisterEntity("goblin", ...) stores the
        // loot table as "entities/goblin" under the owner.
        loot.set("RegisterEntity", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String entityName = args.checkjstring(2);
                String lootName = "entities/" + entityName;
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    lootName,
                    jsonObjectArg(args.arg(3), "entity loot table")
                );
                return LuaValue.NONE;
            }
        });
        // Registers a raw block-state definition as a generated asset, apart from
        // Blocks:Register's own blockState property.
        blocks.set("RegisterState", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String name = args.checkjstring(2);
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.BLOCKSTATE,
                    owner,
                    name,
                    jsonObjectArg(args.arg(3), "blockstate")
                );
                return LuaValue.NONE;
            }
        });
        // The drop defaults to the block itself, qualified with the owner when it has no
        // namespace.
        loot.set("RegisterSimpleBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String blockName = args.checkjstring(2);
                String dropId = args.narg() >= 3 && !args.arg(3).isnil()
                    ? args.arg(3).checkjstring()
                    : qualifyOwnBlock(blockName);
                // The namespace is stripped from the asset name.
                // RegisterSimpleBlock("othermod:ruby_block") stores "blocks/ruby_block" under the
                // calling owner and drops "othermod:ruby_block".
                String lootName = blockName.contains(":")
                    ? "blocks/" + blockName.substring(blockName.indexOf(':') + 1)
                    : "blocks/" + blockName;
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    lootName,
                    simpleBlockLoot(dropId)
                );
                return LuaValue.NONE;
            }
        });
        // Like RegisterSimpleBlock with no drop argument: the block always drops itself.
        loot.set("RegisterSelfBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String blockName = args.checkjstring(2);
                String lootName = blockName.contains(":")
                    ? "blocks/" + blockName.substring(blockName.indexOf(':') + 1)
                    : "blocks/" + blockName;
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    lootName,
                    simpleBlockLoot(qualifyOwnBlock(blockName))
                );
                return LuaValue.NONE;
            }
        });
        // Silk touch drops the block itself; otherwise the normal drop is given, with a count that
        // defaults to 1 when argument 4 is nil or absent.
        loot.set("RegisterSilkTouchBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String blockName = args.checkjstring(2);
                String normalDrop = args.checkjstring(3);
                int count = args.narg() >= 4 && !args.arg(4).isnil() ? args.arg(4).checkint() : 1;
                String lootName = blockName.contains(":")
                    ? "blocks/" + blockName.substring(blockName.indexOf(':') + 1)
                    : "blocks/" + blockName;
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    lootName,
                    silkTouchBlockLoot(qualifyOwnBlock(blockName), normalDrop, count)
                );
                return LuaValue.NONE;
            }
        });
        // Counts default to min 1, and max equal to min. For example (block, "mymod:raw_ruby", 2)
        // gives min 2 and max 2, and adding a fifth argument of 4 widens it to 2..4.
        loot.set("RegisterOreBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String owner = context.mlua().ownerModId();
                String blockName = args.checkjstring(2);
                String dropId = args.checkjstring(3);
                int minCount = args.narg() >= 4 && !args.arg(4).isnil() ? args.arg(4).checkint() : 1;
                int maxCount = args.narg() >= 5 && !args.arg(5).isnil() ? args.arg(5).checkint() : minCount;
                String lootName = blockName.contains(":")
                    ? "blocks/" + blockName.substring(blockName.indexOf(':') + 1)
                    : "blocks/" + blockName;
                MLuaLoaderRegistry.registerGeneratedAsset(
                    GeneratedAssetKind.LOOT_TABLE,
                    owner,
                    lootName,
                    oreBlockLoot(qualifyOwnBlock(blockName), dropId, minCount, maxCount)
                );
                return LuaValue.NONE;
            }
        });

        // The generic form takes the tag kind as argument 2, the tag name as argument 3 and the
        // definition as argument 4; the kind-specific forms below fix the kind.
        tags.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                registerTag(args.checkjstring(2), args.checkjstring(3), args.arg(4));
                return LuaValue.NONE;
            }
        });
        tags.set("RegisterItem", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                registerTag("items", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });
        // The AddTo functions take only a plain array and always pass replace as false, unlike
        // Register, which accepts the structured replace form.
        tags.set("AddToItem", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                appendTagValues("items", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });
        tags.set("RegisterBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                registerTag("blocks", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });
        tags.set("AddToBlock", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                appendTagValues("blocks", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });
        tags.set("RegisterEntity", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                registerTag("entity_types", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });
        tags.set("AddToEntity", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                appendTagValues("entity_types", args.checkjstring(2), args.arg(3));
                return LuaValue.NONE;
            }
        });

        // overrideLimiter is false unless the properties table sets it.
        particles.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                LuaTable propsTable = args.arg(3).opttable(null);
                boolean overrideLimiter = propsTable != null && propsTable.get("overrideLimiter").optboolean(false);
                MLuaLoaderRegistry.registerParticle(context.mlua().ownerModId(), name, overrideLimiter);
                return LuaValue.NONE;
            }
        });

        potions.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                LuaTable propsTable = args.arg(3).opttable(null);
                // Effect ids are checked now, during the script call, so each must already be in
                // the game registry or registered by a script; the effects are made with the potion.
                List<Supplier<class_1293>> effects = potionEffects(propsTable);
                // Each time the supplier runs it calls every effect supplier, so each potion built
                // gets freshly created class_1293 instances.
                MLuaLoaderRegistry.register(
                    RegistryKind.POTION,
                    context.mlua().ownerModId(),
                    name,
                    () -> new class_1842(effects.stream().map(Supplier::get).toArray(class_1293[]::new))
                );
                return LuaValue.NONE;
            }
        });

        // Effect callbacks accept camelCase or PascalCase keys. Each one is recorded under the
        // owner-qualified key only when present.
        effects.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);
                String key = owner + ":" + name;
                LuaValue onTick = callbackProperty(propsTable, "onTick", "OnTick");
                LuaValue onApplied = callbackProperty(propsTable, "onApplied", "OnApplied");
                LuaValue onEnding = callbackProperty(propsTable, "onEnding", "OnEnding");
                if (!onTick.isnil()) MLuaBehaviorRegistry.registerEffectOnTick(key, onTick);
                if (!onApplied.isnil()) MLuaBehaviorRegistry.registerEffectOnApplied(key, onApplied);
                if (!onEnding.isnil()) MLuaBehaviorRegistry.registerEffectOnEnding(key, onEnding);

                class_4081 category = effectCategory(propsTable);
                // Color defaults to 0xFFFFFF and may be given as a number or as a hex string; see
                // colorProperty.
                int color = colorProperty(propsTable, 0xFFFFFF, "color", "Color");
                // The "name" keys are last in the list, so an explicit translation or
                // descriptionId value takes precedence.
                String descriptionId = stringProperty(propsTable, "translation", "Translation", "descriptionId", "DescriptionId", "name", "Name");
                String iconValue = stringProperty(propsTable, "icon", "Icon");
                // Visibility flags default to true only when neither key is present; a present key
                // goes through booleanProperty instead.
                boolean visibleInInventory = hasProperty(propsTable, "visibleInInventory", "VisibleInInventory")
                    ? booleanProperty(propsTable, "visibleInInventory", "VisibleInInventory") : true;
                boolean visibleInGui = hasProperty(propsTable, "visibleInGui", "VisibleInGui")
                    ? booleanProperty(propsTable, "visibleInGui", "VisibleInGui") : true;
                boolean instant = booleanProperty(propsTable, "instant", "Instant");
                // tickInterval defaults to 1 when absent.
                int tickInterval = intProperty(propsTable, 1, "tickInterval", "TickInterval");
                MLuaLoaderRegistry.register(RegistryKind.MOB_EFFECT, owner, name,
                    () -> new MLuaScriptedMobEffect(
                        category,
                        color,
                        key,
                        effectDescriptionId(owner, name, descriptionId),
                        iconValue == null || iconValue.isBlank() ? null : MLuaAssetResolver.resolveTexture(owner, iconValue, "mob_effect"),
                        visibleInInventory,
                        visibleInGui,
                        instant,
                        tickInterval
                    ));
                return LuaValue.NONE;
            }
        });

        // The scope comes from argument 2 through scopeFromString. The other Config functions skip
        // that step by fixing the scope to common, client or server.
        config.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String scope = MLuaConfigRegistry.scopeFromString(args.checkjstring(2));
                String name = args.checkjstring(3);
                // checktable makes the definition table mandatory; a non-table throws during the
                // call.
                MLuaConfigRegistry.get().register(context.mlua().ownerModId(), scope, name, args.checktable(4));
                return LuaValue.NONE;
            }
        });
        config.set("RegisterCommon", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                MLuaConfigRegistry.get().register(context.mlua().ownerModId(), "common", args.checkjstring(2), args.checktable(3));
                return LuaValue.NONE;
            }
        });
        config.set("RegisterClient", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                MLuaConfigRegistry.get().register(context.mlua().ownerModId(), "client", args.checkjstring(2), args.checktable(3));
                return LuaValue.NONE;
            }
        });
        config.set("RegisterServer", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                MLuaConfigRegistry.get().register(context.mlua().ownerModId(), "server", args.checkjstring(2), args.checktable(3));
                return LuaValue.NONE;
            }
        });
        damageSource.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                // The name and optional properties are passed through unchanged; this function
                // adds no owner prefix.
                MLuaDamageSourceRegistry.register(args.checkjstring(2), args.arg(3).opttable(null));
                return LuaValue.NONE;
            }
        });

        // No phase check and no existence check: the id is only formatted, so "ruby" under owner
        // "mymod" gives "mymod:ruby" even if nothing was registered.
        items.set("GetId", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String ownerId = context.mlua().ownerModId();
                return LuaValue.valueOf(ownerId + ":" + args.checkjstring(2));
            }
        });
        blocks.set("GetId", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String ownerId = context.mlua().ownerModId();
                return LuaValue.valueOf(ownerId + ":" + args.checkjstring(2));
            }
        });
        tabs.set("GetId", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String ownerId = context.mlua().ownerModId();
                return LuaValue.valueOf(ownerId + ":" + args.checkjstring(2));
            }
        });
        // An unqualified id gets the owner prefix first; the answer comes from looking the id up
        // in class_7923.field_41178 at the moment of the call.
        items.set("Exists", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String id = args.checkjstring(2);
                if (!id.contains(":")) { String ownerId = context.mlua().ownerModId(); id = ownerId + ":" + id; }
                return LuaValue.valueOf(class_7923.field_41178.method_10250(MLuaResourceLocations.parse(id)));
            }
        });
        blocks.set("Exists", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String id = args.checkjstring(2);
                if (!id.contains(":")) { String ownerId = context.mlua().ownerModId(); id = ownerId + ":" + id; }
                return LuaValue.valueOf(class_7923.field_41175.method_10250(MLuaResourceLocations.parse(id)));
            }
        });

        // Entity callbacks are read only from camelCase keys, and the AI callback lives under
        // "AI". The same key is given to each MLuaScriptedEntity so it can find them.
        entities.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);
                String key = owner + ":" + name;

                LuaValue onTick = propsTable != null ? propsTable.get("onTick") : LuaValue.NIL;
                LuaValue onHurt = propsTable != null ? propsTable.get("onHurt") : LuaValue.NIL;
                LuaValue onDeath = propsTable != null ? propsTable.get("onDeath") : LuaValue.NIL;
                LuaValue onAI = propsTable != null ? propsTable.get("AI") : LuaValue.NIL;
                LuaValue onSpawn = propsTable != null ? propsTable.get("onSpawn") : LuaValue.NIL;
                LuaValue onInteract = propsTable != null ? propsTable.get("onInteract") : LuaValue.NIL;
                LuaValue onRemove = propsTable != null ? propsTable.get("onRemove") : LuaValue.NIL;

                if (!onTick.isnil()) MLuaBehaviorRegistry.registerEntityOnTick(key, onTick);
                if (!onHurt.isnil()) MLuaBehaviorRegistry.registerEntityOnHurt(key, onHurt);
                if (!onDeath.isnil()) MLuaBehaviorRegistry.registerEntityOnDeath(key, onDeath);
                if (!onAI.isnil()) MLuaBehaviorRegistry.registerEntityAI(key, onAI);
                if (!onSpawn.isnil()) MLuaBehaviorRegistry.registerEntityOnSpawn(key, onSpawn);
                if (!onInteract.isnil()) MLuaBehaviorRegistry.registerEntityOnInteract(key, onInteract);
                if (!onRemove.isnil()) MLuaBehaviorRegistry.registerEntityOnRemove(key, onRemove);

                // Attribute values come from an optional nested "attributes" table; each missing
                // value falls back to the default shown beside it.
                LuaTable attr = propsTable != null ? propsTable.get("attributes").opttable(null) : null;
                double maxHealth = attrValue(attr, "maxHealth", 20.0);
                double speed = attrValue(attr, "movementSpeed", 0.25);
                double attack = attrValue(attr, "attackDamage", 2.0);
                double armor = attrValue(attr, "armor", 0.0);
                double armorToughness = attrValue(attr, "armorToughness", 0.0);
                double attackSpeed = attrValue(attr, "attackSpeed", 4.0);
                double knockbackResistance = attrValue(attr, "knockbackResistance", 0.0);
                double followRange = attrValue(attr, "followRange", 16.0);
                // Size defaults to 0.6 wide by 1.8 tall; tracking range 8 and update interval 3
                // are the defaults passed to the builder.
                double width = propsTable != null ? propsTable.get("width").optdouble(0.6) : 0.6;
                double height = propsTable != null ? propsTable.get("height").optdouble(1.8) : 1.8;
                int trackingRange = propsTable != null ? propsTable.get("trackingRange").optint(8) : 8;
                int updateInterval = propsTable != null ? propsTable.get("updateInterval").optint(3) : 3;
                MLuaTextureDescriptor entityTexture = textureDescriptor(propsTable, "texture", "Texture", 
                    "entityTexture", "EntityTexture").resolve(owner, "entity");
                String entityModel = stringProperty(propsTable, "model", "Model", "entityModel", "EntityModel");
                float shadowRadius = propsTable != null ? (float) propsTable.get("shadowRadius").optdouble(0.5) : 0.5F;

                class_1311 category = mobCategory(propsTable);

                // The factory captures the key, so every entity instance created by the game
                // carries the script key its callbacks were recorded under.
                class_1299.class_4049<MLuaScriptedEntity> factory = (type, level) -> new MLuaScriptedEntity(type, level, key);

                // The builder is configured now, but method_5905 runs only inside the supplier
                // below, which uses the owner-qualified id.
                class_1299.class_1300<MLuaScriptedEntity> builder = class_1299.class_1300.method_5903(factory, category)
                    .method_17687((float) width, (float) height)
                    .method_27299(trackingRange)
                    .method_27300(updateInterval);

                // The attribute container is built lazily from the eight values read above, each
                // paired with one class_5134 field.
                Supplier<class_5132> attrSupplier = () -> class_1308.method_26828()
                    .method_26868(class_5134.field_23716, maxHealth)
                    .method_26868(class_5134.field_23719, speed)
                    .method_26868(class_5134.field_23721, attack)
                    .method_26868(class_5134.field_23724, armor)
                    .method_26868(class_5134.field_23725, armorToughness)
                    .method_26868(class_5134.field_23723, attackSpeed)
                    .method_26868(class_5134.field_23718, knockbackResistance)
                    .method_26868(class_5134.field_23717, followRange)
                    .method_26866();

                // When the texture descriptor has no value from all(), the visual falls back to
                // the zombie texture path.
                MLuaLoaderRegistry.setEntityVisual(owner, name,
                    entityTexture.all() != null ? entityTexture.all() : "minecraft:textures/entity/zombie/zombie.png",
                    entityModel, shadowRadius);
                MLuaLoaderRegistry.registerEntity(owner, name, () -> builder.method_5905(owner + ":" + name), attrSupplier);
                MLuaLogger.LOGGER.info("Registered MLua scripted entity '{}' with AI callback={}", key, !onAI.isnil());
                return LuaValue.NONE;
            }
        });

        // The egg's name is its own item name. The "entity" property picks the entity, defaulting
        // to the egg name and taking the owner prefix when unqualified.
        entities.set("RegisterSpawnEgg", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                String owner = context.mlua().ownerModId();
                LuaTable propsTable = args.arg(3).opttable(null);

                String entityName = propsTable != null ? propsTable.get("entity").optjstring(name) : name;
                if (!entityName.contains(":")) entityName = owner + ":" + entityName;

                // Colors are read as numbers and truncated to int, with white primary and zero
                // secondary as defaults.
                int primaryColor = propsTable != null ? (int) propsTable.get("primaryColor").optdouble(0xFFFFFF) : 0xFFFFFF;
                int secondaryColor = propsTable != null ? (int) propsTable.get("secondaryColor").optdouble(0) : 0;

                // The qualified id is split at ":" into namespace and path. The entity must
                // already be registered in the loader registry, which explains the error below.
                RegistryHandle<class_1299<?>> entityType = MLuaLoaderRegistry.get(RegistryKind.ENTITY, entityName.split(":")[0], entityName.split(":")[1]);
                if (entityType == null) throw new LuaError("[MLua] Entity '" + entityName + "' not registered yet. Register the entity before its spawn egg.");

                // Item callbacks are recorded under the egg's key; the returned flag is not used
                // here.
                registerItemCallbacks(propsTable, owner + ":" + name);

                MLuaLoaderRegistry.setItemDescription(owner, name, descriptionList(propsTable));

                MLuaLoaderRegistry.registerSpawnEgg(owner, name, entityType, primaryColor, secondaryColor);

                return LuaValue.NONE;
            }
        });
        entities.set("Exists", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String id = args.checkjstring(2);
                if (!id.contains(":")) { String ownerId = context.mlua().ownerModId(); id = ownerId + ":" + id; }
                return LuaValue.valueOf(class_7923.field_41177.method_10250(MLuaResourceLocations.parse(id)));
            }
        });

        // The only registering function that returns a value: the table built by
        // createTypeLuaTable for the named projectile.
        projectiles.set("Register", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                ensureRegistryPhase();
                String name = args.checkjstring(2);
                LuaTable props = args.arg(3).opttable(null);
                if (props == null) throw new LuaError("[MLua] Registry.Projectiles:Register requires a properties table");
                MLuaProjectileDefinition.register(name, props);
                return MLuaProjectileDefinition.createTypeLuaTable(name);
            }
        });

        return registry;
    }

    /**
     * Gives each sub-table its own __type, such as "Registry.Items", and the shared __side marker.
     */
    private static LuaTable registryTable(String type) {
        LuaTable table = new LuaTable();
        table.set("__type", type);
        table.set("__side", "Registry");
        return table;
    }

    /**
     * Every registering function calls this first, so a call outside RegistrationPhase.REGISTRY,
     * or one from a registry script's callback once the registries are frozen, throws before any
     * callback, visual, tag or asset is recorded. GetId and Exists do not call it and work in any
     * phase.
     */
    private void ensureRegistryPhase() {
        if (context.mlua().phase() != RegistrationPhase.REGISTRY
            || LoaderApi.registry() instanceof FabricRegistryBridge bridge && bridge.isFrozen()) {
            throw new LuaError("[MLua] Cannot register content after registries are frozen. Put this in a .registry.lua script.");
        }
    }

    /**
     * The definition is parsed before the kind is checked, so a malformed definition throws even
     * for an unsupported kind. Tags are always filed under the calling owner's namespace.
     */
    private void registerTag(String kind, String name, LuaValue definition) {
        TagRegistration tag = parseTagRegistration(definition);
        String owner = context.mlua().ownerModId();
        switch (normalizeTagKind(kind)) {
            case "items" -> MLuaLoaderRegistry.registerTag(RegistryKind.ITEM, owner, name, tag.replace(), tag.values());
            case "blocks" -> MLuaLoaderRegistry.registerTag(RegistryKind.BLOCK, owner, name, tag.replace(), tag.values());
            case "entity_types" -> MLuaLoaderRegistry.registerTag(RegistryKind.ENTITY, owner, name, tag.replace(), tag.values());
            default -> throw new LuaError("[MLua] Unsupported tag kind: " + kind);
        }
    }

    /**
     * Handles two optional properties, each read from the first of several alias keys holding a
     * string. For example, toolType "pick" adds "mymod:ruby_block" to the owner's
     * "mineable/pickaxe" tag. toolTier "iron" adds it to "needs_iron_tool" and sets
     * requiresCorrectTool in props.
     */
    private void applyMiningProperties(String owner, String name, LuaTable propsTable, Map<String, Object> props) {
        String mineableWith = stringProperty(propsTable, "mineableWith", "MineableWith", "toolType", "ToolType", "effectiveToolTag", "EffectiveToolTag");
        if (mineableWith != null && !mineableWith.isBlank()) {
            registerSingleBlockTag(owner, "mineable/" + normalizeToolName(mineableWith), owner + ":" + name);
        }

        String requiredTier = stringProperty(propsTable, "requiredToolTier", "RequiredToolTier", "toolTier", "ToolTier", "minToolTier", "MinToolTier");
        if (requiredTier != null && !requiredTier.isBlank()) {
            registerSingleBlockTag(owner, requiredToolTierTag(requiredTier), owner + ":" + name);
            props.put("requiresCorrectTool", true);
        }
    }

    /**
     * Wraps the one block id in a single-element array and registers it with replace false.
     */
    private void registerSingleBlockTag(String owner, String tagName, String blockId) {
        JsonArray values = new JsonArray();
        values.add(blockId);
        MLuaLoaderRegistry.registerTag(RegistryKind.BLOCK, owner, tagName, false, values);
    }

    /**
     * Matching ignores case and surrounding spaces. Aliases collapse to the four names used in tag
     * paths, and anything else throws.
     */
    private static String normalizeToolName(String value) {
        return switch (value.trim().toLowerCase()) {
            case "pickaxe", "pick" -> "pickaxe";
            case "axe" -> "axe";
            case "shovel", "spade" -> "shovel";
            case "hoe" -> "hoe";
            default -> throw new LuaError("[MLua] Unsupported mineableWith/toolType value: " + value);
        };
    }

    /**
     * Tier names are trimmed and lower-cased; "wood", "wooden" and "stone" share a tag, as do
     * "diamond" and "netherite".
     */
    private static String requiredToolTierTag(String value) {
        return switch (value.trim().toLowerCase()) {
            case "wood", "wooden", "stone" -> "needs_stone_tool";
            case "iron" -> "needs_iron_tool";
            case "diamond", "netherite" -> "needs_diamond_tool";
            default -> throw new LuaError("[MLua] Unsupported requiredToolTier/toolTier value: " + value);
        };
    }

    /**
     * A missing or blank category gives class_1311.field_6294, the same value as "creature".
     * Underscore-free spellings are accepted for the multi-word names.
     */
    private static class_1311 mobCategory(LuaTable table) {
        String value = stringProperty(table, "category", "Category", "mobCategory", "MobCategory");
        if (value == null || value.isBlank()) return class_1311.field_6294;
        return switch (value.trim().toLowerCase()) {
            case "creature" -> class_1311.field_6294;
            case "monster" -> class_1311.field_6302;
            case "ambient" -> class_1311.field_6303;
            case "water_creature", "watercreature" -> class_1311.field_6300;
            case "water_ambient", "waterambient" -> class_1311.field_24460;
            case "misc" -> class_1311.field_17715;
            case "underground_water_creature", "undergroundwatercreature" -> class_1311.field_30092;
            case "axolotls", "axolotl" -> class_1311.field_34447;
            default -> throw new LuaError("[MLua] Unsupported entity category: " + value);
        };
    }

    /**
     * The values must be a table that converts to a JSON array, so a keyed table such as {x = 1}
     * is rejected by the second check.
     */
    private void appendTagValues(String kind, String name, LuaValue valuesValue) {
        if (!valuesValue.istable()) {
            throw new LuaError("[MLua] Tag values must be a table");
        }
        String owner = context.mlua().ownerModId();
        JsonElement valuesElement = luaToJson(valuesValue);
        if (!valuesElement.isJsonArray()) {
            throw new LuaError("[MLua] Tag values must be an array-style table");
        }
        JsonArray values = valuesElement.getAsJsonArray();

        switch (normalizeTagKind(kind)) {
            case "items" -> MLuaLoaderRegistry.registerTag(RegistryKind.ITEM, owner, name, false, values);
            case "blocks" -> MLuaLoaderRegistry.registerTag(RegistryKind.BLOCK, owner, name, false, values);
            case "entity_types" -> MLuaLoaderRegistry.registerTag(RegistryKind.ENTITY, owner, name, false, values);
            default -> throw new LuaError("[MLua] Unsupported tag kind: " + kind);
        }
    }

    /**
     * Leaves a namespaced id as it is and prefixes a bare name with the owner, so "ruby_ore"
     * becomes "mymod:ruby_ore".
     */
    private String qualifyOwnBlock(String blockName) {
        return blockName.contains(":") ? blockName : context.mlua().ownerModId() + ":" + blockName;
    }

    /**
     * Checks six item callback keys, records each one present under the key, and returns true if
     * at least one was present. Block items and spawn eggs use it too.
     */
    private static boolean registerItemCallbacks(LuaTable propsTable, String key) {
        boolean hasCallbacks = false;
        if (propsTable != null) {
            if (!propsTable.get("onUse").isnil()) { MLuaBehaviorRegistry.registerItemOnUse(key, propsTable.get("onUse")); hasCallbacks = true; }
            if (!propsTable.get("onUseOnBlock").isnil()) { MLuaBehaviorRegistry.registerItemOnUseOnBlock(key, propsTable.get("onUseOnBlock")); hasCallbacks = true; }
            if (!propsTable.get("onInventoryTick").isnil()) { MLuaBehaviorRegistry.registerItemOnInventoryTick(key, propsTable.get("onInventoryTick")); hasCallbacks = true; }
            if (!propsTable.get("onCrafted").isnil()) { MLuaBehaviorRegistry.registerItemOnCrafted(key, propsTable.get("onCrafted")); hasCallbacks = true; }
            if (!propsTable.get("onConsume").isnil()) { MLuaBehaviorRegistry.registerItemOnConsume(key, propsTable.get("onConsume")); hasCallbacks = true; }
            if (!propsTable.get("onAttackEntity").isnil()) { MLuaBehaviorRegistry.registerItemOnAttackEntity(key, propsTable.get("onAttackEntity")); hasCallbacks = true; }
        }
        return hasCallbacks;
    }

    /**
     * Reads one number from the nested attributes table, or the fallback when the table is null or
     * the key is absent.
     */
    private static double attrValue(LuaTable attrs, String key, double fallback) {
        return attrs != null ? attrs.get(key).optdouble(fallback) : fallback;
    }

    /**
     * A nil value converts to JsonNull and so fails here too; the type label only shapes the error
     * message.
     */
    private static JsonObject jsonObjectArg(LuaValue value, String type) {
        JsonElement element = luaToJson(value);
        if (!element.isJsonObject()) {
            throw new LuaError("[MLua] " + type + " definition must be a table with string keys");
        }
        return element.getAsJsonObject();
    }

    /**
     * Only the first non-nil key is converted. A later alias is never consulted, even if the first
     * one fails, and its key name appears in the error.
     */
    private static JsonObject optionalJsonObject(LuaTable table, String... keys) {
        if (table == null) return null;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) return jsonObjectArg(value, key);
        }
        return null;
    }

    /**
     * Two layouts are accepted. A plain array such as {"minecraft:stone"} becomes the values with
     * replace false. A table with a "values" or "replace" key is structured, for example {replace
     * = true, values = {...}}. In that layout, {replace = true} alone leaves values nil, which
     * becomes JsonNull and throws.
     */
    private static TagRegistration parseTagRegistration(LuaValue value) {
        if (!value.istable()) throw new LuaError("[MLua] Tag definition must be a table");
        LuaTable table = value.checktable();
        boolean structured = !table.get("values").isnil() || !table.get("replace").isnil();
        boolean replace = structured && table.get("replace").optboolean(false);
        LuaValue valuesValue = structured ? table.get("values") : value;
        JsonElement valuesElement = luaToJson(valuesValue);
        if (!valuesElement.isJsonArray()) throw new LuaError("[MLua] Tag values must be an array-style table");
        return new TagRegistration(replace, valuesElement.getAsJsonArray());
    }

    /**
     * Pattern rows must be strings, while key and result are converted as whole tables and must
     * become JSON objects.
     */
    private static JsonObject shapedRecipe(LuaValue value) {
        LuaTable table = checkedTable(value, "shaped recipe");
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shaped");
        recipe.add("pattern", requiredStringArray(table.get("pattern"), "pattern"));
        recipe.add("key", requiredObject(table.get("key"), "key"));
        recipe.add("result", recipeResult(table.get("result")));
        return recipe;
    }

    /**
     * Ingredients may be any array-style table; each element is converted as is, without checking
     * its shape.
     */
    private static JsonObject shapelessRecipe(LuaValue value) {
        LuaTable table = checkedTable(value, "shapeless recipe");
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shapeless");
        recipe.add("ingredients", requiredArray(table.get("ingredients"), "ingredients"));
        recipe.add("result", recipeResult(table.get("result")));
        return recipe;
    }

    /**
     * The result is a plain id string here, not an object. "cookingTime" takes precedence over
     * "cookingtime", with 200 when neither is set, and experience defaults to 0.0.
     */
    private static JsonObject cookingRecipe(String type, LuaValue value) {
        LuaTable table = checkedTable(value, type + " recipe");
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", type);
        recipe.add("ingredient", singleIngredient(table.get("ingredient"), "ingredient"));
        recipe.addProperty("result", requiredString(table.get("result"), "result"));
        recipe.addProperty("experience", table.get("experience").optdouble(0.0));
        recipe.addProperty("cookingtime", table.get("cookingTime").optint(table.get("cookingtime").optint(200)));
        return recipe;
    }

    /**
     * The count defaults to 1 and the result is a plain id string.
     */
    private static JsonObject stonecuttingRecipe(LuaValue value) {
        LuaTable table = checkedTable(value, "stonecutting recipe");
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:stonecutting");
        recipe.add("ingredient", singleIngredient(table.get("ingredient"), "ingredient"));
        recipe.addProperty("result", requiredString(table.get("result"), "result"));
        recipe.addProperty("count", table.get("count").optint(1));
        return recipe;
    }

    /**
     * The loot table has one pool with one roll and a single item entry, so the block always drops
     * exactly one dropId.
     */
    private static JsonObject simpleBlockLoot(String dropId) {
        JsonObject loot = new JsonObject();
        loot.addProperty("type", "minecraft:block");
        JsonArray pools = new JsonArray();
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        JsonArray entries = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", dropId);
        entries.add(entry);
        pool.add("entries", entries);
        pools.add(pool);
        loot.add("pools", pools);
        return loot;
    }

    /**
     * An alternatives entry takes the first child whose conditions pass. The silk-touch child
     * gives the block itself, otherwise the normal drop follows, with its count set through
     * itemEntry.
     */
    private static JsonObject silkTouchBlockLoot(String blockId, String normalDropId, int count) {
        JsonObject loot = new JsonObject();
        loot.addProperty("type", "minecraft:block");
        JsonArray pools = new JsonArray();
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        JsonArray entries = new JsonArray();

        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        JsonArray children = new JsonArray();
        JsonObject silk = itemEntry(blockId, 1);
        silk.add("conditions", matchToolEnchantCondition("minecraft:silk_touch", 1));
        children.add(silk);
        children.add(itemEntry(normalDropId, count));
        alternatives.add("children", children);

        entries.add(alternatives);
        pool.add("entries", entries);
        pools.add(pool);
        loot.add("pools", pools);
        return loot;
    }

    /**
     * The same silk-touch-first alternatives layout. The normal drop first gets a count between
     * min and max, then the fortune bonus with the ore_drops formula.
     */
    private static JsonObject oreBlockLoot(String blockId, String dropId, int minCount, int maxCount) {
        JsonObject loot = new JsonObject();
        loot.addProperty("type", "minecraft:block");
        JsonArray pools = new JsonArray();
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1);
        JsonArray entries = new JsonArray();
        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        JsonArray children = new JsonArray();

        JsonObject silk = itemEntry(blockId, 1);
        silk.add("conditions", matchToolEnchantCondition("minecraft:silk_touch", 1));
        children.add(silk);

        JsonObject normal = itemEntry(dropId, 1);
        JsonArray functions = new JsonArray();
        JsonObject setCount = new JsonObject();
        setCount.addProperty("function", "minecraft:set_count");
        JsonObject count = new JsonObject();
        count.addProperty("min", minCount);
        count.addProperty("max", maxCount);
        setCount.add("count", count);
        functions.add(setCount);
        JsonObject bonus = new JsonObject();
        bonus.addProperty("function", "minecraft:apply_bonus");
        bonus.addProperty("enchantment", "minecraft:fortune");
        bonus.addProperty("formula", "minecraft:ore_drops");
        functions.add(bonus);
        normal.add("functions", functions);
        children.add(normal);

        alternatives.add("children", children);
        entries.add(alternatives);
        pool.add("entries", entries);
        pools.add(pool);
        loot.add("pools", pools);
        return loot;
    }

    /**
     * With a count of 1, no set_count function is added; any other count adds one with that fixed
     * value.
     */
    private static JsonObject itemEntry(String itemId, int count) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", itemId);
        if (count != 1) {
            JsonArray functions = new JsonArray();
            JsonObject setCount = new JsonObject();
            setCount.addProperty("function", "minecraft:set_count");
            setCount.addProperty("count", count);
            functions.add(setCount);
            entry.add("functions", functions);
        }
        return entry;
    }

    /**
     * Builds a one-condition array that needs the tool to carry the given enchantment at minLevel
     * or above.
     */
    private static JsonArray matchToolEnchantCondition(String enchantment, int minLevel) {
        JsonArray conditions = new JsonArray();
        JsonObject matchTool = new JsonObject();
        matchTool.addProperty("condition", "minecraft:match_tool");
        JsonObject predicate = new JsonObject();
        JsonArray enchantments = new JsonArray();
        JsonObject enchantmentEntry = new JsonObject();
        enchantmentEntry.addProperty("enchantment", enchantment);
        JsonObject levels = new JsonObject();
        levels.addProperty("min", minLevel);
        enchantmentEntry.add("levels", levels);
        enchantments.add(enchantmentEntry);
        predicate.add("enchantments", enchantments);
        matchTool.add("predicate", predicate);
        conditions.add(matchTool);
        return conditions;
    }

    /**
     * Plain type check before a builder reads fields; the type label appears in the error.
     */
    private static LuaTable checkedTable(LuaValue value, String type) {
        if (!value.istable()) throw new LuaError("[MLua] " + type + " definition must be a table");
        return value.checktable();
    }

    private static JsonArray requiredArray(LuaValue value, String field) {
        JsonElement element = luaToJson(value);
        if (!element.isJsonArray()) throw new LuaError("[MLua] " + field + " must be an array-style table");
        return element.getAsJsonArray();
    }

    /**
     * Reads entries from index 1 until the first nil, so {"AB", nil, "CD"} yields only ["AB"].
     * Each entry read must be a string.
     */
    private static JsonArray requiredStringArray(LuaValue value, String field) {
        if (!value.istable()) throw new LuaError("[MLua] " + field + " must be an array-style table of strings");
        LuaTable table = value.checktable();
        JsonArray result = new JsonArray();
        for (int i = 1; !table.get(i).isnil(); i++) {
            LuaValue entry = table.get(i);
            if (!entry.isstring()) throw new LuaError("[MLua] " + field + " entries must be strings");
            result.add(entry.tojstring());
        }
        return result;
    }

    private static JsonObject requiredObject(LuaValue value, String field) {
        JsonElement element = luaToJson(value);
        if (!element.isJsonObject()) throw new LuaError("[MLua] " + field + " must be a table with string keys");
        return element.getAsJsonObject();
    }

    private static String requiredString(LuaValue value, String field) {
        if (!value.isstring()) throw new LuaError("[MLua] " + field + " must be a string");
        return value.tojstring();
    }

    /**
     * Only the object shape is checked; neither the item nor the tag key is verified.
     */
    private static JsonElement singleIngredient(LuaValue value, String field) {
        JsonElement element = luaToJson(value);
        if (!element.isJsonObject()) {
            throw new LuaError("[MLua] " + field + " must be a table like { item = \"namespace:id\" } or { tag = \"namespace:path\" }");
        }
        return element;
    }

    private static JsonObject recipeResult(LuaValue value) {
        JsonElement element = luaToJson(value);
        if (!element.isJsonObject()) throw new LuaError("[MLua] result must be a table");
        return element.getAsJsonObject();
    }

    /**
     * Known aliases map to the three kinds; any other value is returned trimmed and lower-cased,
     * so the caller's default branch throws with the original text.
     */
    private static String normalizeTagKind(String value) {
        String normalized = value.trim().toLowerCase();
        return switch (normalized) {
            case "item", "items" -> "items";
            case "block", "blocks" -> "blocks";
            case "entity", "entities", "entity_type", "entity_types" -> "entity_types";
            default -> normalized;
        };
    }

    /**
     * Converts Lua values to Gson recursively. Whole numbers become longs, so 3.0 becomes 3 while
     * 2.5 stays a double. Array-style tables read indices from 1 until the first nil. Any other
     * table becomes an object whose keys are turned into strings. Functions and userdata throw.
     */
    private static JsonElement luaToJson(LuaValue value) {
        if (value.isnil()) return JsonNull.INSTANCE;
        if (value.isboolean()) return new JsonPrimitive(value.toboolean());
        if (value.type() == LuaValue.TNUMBER) {
            double numeric = value.todouble();
            long integral = value.tolong();
            if (numeric == integral) return new JsonPrimitive(integral);
            return new JsonPrimitive(numeric);
        }
        if (value.isstring()) return new JsonPrimitive(value.tojstring());
        if (!value.istable()) {
            throw new LuaError("[MLua] Unsupported JSON value type: " + value.typename());
        }

        LuaTable table = value.checktable();
        // A table with both index 1 and named keys is treated as an array, so only its numbered
        // part is converted.
        if (isArrayTable(table)) {
            JsonArray array = new JsonArray();
            for (int i = 1; !table.get(i).isnil(); i++) array.add(luaToJson(table.get(i)));
            return array;
        }

        JsonObject object = new JsonObject();
        LuaValue key = LuaValue.NIL;
        // Walks every key with next until it returns nil; the field order of the object follows
        // Lua's iteration order.
        while (true) {
            Varargs next = table.next(key);
            key = next.arg1();
            if (key.isnil()) break;
            object.add(key.tojstring(), luaToJson(next.arg(2)));
        }
        return object;
    }

    /**
     * Array-ness depends only on whether index 1 is set, so an empty table counts as an object.
     */
    private static boolean isArrayTable(LuaTable table) {
        return !table.get(1).isnil();
    }

    /**
     * The first non-nil key wins; with no table or no matching key, the empty descriptor is
     * returned, which callers still resolve.
     */
    private static MLuaTextureDescriptor textureDescriptor(LuaTable table, String... keys) {
        if (table == null) return MLuaTextureDescriptor.empty();
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) return MLuaTextureDescriptor.fromLua(value);
        }
        return MLuaTextureDescriptor.empty();
    }

    /**
     * Non-string values are skipped and the search goes on to the next alias, unlike the other
     * property helpers, which stop at the first non-nil key.
     */
    private static String stringProperty(LuaTable table, String... keys) {
        if (table == null) return null;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (value.isstring()) return value.tojstring();
        }
        return null;
    }

    /**
     * Stops at the first non-nil key and reads it with optboolean(false); absent keys or a null
     * table give false.
     */
    private static boolean booleanProperty(LuaTable table, String... keys) {
        if (table == null) return false;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) return value.optboolean(false);
        }
        return false;
    }

    /**
     * Used where an absent key must default to true, which booleanProperty alone cannot express.
     */
    private static boolean hasProperty(LuaTable table, String... keys) {
        if (table == null) return false;
        for (String key : keys) {
            if (!table.get(key).isnil()) return true;
        }
        return false;
    }

    /**
     * Returns the first non-nil value of any type; the callback registry receives it without
     * checking that it is a function.
     */
    private static LuaValue callbackProperty(LuaTable table, String... keys) {
        if (table == null) return LuaValue.NIL;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) return value;
        }
        return LuaValue.NIL;
    }

    /**
     * The first non-nil key is read with optint using the same fallback; with no match the
     * fallback is returned.
     */
    private static int intProperty(LuaTable table, int fallback, String... keys) {
        if (table == null) return fallback;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (!value.isnil()) return value.optint(fallback);
        }
        return fallback;
    }

    /**
     * Numbers are truncated through tolong. Strings are read as hexadecimal after dropping a
     * leading "#", "0x" or "0X", so "#FF8800" gives 16746496. An eight-digit value such as
     * "FFFFFFFF" parses to 4294967295 and casts to -1. Values of other types are skipped.
     */
    private static int colorProperty(LuaTable table, int fallback, String... keys) {
        if (table == null) return fallback;
        for (String key : keys) {
            LuaValue value = table.get(key);
            if (value.type() == LuaValue.TNUMBER) return (int) value.tolong();
            if (value.isstring()) {
                String text = value.tojstring().trim();
                if (text.startsWith("#")) text = text.substring(1);
                else if (text.startsWith("0x") || text.startsWith("0X")) text = text.substring(2);
                try {
                    return (int) Long.parseLong(text, 16);
                } catch (NumberFormatException ex) {
                    throw new LuaError("[MLua] Invalid color value: " + value.tojstring());
                }
            }
        }
        return fallback;
    }

    /**
     * A missing or blank category gives class_4081.field_18273, the same value as "neutral";
     * unknown names throw.
     */
    private static class_4081 effectCategory(LuaTable table) {
        String value = stringProperty(table, "category", "Category");
        if (value == null || value.isBlank()) return class_4081.field_18273;
        return switch (value.trim().toLowerCase()) {
            case "beneficial", "benefit", "good" -> class_4081.field_18271;
            case "harmful", "bad", "negative" -> class_4081.field_18272;
            case "neutral" -> class_4081.field_18273;
            default -> throw new LuaError("[MLua] Unknown mob effect category: " + value);
        };
    }

    /**
     * Without a non-blank explicit id, the translation key is built from owner and name, for
     * example "effect.mymod.frost".
     */
    private static String effectDescriptionId(String owner, String name, String explicit) {
        return explicit != null && !explicit.isBlank() ? explicit : "effect." + owner + "." + name;
    }

    /**
     * "description" takes precedence over "tooltip". A string gives a one-line list. A table gives
     * its string entries up to the first nil, skipping non-strings. An empty result or any other
     * type returns null.
     */
    private static List<String> descriptionList(LuaTable table) {
        if (table == null) return null;
        LuaValue desc = table.get("description");
        if (desc.isnil()) desc = table.get("tooltip");
        if (desc.isnil()) return null;
        if (desc.isstring()) return List.of(desc.tojstring());
        if (desc.istable()) {
            LuaTable t = desc.checktable();
            ArrayList<String> lines = new ArrayList<>();
            for (int i = 1; ; i++) {
                LuaValue line = t.get(i);
                if (line.isnil()) break;
                if (line.isstring()) lines.add(line.tojstring());
            }
            return lines.isEmpty() ? null : lines;
        }
        return null;
    }

    /**
     * A model is resolved against the owner and default folder only when one of the keys holds a
     * non-blank string.
     */
    private static String resolvedModel(String owner, String defaultFolder, LuaTable table, String... keys) {
        String model = stringProperty(table, keys);
        if (model == null || model.isBlank()) return null;
        return MLuaAssetResolver.resolveModelString(owner, model, defaultFolder);
    }

    /**
     * A missing "effects" value gives an empty list. Otherwise entries from index 1 up to the
     * first nil must each be a table, and each is turned into a supplier now.
     */
    private static List<Supplier<class_1293>> potionEffects(LuaTable propsTable) {
        LuaValue effectsValue = propsTable != null ? propsTable.get("effects") : LuaValue.NIL;
        if (effectsValue.isnil()) return List.of();
        if (!effectsValue.istable()) throw new LuaError("[MLua] Potion effects must be a table");
        List<Supplier<class_1293>> effects = new ArrayList<>();
        LuaTable effectsTable = effectsValue.checktable();
        for (int i = 1; !effectsTable.get(i).isnil(); i++) {
            effects.add(potionEffect(effectsTable.get(i).checktable()));
        }
        return effects;
    }

    /**
     * Defaults are 600 ticks, amplifier 0, not ambient, visible and icon shown; an id neither in the
     * game registry nor registered by a script throws. A script's effect reaches the game registry
     * only when registrations are wired, so it is read from its handle when the potion is made.
     */
    private static Supplier<class_1293> potionEffect(LuaTable table) {
        String effectId = table.get("effect").checkjstring();
        class_2960 id = MLuaResourceLocations.parse(effectId);
        class_1291 effect = (class_1291) class_7923.field_41174.method_10223(id);
        RegistryHandle<class_1291> own = MLuaLoaderRegistry.get(RegistryKind.MOB_EFFECT, id.method_12836(), id.method_12832());
        if (effect == null && own == null) throw new LuaError("[MLua] Unknown potion effect: " + effectId);
        int duration = table.get("duration").optint(600);
        int amplifier = table.get("amplifier").optint(0);
        boolean ambient = table.get("ambient").optboolean(false);
        boolean visible = table.get("visible").optboolean(true);
        boolean showIcon = table.get("showIcon").optboolean(true);
        return () -> new class_1293(effect != null ? effect : own.get(), duration, amplifier, ambient, visible, showIcon);
    }

    /**
     * Result of parseTagRegistration: whether the tag replaces existing values, and the values as
     * a JSON array.
     */
    private record TagRegistration(boolean replace, JsonArray values) {
    }
}
