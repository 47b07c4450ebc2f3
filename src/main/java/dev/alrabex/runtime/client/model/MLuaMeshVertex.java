package dev.alrabex.runtime.client.model;

/** One mesh vertex: position, texture coordinates and a packed ARGB colour. */
public record MLuaMeshVertex(float x, float y, float z, float u, float v, int color) {
}
