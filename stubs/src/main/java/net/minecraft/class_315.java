// Stand-in for the game's class_315 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Client options: a few values and the key mappings, saved as "name:value" lines. */
public class class_315 {
    private final Path file;
    private final Option<Integer> fov = new Option<>("fov", 70);
    private final Option<Integer> guiScale = new Option<>("guiScale", 0);
    private final Option<Double> sensitivity = new Option<>("mouseSensitivity", 0.5);
    private final Option<Integer> renderDistance = new Option<>("renderDistance", 12);
    private class_5498 cameraType = class_5498.field_26664;

    public class_304[] field_1839;

    /** gameDir may be null: then method_1640 keeps nothing on disk. */
    public class_315(Path gameDir) {
        // The game loads saved values from this file when the options are built; this stub only
        // writes it.
        this.file = gameDir == null ? null : gameDir.resolve("options.txt");
        String movement = "key.categories.movement";
        String gameplay = "key.categories.gameplay";
        String inventory = "key.categories.inventory";
        String multiplayer = "key.categories.multiplayer";
        class_3675.class_307 kb = class_3675.class_307.field_1668;
        class_3675.class_307 mouse = class_3675.class_307.field_1672;
        // The game's options also hold hotbar, screenshot and other mappings; this stub keeps only
        // these thirteen.
        field_1839 = new class_304[] {
            new class_304("key.forward", kb, 87, movement),
            new class_304("key.left", kb, 65, movement),
            new class_304("key.back", kb, 83, movement),
            new class_304("key.right", kb, 68, movement),
            new class_304("key.jump", kb, 32, movement),
            new class_304("key.sneak", kb, 340, movement),
            new class_304("key.sprint", kb, 341, movement),
            new class_304("key.attack", mouse, 0, gameplay),
            new class_304("key.use", mouse, 1, gameplay),
            new class_304("key.inventory", kb, 69, inventory),
            new class_304("key.drop", kb, 81, inventory),
            new class_304("key.chat", kb, 84, multiplayer),
            new class_304("key.command", kb, 47, multiplayer),
        };
    }

    public class_5498 method_31044() { return cameraType; }

    public void method_31043(class_5498 type) { this.cameraType = type; }

    public Option<Integer> method_41808() { return fov; }

    public Option<Integer> method_42474() { return guiScale; }

    public Option<Double> method_42495() { return sensitivity; }

    public Option<Integer> method_42503() { return renderDistance; }

    public void method_1641(class_304 mapping, class_3675.class_306 key) {
        mapping.setKey(key);
        method_1640();
    }

    /** Writes the options file when a game folder was given. */
    public void method_1640() {
        if (file == null) return;
        List<String> lines = new ArrayList<>();
        // Only these four values and the perspective are written here, where the game writes every
        // option.
        for (Option<?> option : List.of(fov, guiScale, sensitivity, renderDistance)) {
            lines.add(option.name + ":" + option.value);
        }
        lines.add("perspective:" + cameraType.ordinal());
        for (class_304 mapping : field_1839) {
            lines.add("key_" + mapping.method_1431() + ":" + mapping.getKey());
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            System.err.println("[options] could not save " + file + ": " + e);
        }
    }

    /** One option value. */
    public static final class Option<T> {
        private final String name;
        private T value;

        Option(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public T method_41753() { return value; }

        public void set(T value) { this.value = value; }
    }
}
