// Stand-in for the Fabric API's CommandRegistrationCallback (v2): mods add their commands to the server's dispatcher, fired by the host.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(callbacks -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback callback : callbacks) callback.register(dispatcher, registryAccess, environment);
    });

    /** registryAccess is whatever registry view the host has (the project does not read it; null is fine). */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Environment environment);

    /** Which kind of server the commands are registered on. */
    enum Environment {
        DEDICATED,
        INTEGRATED
    }
}
