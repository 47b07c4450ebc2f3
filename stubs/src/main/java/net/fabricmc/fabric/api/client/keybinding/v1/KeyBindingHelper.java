// Stand-in for the Fabric API's KeyBindingHelper: keeps the mods' key bindings for the client stand-in.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    /** Every binding registered so far, in order (read by the client stand-in). */
    public static List<class_304> getKeyBindings() {
        return List.copyOf(KEY_BINDINGS);
    }
}
