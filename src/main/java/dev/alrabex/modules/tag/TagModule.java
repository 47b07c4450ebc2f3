/*
 * Registers the tag module under id "tag" with priority 12. It supplies a single Tag service built
 * from MLuaTagService's constructor and a documentation entry for that service.
 */
package dev.alrabex.modules.tag;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.tag.Service.MLuaTagService;

import java.util.List;

public class TagModule implements MLuaModule {

    @Override
    public String id() { return "tag"; }

    @Override
    public int priority() { return 12; }

    @Override
    public List<ServiceEntry> services() {
        return List.of(
                new ServiceEntry("Tag", MLuaTagService::new)
        );
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Tag",
                "MLuaTagService",
                "Service for creating tag builders.",
                "services/tag.html");
    }
}
