/*
 * Registers the combat module under id "combat" with one "Combat" service built by
 * MLuaCombatService's constructor.
 */
package dev.alrabex.modules.combat;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.combat.Service.MLuaCombatService;

import java.util.List;

public class CombatModule implements MLuaModule {
    @Override
    public String id() { return "combat"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Combat", MLuaCombatService::new));
    }
}
