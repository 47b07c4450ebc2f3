/*
 * Registers a module with id "gui" that supplies the Gui service, built or reused through
 * MLuaGuiService.getOrCreate, and adds its entry to the generated docs.
 */
package dev.alrabex.modules.coregui;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.coregui.Service.MLuaGuiService;

import java.util.List;

public class GuiModule implements MLuaModule {

    @Override public String id() { return "gui"; }

    @Override public List<ServiceEntry> services() {
        // The method reference defers creation until a service context is supplied, and repeated
        // calls return the same shared instance.
        return List.of(new ServiceEntry("Gui", MLuaGuiService::getOrCreate));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Gui", "MLuaGuiService",
                "Manages the GUI overlay layer.",
                "services/gui.html");
    }
}
