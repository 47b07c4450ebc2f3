// Stand-in for the game's class_3288 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.function.Function;

/** A pack offered by a source: id, title, how to open its resources and where it sits. */
public class class_3288 {
    private final String id;
    private final class_2561 title;
    private final boolean required;
    private final Function<String, class_3262> resources;
    private final class_3264 type;
    private final class_3289 position;
    private final class_5352 source;
    private final class_3272 metadata;

    private class_3288(String id, class_2561 title, boolean required, Function<String, class_3262> resources,
                       class_3264 type, class_3289 position, class_5352 source, class_3272 metadata) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
        this.metadata = metadata;
    }

    /** Opens the pack once to read its metadata; null when it has none or cannot be read. */
    public static class_3288 method_45275(String id, class_2561 title, boolean required, Function<String, class_3262> resources,
                                          class_3264 type, class_3289 position, class_5352 source) {
        try (class_3262 pack = resources.apply(id)) {
            class_3272 metadata = pack.method_14407(class_3272.field_14202);
            return metadata == null ? null : new class_3288(id, title, required, resources, type, position, source, metadata);
        } catch (Exception e) {
            return null;
        }
    }

    public class_3262 open() { return resources.apply(id); }

    public String id() { return id; }

    public class_2561 title() { return title; }

    public boolean required() { return required; }

    public class_3264 type() { return type; }

    public class_3289 position() { return position; }

    public class_5352 source() { return source; }

    public class_3272 metadata() { return metadata; }

    public enum class_3289 {
        field_14280
    }
}
