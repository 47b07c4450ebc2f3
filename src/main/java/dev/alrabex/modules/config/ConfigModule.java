/*
 * Declares the "config" module, which supplies a single Lua service named "Config" created by
 * MLuaConfigService's constructor.
 */
package dev.alrabex.modules.config;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.config.Service.MLuaConfigService;

import java.util.List;

public class ConfigModule implements MLuaModule {
    @Override
    public String id() {
        return "config";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
            new ServiceEntry("Config", MLuaConfigService::new)
        );
    }
}
