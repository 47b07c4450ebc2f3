/*
 * Holds a mesh's vertices, triangle-style index list and texture, storing unmodifiable copies of
 * both lists.
 */
package dev.alrabex.runtime.client.model;

import java.util.List;

public record MLuaMeshDefinition(List<MLuaMeshVertex> vertices, List<Integer> indices, String texture) {
    public MLuaMeshDefinition {
        vertices = List.copyOf(vertices);
        indices = List.copyOf(indices);
    }
}
