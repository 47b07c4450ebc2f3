/*
 * Registers the sound module under id "sound". It supplies one service, SoundService, built by
 * passing the context to the MLuaSoundService constructor. It also adds documentation entries for
 * that service and for the handle class that SoundService:Play returns.
 */
package dev.alrabex.modules.sound;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.sound.Service.MLuaSoundService;

import java.util.List;

public final class SoundModule implements MLuaModule {

    @Override
    public String id() {
        return "sound";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("SoundService", MLuaSoundService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("SoundService", "MLuaSoundService",
                "Client-side sound playback with loop, stop, and entity-follow handles.",
                "services/sound.html");
        docs.clazz("SoundHandle", "MLuaSoundService",
                "Mutable client sound handle returned by SoundService:Play.",
                "classes/sound-handle.html", "Instance");
    }
}
