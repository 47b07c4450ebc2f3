/*
 * Registers the camera module, whose only service is Camera, created from a Context by the
 * MLuaCameraService constructor.
 */
package dev.alrabex.modules.camera;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.camera.Service.MLuaCameraService;

import java.util.List;

public class CameraModule implements MLuaModule {
    @Override public String id() { return "camera"; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Camera", MLuaCameraService::new));
    }
}
