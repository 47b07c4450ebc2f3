// Stand-in for the game's class_5455 (intermediary name): the registries a level reaches at run time; plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registries by their key, made empty on first request. */
public class class_5455 {
    /** The set every level uses unless it is given its own. */
    public static final class_5455 DEFAULT = new class_5455();

    private final Map<class_5321<?>, class_2378<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return (class_2378<E>) registries.computeIfAbsent(key,
                k -> new class_2378<E>((class_5321<? extends class_2378<E>>) k));
    }
}
