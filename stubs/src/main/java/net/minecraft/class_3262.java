// Stand-in for the game's class_3262 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

/** Pack resources: files at the pack root and under assets/data by namespace. */
public interface class_3262 extends AutoCloseable {
    /** A file at the pack root (path elements joined by "/"), or null. */
    class_7367<InputStream> method_14410(String... elements);

    /** A resource of the given type, or null. */
    class_7367<InputStream> method_14405(class_3264 type, class_2960 location);

    /** Every resource of the type whose path in the namespace starts with the given path. */
    void method_14408(class_3264 type, String namespace, String path, class_7664 output);

    Set<String> method_14406(class_3264 type);

    <T> T method_14407(class_3270<T> serializer) throws IOException;

    String method_14409();

    @Override
    void close();

    /** Receives each listed resource: its id and how to open it. */
    @FunctionalInterface
    interface class_7664 extends BiConsumer<class_2960, class_7367<InputStream>> {
    }
}
