package dev.alrabex.loader.impl.fabric;

import dev.alrabex.agent.MLuaAgentBootstrap;
import dev.alrabex.common.mixin.MLuaEarlyMixinBootstrap;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

/** Fabric prelaunch entrypoint for MLua's Java agent and Mixin bootstrap. */
public final class MLuaFabricPreLaunch implements PreLaunchEntrypoint {
	/** Ensures the MLua Java agent is attached and bootstraps early Mixin support. */
	@Override
	public void onPreLaunch() {
		// The agent is attached before the Mixin bootstrap runs.
		MLuaAgentBootstrap.ensureAttached();
		MLuaEarlyMixinBootstrap.bootstrap();
	}
}
