// Stand-in for the game's class_1921 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** Render type: a name and, for the textured kinds, a texture. One instance per name and texture. */
public final class class_1921 {
    /**
     * Instances hold only a name and a texture, none of the vertex format, draw mode or render
     * state the game's layers carry, and are interned here by their toString key.
     */
    private static final Map<String, class_1921> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final class_2960 texture;

    private class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    private static class_1921 of(String name, class_2960 texture) {
        return TYPES.computeIfAbsent(texture == null ? name : name + "(" + texture + ")", key -> new class_1921(name, texture));
    }

    public static class_1921 method_23577() { return of("solid", null); }

    public static class_1921 method_23581() { return of("cutout", null); }

    public static class_1921 method_23579() { return of("cutout_mipped", null); }

    public static class_1921 method_23583() { return of("translucent", null); }

    public static class_1921 method_23578(class_2960 texture) { return of("entity_cutout", Objects.requireNonNull(texture)); }

    public static class_1921 method_24294(class_2960 texture, boolean outline) {
        return of(outline ? "entity_translucent_outline" : "entity_translucent", Objects.requireNonNull(texture));
    }

    public String name() { return name; }

    public class_2960 texture() { return texture; }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}
