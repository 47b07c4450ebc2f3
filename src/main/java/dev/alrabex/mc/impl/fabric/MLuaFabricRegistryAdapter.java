/*
 * Static helpers that add entries to the class_7923 registries through class_2378.method_10230,
 * and read them back. The generic register takes any registry, while each typed register fixes one
 * registry field. The lookups and existence checks reuse those same fields.
 */
package dev.alrabex.mc.impl.fabric;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1842;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Fabric implementation details for MLua's MC registry boundary.
 */
public final class MLuaFabricRegistryAdapter {
    private MLuaFabricRegistryAdapter() {}

    public static <T> T register(class_2378<T> registry, class_2960 id, T entry) {
        // The result of method_10230 is passed back unchanged.
        return class_2378.method_10230(registry, id, entry);
    }

    public static class_1792 registerItem(class_2960 id, class_1792 item) {
        // Each typed method below is the generic register with its registry fixed. The field
        // chosen decides which registry receives the entry, so adding a new kind means choosing
        // the matching class_7923 field.
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }

    public static class_2248 registerBlock(class_2960 id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }

    public static class_1299<?> registerEntityType(class_2960 id, class_1299<?> entityType) {
        return class_2378.method_10230(class_7923.field_41177, id, entityType);
    }

    public static class_2396<?> registerParticleType(class_2960 id, class_2396<?> particle) {
        return class_2378.method_10230(class_7923.field_41180, id, particle);
    }

    public static class_1291 registerMobEffect(class_2960 id, class_1291 effect) {
        return class_2378.method_10230(class_7923.field_41174, id, effect);
    }

    public static class_1842 registerPotion(class_2960 id, class_1842 potion) {
        return class_2378.method_10230(class_7923.field_41179, id, potion);
    }

    public static class_1761 registerCreativeModeTab(class_2960 id, class_1761 tab) {
        return class_2378.method_10230(class_7923.field_44687, id, tab);
    }

    public static class_2591<?> registerBlockEntityType(class_2960 id, class_2591<?> blockEntityType) {
        return class_2378.method_10230(class_7923.field_41181, id, blockEntityType);
    }

    public static class_3414 registerSoundEvent(class_2960 id, class_3414 sound) {
        return class_2378.method_10230(class_7923.field_41172, id, sound);
    }

    public static class_1792 getItem(class_2960 id) {
        // Uses field_41178, the same field as registerItem, so an id registered there is found
        // here. The block and entity-type lookups pair with their register methods in the same
        // way.
        return class_7923.field_41178.method_10223(id);
    }

    public static class_2248 getBlock(class_2960 id) {
        return class_7923.field_41175.method_10223(id);
    }

    public static class_1299<?> getEntityType(class_2960 id) {
        return class_7923.field_41177.method_10223(id);
    }

    public static boolean hasItem(class_2960 id) {
        // The existence checks call method_10250 on those same three fields.
        return class_7923.field_41178.method_10250(id);
    }

    public static boolean hasBlock(class_2960 id) {
        return class_7923.field_41175.method_10250(id);
    }

    public static boolean hasEntityType(class_2960 id) {
        return class_7923.field_41177.method_10250(id);
    }
}
