/*
 * Kinds of registry entries that RegistryBridge registers or looks up, from items and blocks to
 * creative tabs.
 */
package dev.alrabex.loaderapi;

public enum RegistryKind {
    ITEM,
    BLOCK,
    BLOCK_ITEM,
    ENTITY,
    PARTICLE,
    POTION,
    MOB_EFFECT,
    CREATIVE_TAB
}
