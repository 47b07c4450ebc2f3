/*
 * Registers the network module under the id "network" with one service entry, "Network", whose
 * instances MLuaNetworkService's constructor builds.
 */
package dev.alrabex.modules.network;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.network.Service.MLuaNetworkService;

import java.util.List;

public class NetworkModule implements MLuaModule {

    @Override public String id() { return "network"; }

    @Override public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Network", MLuaNetworkService::new));
    }
}
