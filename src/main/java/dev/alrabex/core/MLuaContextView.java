/*
 * Read-only view of a script context, exposing identity, side and phase checks, the scheduler, the
 * server and the per-mod files folder, but not the script, services or module cache.
 */
package dev.alrabex.core;

import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.common.enums.ScriptType;
import dev.alrabex.common.enums.Side;
import dev.alrabex.core.scheduler.MLuaTaskSchedulerView;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public interface MLuaContextView {
    String ownerModId();

    Side side();

    RegistrationPhase phase();

    MLuaTaskSchedulerView scheduler();

    MinecraftServer server();

    Path filesRoot();

    boolean isClient();

    boolean isServer();

    boolean isRegistration();

    boolean isPhase(RegistrationPhase phase);

    boolean isScriptType(ScriptType type);
}
