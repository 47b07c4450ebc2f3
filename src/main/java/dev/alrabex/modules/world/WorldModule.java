/*
 * Declares the module with id "world". It exposes one service entry named "World", whose instances
 * come from the MLuaWorldService constructor.
 */
package dev.alrabex.modules.world;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.world.Service.MLuaWorldService;

import java.util.List;

public class WorldModule implements MLuaModule {
    @Override public String id() { return "world"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
            new ServiceEntry("World", MLuaWorldService::new)
        );
    }
}
