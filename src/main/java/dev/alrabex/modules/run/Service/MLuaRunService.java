/*
 * Builds the Lua table that scripts see as RunService: tick and render signals plus functions that
 * report the running side, the mod loader and versions. The constructor only stores the context.
 * toLua reads the owner mod id and scheduler from it once, while it builds the signals. The side
 * queries and loader checks are evaluated on every call.
 */
package dev.alrabex.modules.run.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.modules.events.Service.MLuaEventsService;

import net.minecraft.class_155;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public final class MLuaRunService implements MLuaService, LuaBackedService {
    private final MLuaService.Context context;

    public MLuaRunService(MLuaService.Context context) { this.context=context; }

    @Override public String name() { return "RunService"; }

    @Override public LuaTable toLua() {
        LuaTable t = new LuaTable();
        // Read once, so every signal in this table is tied to the same owning mod id.
        String ownerModId = context.mlua().ownerModId();
        t.set("__type", "RunService");
        t.set("__side", "Both");
        t.set("Heartbeat", MLuaLuaBindings.signalInstance(MLuaEventsService.SERVER_TICK, null, context.mlua().scheduler(), ownerModId));
        // Stepped subscribes to the same SERVER_TICK event as Heartbeat, so the two fire on the
        // same ticks, though they are separate signal objects.
        t.set("Stepped", MLuaLuaBindings.signalInstance(MLuaEventsService.SERVER_TICK, null, context.mlua().scheduler(), ownerModId));
        t.set("RenderStepped", MLuaLuaBindings.signalInstance(MLuaEventsService.RENDER_STEPPED, null, context.mlua().scheduler(), ownerModId));
        t.set("PreRender", MLuaLuaBindings.signalInstance(MLuaEventsService.PRE_RENDER, null, context.mlua().scheduler(), ownerModId));
        t.set("PostRender", MLuaLuaBindings.signalInstance(MLuaEventsService.POST_RENDER, null, context.mlua().scheduler(), ownerModId));
        // The side is read at call time rather than captured when the table is built, and any Lua
        // arguments are ignored.
        t.set("IsServer", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) { return LuaValue.valueOf(context.mlua().side()==Side.SERVER); }
        });
        t.set("IsClient", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) { return LuaValue.valueOf(context.mlua().side()==Side.CLIENT); }
        });
        t.set("GetSide", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) { return LuaValue.valueOf(context.mlua().side().name()); }
        });
        // Whole-string case-insensitive match, so a loader named "NeoForge" makes IsNeoForge true
        // but IsForge false.
        t.set("IsForge", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf("forge".equalsIgnoreCase(LoaderApi.platform().loaderName())); } });
        t.set("IsFabric", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf("fabric".equalsIgnoreCase(LoaderApi.platform().loaderName())); } });
        t.set("IsNeoForge", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf("neoforge".equalsIgnoreCase(LoaderApi.platform().loaderName())); } });
        t.set("GetVersion", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf(class_155.method_16673().method_48019()); } });
        t.set("GetMluaVersion", new ZeroArgFunction() { @Override public LuaValue call() {
            // Reads Implementation-Version from the manifest of this class's package; when it is
            // null or blank, the fixed string below is returned instead.
            String implementation = MLuaRunService.class.getPackage().getImplementationVersion();
            return LuaValue.valueOf(implementation != null && !implementation.isBlank() ? implementation : "0.3.0-dev");
        } });
        t.set("GetLoader", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf(LoaderApi.platform().loaderName()); } });
        // Inverted, so this is true only when the platform reports a non-production environment.
        t.set("IsDevelopmentMode", new ZeroArgFunction() { @Override public LuaValue call() { return LuaValue.valueOf(!LoaderApi.platform().isProduction()); } });
        return MLuaServiceProperties.attach(t);
    }
}
