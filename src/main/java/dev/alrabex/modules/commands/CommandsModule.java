/*
 * Registers a single Lua service named "Commands" under module id "commands", built by
 * MLuaCommandsService's constructor from the service context.
 */
package dev.alrabex.modules.commands;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.commands.Service.MLuaCommandsService;

import java.util.List;

public class CommandsModule implements MLuaModule {
    @Override
    public String id() {
        return "commands";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
            new ServiceEntry("Commands", MLuaCommandsService::new)
        );
    }
}
