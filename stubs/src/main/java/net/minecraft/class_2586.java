// Stand-in for the game's class_2586 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A block entity: extra data kept at one block position, saved as a compound tag. */
public class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    private class_2680 state;
    private class_1937 level;
    private class_2487 data = new class_2487();
    private boolean dirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos.method_10062();
        this.state = state;
    }

    public class_2591<?> type() { return type; }

    public class_2338 method_11016() { return pos; }

    public class_2680 method_11010() { return state; }

    public void setCachedState(class_2680 state) { this.state = state; }

    public class_1937 method_10997() { return level; }

    public void setLevel(class_1937 level) { this.level = level; }

    /** The data with the type id and the position added. */
    public class_2487 method_38242() {
        class_2487 tag = data.method_10553();
        class_2960 id = type == null ? null : class_7923.field_41181.method_10221(type);
        if (id != null) tag.method_10582("id", id.toString());
        tag.method_10569("x", pos.method_10263());
        tag.method_10569("y", pos.method_10264());
        tag.method_10569("z", pos.method_10260());
        return tag;
    }

    /** Replaces the data by a copy of the tag. */
    public void method_11014(class_2487 tag) {
        this.data = tag.method_10553();
    }

    public void method_5431() { this.dirty = true; }

    public boolean isDirty() { return dirty; }
}
