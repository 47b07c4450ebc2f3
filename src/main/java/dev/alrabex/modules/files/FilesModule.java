/*
 * Registers the "files" module with a single ServiceEntry named "Files", whose factory is the
 * MLuaFilesService constructor, and adds a docs entry pointing at services/files.html.
 */
package dev.alrabex.modules.files;

import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModule;
import dev.alrabex.modules.files.Service.MLuaFilesService;

import java.util.List;

public class FilesModule implements MLuaModule {
    @Override
    public String id() {
        return "files";
    }

    @Override
    public List<ServiceEntry> services() {
        return List.of(new ServiceEntry("Files", MLuaFilesService::new));
    }

    @Override
    public void contributeDocs(MLuaDocBuilder docs) {
        docs.service("Files", "MLuaFilesService",
                "Provides file read/write operations in the MLua data directory.",
                "services/files.html");
    }
}
