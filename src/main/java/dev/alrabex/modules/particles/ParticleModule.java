/*
 * Registers the particles module under the id "particles" with a single ParticleService entry
 * built by MLuaParticleService's constructor, and adds two documentation entries: one for that
 * service and one for the ParticleEmitter class.
 */
package dev.alrabex.modules.particles;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.particles.Service.MLuaParticleService;

import java.util.List;

public final class ParticleModule implements MLuaModule {
    @Override public String id() { return "particles"; }

    @Override public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("ParticleService", MLuaParticleService::new));
    }

    @Override public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("ParticleService", "MLuaParticleService",
                "Client-side particles, typed particle specs, and persistent emitters.", "services/particles.html");
        // Only the class entry takes the extra "Instance" argument; the service entry above is
        // given a name, owner, summary and page.
        docs.clazz("ParticleEmitter", "MLuaParticleService", "Mutable client particle emitter handle.",
                "classes/particle-emitter.html", "Instance");
    }
}
