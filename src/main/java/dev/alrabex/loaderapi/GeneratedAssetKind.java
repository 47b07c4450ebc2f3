/*
 * Kinds of generated data assets, such as recipes, loot tables, blockstates and tags, that key
 * RegistryBridge's generated-asset maps.
 */
package dev.alrabex.loaderapi;

public enum GeneratedAssetKind {
    RECIPE,
    LOOT_TABLE,
    BLOCKSTATE,
    ITEM_TAG,
    BLOCK_TAG,
    ENTITY_TYPE_TAG
}
