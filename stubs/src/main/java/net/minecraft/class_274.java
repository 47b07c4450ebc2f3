// Stand-in for the game's class_274 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** A scoreboard criterion: its name, whether scores are set only by commands, and its default display. */
public class class_274 {
    private static final Map<String, class_274> BY_NAME = new LinkedHashMap<>();

    public static final class_274 DUMMY = create("dummy", false, class_275.INTEGER);
    public static final class_274 TRIGGER = create("trigger", false, class_275.INTEGER);
    public static final class_274 HEALTH = create("health", true, class_275.field_1471);

    private final String name;
    private final boolean readOnly;
    private final class_275 renderType;

    protected class_274(String name, boolean readOnly, class_275 renderType) {
        this.name = name;
        this.readOnly = readOnly;
        this.renderType = renderType;
    }

    /** Makes and records a criterion under its name. */
    public static synchronized class_274 create(String name, boolean readOnly, class_275 renderType) {
        class_274 c = new class_274(name, readOnly, renderType);
        BY_NAME.put(name, c);
        return c;
    }

    public static synchronized Optional<class_274> method_1224(String name) {
        return Optional.ofNullable(BY_NAME.get(name));
    }

    public String method_1225() { return name; }

    public boolean readOnly() { return readOnly; }

    public class_275 method_1227() { return renderType; }

    /** How an objective's scores are shown: as numbers or as hearts. */
    public enum class_275 {
        INTEGER,
        field_1471
    }
}
