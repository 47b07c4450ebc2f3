package dev.alrabex.modules.region;

import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.region.Service.MLuaRegionService;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Optional module: spherical and box-shaped trigger zones with
 * {@code OnEnter} / {@code OnExit} / {@code OnWithin} signals.
 *
 * <p>Owns {@code MLuaRegionService} and subscribes to the server-tick-end event so
 * region membership can be recomputed every tick.</p>
 */
public class RegionModule implements MLuaModule {

    @Override public String id()       { return "region"; }
    @Override public int    priority() { return 10; }

    @Override
    public List<ServiceEntry> services() {
        // The service is exposed to Lua as "Region". Its state is static, so every instance built
        // here shares the same regions and signals.
        return List.of(new ServiceEntry("Region", MLuaRegionService::new));
    }

    @Override
    public void registerEvents(EventBridge events) {
        // The event supplies the server under a wider type, so it is cast before the call. tick is
        // static and runs once per server tick for all instances.
        events.onServerTickEnd(server -> MLuaRegionService.tick((MinecraftServer) server));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Region", "MLuaRegionService",
                "Spatial trigger system for defining regions and detecting entity enter/exit/within events.",
                "services/region.html");
    }
}
