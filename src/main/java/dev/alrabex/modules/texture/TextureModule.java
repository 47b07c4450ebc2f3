/*
 * Plugs the texture feature into the module system: it supplies a TextureService built through
 * MLuaTextureService's Context constructor and adds doc entries for the service and the
 * TextureInstance class.
 */
package dev.alrabex.modules.texture;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.texture.Binding.MLuaTextureService;

import java.util.List;

public class TextureModule implements MLuaModule {

    @Override public String id() { return "texture"; }
    @Override public int priority() { return 50; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("TextureService", MLuaTextureService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("TextureService", "MLuaTextureService",
                "Service for registering and managing textures.",
                "services/texture-service.html");

        // The last argument, Instance, names the parent entry, in the same way the UI module's doc
        // entries name theirs.
        docs.clazz("TextureInstance", "MLuaTextureInstance",
                "Represents a registered texture.",
                "classes/texture-instance.html", "Instance");
    }
}
