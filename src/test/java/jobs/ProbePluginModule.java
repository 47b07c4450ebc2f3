/*
 * Supplies a test plug-in to the module loader: the id probe_plugin, one service named
 * ProbePlugin, a Lua global string and a player-join hook. The join hook and the service share the
 * static JOINS counter, so a script calling ProbePlugin.Joins() reads how many joins the hook has
 * counted so far.
 */
package jobs;

import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.loaderapi.EventBridge;
import dev.alrabex.module.MLuaModule;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * A third-party plug-in found by ServiceLoader (listed in the test resource
 * META-INF/services/dev.alrabex.module.MLuaModule): a service, a global and a join hook, all quiet.
 */
public class ProbePluginModule implements MLuaModule {
    /**
     * Static so that Service tables built at any time read the same counter that the join hook in
     * registerEvents increments.
     */
    static final AtomicInteger JOINS = new AtomicInteger();

    @Override
    public String id() {
        return "probe_plugin";
    }

    @Override
    public List<ServiceEntry> services() {
        // The factory ignores its context and builds a new Service on each call; the entry name
        // matches Service.name().
        return List.of(new ServiceEntry("ProbePlugin", context -> new Service()));
    }

    @Override
    public void contributeGlobals(Globals globals) {
        globals.set("ProbePluginGreeting", LuaValue.valueOf("hello from a plug-in"));
    }

    @Override
    public void registerEvents(EventBridge events) {
        events.onPlayerJoin(player -> JOINS.incrementAndGet());
    }

    static final class Service implements MLuaService, LuaBackedService {
        @Override
        public String name() {
            return "ProbePlugin";
        }

        @Override
        public LuaTable toLua() {
            LuaTable table = new LuaTable();
            // Joins is a function rather than a number, so each Lua call reads JOINS at call time
            // instead of at table creation.
            table.set("Joins", new ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return LuaValue.valueOf(JOINS.get());
                }
            });
            return table;
        }
    }
}
