// Stand-in for the Fabric API's UseEntityCallback: a player uses a hand on an entity, fired by the host.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3966;

@FunctionalInterface
public interface UseEntityCallback {
    /**
     * Callbacks run in order until one gives a result other than class_1269.field_5811 (no
     * opinion); that result is returned, else field_5811.
     */
    Event<UseEntityCallback> EVENT = new Event<>(callbacks -> (player, world, hand, entity, hitResult) -> {
        for (UseEntityCallback callback : callbacks) {
            class_1269 result = callback.interact(player, world, hand, entity, hitResult);
            if (result != null && result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    });

    /** hitResult may be null. */
    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 hitResult);
}
