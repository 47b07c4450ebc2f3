/*
 * Registers the Title service under the same name the service reports and the docs use, and
 * documents it; priority 12 is handed to the module system as is.
 */
package dev.alrabex.modules.title;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.title.Service.MLuaTitleService;

import java.util.List;

public class TitleModule implements MLuaModule {

    @Override public String id() { return "title"; }
    @Override public int priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Title", MLuaTitleService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Title", "MLuaTitleService",
                "Service for sending titles, subtitles, and action bars.",
                "services/title.html");
    }
}
