/*
 * Registers the "modal" module, which offers a single service named Modal built by
 * MLuaModalService's constructor.
 */
package dev.alrabex.modules.modal;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.modal.Service.MLuaModalService;

import java.util.List;

public class ModalModule implements MLuaModule {
    @Override
    public String id() { return "modal"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Modal", MLuaModalService::new));
    }
}
