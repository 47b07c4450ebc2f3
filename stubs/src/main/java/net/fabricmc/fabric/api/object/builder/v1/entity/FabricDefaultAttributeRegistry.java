// Stand-in for the Fabric API's FabricDefaultAttributeRegistry: keeps the default attribute container of each entity type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public final class FabricDefaultAttributeRegistry {
    private static final Map<class_1299<?>, class_5132> ATTRIBUTES = new ConcurrentHashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    /** A later registration for the same type replaces the earlier one. */
    public static void register(class_1299<? extends class_1309> type, class_5132 attributes) {
        ATTRIBUTES.put(type, attributes);
    }

    /** The container registered for the type, or null (read by the entity stand-ins when a mob is made). */
    public static class_5132 getAttributes(class_1299<?> type) {
        return ATTRIBUTES.get(type);
    }
}
