/*
 * Registers the "run" module, whose one service is named RunService and is built from a context by
 * the MLuaRunService constructor.
 */
package dev.alrabex.modules.run;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.run.Service.MLuaRunService;

import java.util.List;

public class RunModule implements MLuaModule {
    @Override public String id() { return "run"; }
    @Override public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("RunService", MLuaRunService::new));
    }
}
