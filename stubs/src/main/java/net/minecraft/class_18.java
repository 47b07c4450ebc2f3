// Stand-in for the game's class_18 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Data a level keeps across runs: written to a compound tag by method_75, saved when dirty. */
public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 tag);

    public void method_80() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    /**
     * A level's saved data by name. With a folder, each entry is read from and saved to
     * NAME.dat in it (a compound tag holding "data"); without one it lives in memory only.
     */
    public static class Storage {
        private final Path folder;
        private final Map<String, class_18> cache = new LinkedHashMap<>();

        public Storage(Path folder) {
            this.folder = folder;
        }

        /** The named data: already loaded, else read from its file with load, else made by create. */
        @SuppressWarnings("unchecked")
        public <T extends class_18> T method_17924(Function<class_2487, T> load, Supplier<T> create, String name) {
            class_18 cached = cache.get(name);
            if (cached != null) return (T) cached;
            class_2487 stored = read(name);
            T data = stored != null ? load.apply(stored.method_10562("data")) : create.get();
            cache.put(name, data);
            return data;
        }

        /** Writes every dirty entry to its file (when there is a folder) and marks it clean. */
        public void save() {
            for (Map.Entry<String, class_18> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                if (folder != null) write(e.getKey(), e.getValue());
                e.getValue().setDirty(false);
            }
        }

        private Path file(String name) { return folder.resolve(name + ".dat"); }

        private class_2487 read(String name) {
            if (folder == null || !Files.isRegularFile(file(name))) return null;
            try (InputStream in = Files.newInputStream(file(name)); DataInputStream data = new DataInputStream(in)) {
                return (class_2487) class_2520.read(data.readByte(), data);
            } catch (IOException | ClassCastException e) {
                throw new IllegalStateException("Could not read saved data " + file(name), e);
            }
        }

        private void write(String name, class_18 value) {
            class_2487 root = new class_2487();
            root.method_10566("data", value.method_75(new class_2487()));
            try {
                Files.createDirectories(folder);
                try (OutputStream out = Files.newOutputStream(file(name)); DataOutputStream data = new DataOutputStream(out)) {
                    data.writeByte(root.typeId());
                    root.write(data);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
