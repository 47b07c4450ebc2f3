// Stand-in for the game's class_2561 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.List;

/** A text component: literal text or a translation key, a style and appended children. */
public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "null" : text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    /** The text of this component and its children, without formatting. */
    String getString();

    Style style();

    List<class_2561> siblings();

    /** Color (0xRRGGBB or null) and italic flag; immutable, each change gives a new style. */
    final class Style {
        public static final Style EMPTY = new Style(null, null);

        private final Integer color;
        private final Boolean italic;

        private Style(Integer color, Boolean italic) {
            this.color = color;
            this.italic = italic;
        }

        public Style method_10978(Boolean italic) { return new Style(color, italic); }

        public Style method_36139(int rgb) { return new Style(rgb & 0xFFFFFF, italic); }

        public Integer color() { return color; }

        public boolean italic() { return Boolean.TRUE.equals(italic); }

        @Override
        public boolean equals(Object o) {
            return o instanceof Style s && java.util.Objects.equals(s.color, color) && java.util.Objects.equals(s.italic, italic);
        }

        @Override
        public int hashCode() { return java.util.Objects.hash(color, italic); }

        @Override
        public String toString() { return "Style{color=" + (color == null ? "null" : String.format("#%06X", color)) + ", italic=" + italic + "}"; }
    }
}
