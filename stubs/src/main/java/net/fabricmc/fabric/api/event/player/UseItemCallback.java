// Stand-in for the Fabric API's UseItemCallback: a player uses the item in a hand, fired by the host.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

@FunctionalInterface
public interface UseItemCallback {
    /**
     * Callbacks run in order until one gives a result other than class_1269.field_5811 (no
     * opinion); that result is returned, else a no-opinion result with the empty stack.
     */
    Event<UseItemCallback> EVENT = new Event<>(callbacks -> (player, world, hand) -> {
        for (UseItemCallback callback : callbacks) {
            class_1271<class_1799> result = callback.interact(player, world, hand);
            if (result != null && result.method_5467() != class_1269.field_5811) return result;
        }
        return class_1271.method_22430(class_1799.field_8037);
    });

    class_1271<class_1799> interact(class_1657 player, class_1937 world, class_1268 hand);
}
