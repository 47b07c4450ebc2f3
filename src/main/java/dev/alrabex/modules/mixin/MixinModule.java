/*
 * Registers the module under id "mixin", contributing one service named "Mixin" that is built by
 * the MLuaMixinService constructor.
 */
package dev.alrabex.modules.mixin;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.mixin.runtime.MLuaMixinService;

import java.util.List;

public class MixinModule implements MLuaModule {
    @Override
    public String id() {
        return "mixin";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Mixin", MLuaMixinService::new)
        );
    }
}
