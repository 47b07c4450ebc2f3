/*
 * Declares the "effects" module, whose single service entry publishes MLuaPotionEffectsService
 * under the name "PotionEffects" and builds it through its constructor reference.
 */
package dev.alrabex.modules.effects;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.effects.Service.MLuaPotionEffectsService;

import java.util.List;

/**
 * Built-in MLua module that registers the MLuaPotionEffectsService.
 */
public class EffectsModule implements MLuaModule {

    @Override
    public String id() {
        return "effects";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("PotionEffects", MLuaPotionEffectsService::new)
        );
    }
}
