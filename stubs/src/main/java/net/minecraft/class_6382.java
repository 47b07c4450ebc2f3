// Stand-in for the game's class_6382 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Narration output: the lines a widget gives for screen readers. */
public class class_6382 {
    private final List<String> lines = new ArrayList<>();

    public void add(String kind, String text) {
        lines.add(kind + ": " + text);
    }

    public List<String> lines() {
        return lines;
    }
}
