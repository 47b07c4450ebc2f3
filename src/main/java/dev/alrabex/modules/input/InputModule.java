/*
 * Registers the "input" module with one service, InputService, whose factory is the
 * MLuaInputService constructor.
 */
package dev.alrabex.modules.input;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.input.Service.MLuaInputService;

import java.util.List;

public class InputModule implements MLuaModule {
    @Override
    public String id() {
        return "input";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("InputService", MLuaInputService::new));
    }
}
