// Stand-in for the game's class_5250 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** The mutable text component: literal text or a translation key, a style and children. */
public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2561.Style style = class_2561.Style.EMPTY;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /** Literal text, or null for a translatable component. */
    public String literal() { return literal; }

    /** Translation key, or null for a literal component. */
    public String key() { return key; }

    /** With no language loaded, a translatable component reads as its key. */
    private String ownText() {
        return literal != null ? literal : key;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (class_2561 child : siblings) sb.append(child.getString());
        return sb.toString();
    }

    @Override
    public class_2561.Style style() { return style; }

    @Override
    public List<class_2561> siblings() { return Collections.unmodifiableList(siblings); }

    public class_5250 append(class_2561 child) {
        siblings.add(child);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2561.Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 c && Objects.equals(c.literal, literal) && Objects.equals(c.key, key) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, style, siblings); }

    @Override
    public String toString() { return getString(); }
}
