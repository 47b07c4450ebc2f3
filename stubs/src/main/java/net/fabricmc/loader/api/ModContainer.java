// Stand-in for the Fabric loader's ModContainer (one loaded mod: its metadata and the jar/folders it came from).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Public class: the project reaches getOriginPaths by reflection on the runtime class. */
public final class ModContainer {
    private final ModMetadata metadata;
    private final List<Path> originPaths;

    public ModContainer(ModMetadata metadata, List<Path> originPaths) {
        this.metadata = metadata;
        this.originPaths = List.copyOf(originPaths);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public List<Path> getOriginPaths() {
        return originPaths;
    }
}
