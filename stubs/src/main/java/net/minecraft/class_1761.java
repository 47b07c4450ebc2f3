// Stand-in for the game's class_1761 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    /**
     * The game also has a bottom row; this stub offers only the top one.
     */
    public enum class_7915 { field_41049 }

    /** Receives the stacks a tab lists. */
    @FunctionalInterface
    public interface Output {
        void method_45420(class_1799 stack);
    }

    /** Fills a tab: gets the display parameters (unused here, null) and the output. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(Object parameters, Output output);
    }

    public static class class_7913 {
        private final class_7915 row;
        private final int column;
        private class_2561 title = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private DisplayItemsGenerator generator = (p, o) -> { };

        class_7913(class_7915 row, int column) {
            this.row = row;
            this.column = column;
        }

        public class_7913 method_47321(class_2561 title) { this.title = title; return this; }
        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_7913 method_47317(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public class_1761 method_47324() { return new class_1761(row, column, title, icon, generator); }
    }

    public static class_7913 method_47307(class_7915 row, int column) {
        return new class_7913(row, column);
    }

    private final class_7915 row;
    private final int column;
    private final class_2561 title;
    private final Supplier<class_1799> icon;
    private final DisplayItemsGenerator generator;

    private class_1761(class_7915 row, int column, class_2561 title, Supplier<class_1799> icon, DisplayItemsGenerator generator) {
        this.row = row;
        this.column = column;
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public class_2561 method_7737() { return title; }
    /**
     * Asks the supplier on each call, where the game builds the icon once and keeps it.
     */
    public class_1799 icon() { return icon.get(); }

    /** Runs the tab's generator and returns what it listed. */
    public List<class_1799> displayItems() {
        List<class_1799> items = new ArrayList<>();
        // The game rejects a stack listed twice or whose count is not one; here every added stack
        // is kept.
        generator.accept(null, items::add);
        return items;
    }
}
