// Stand-in for the game's class_161 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Map;

public class class_161 {
    /** Title and description shown for an advancement. */
    public static class Display {
        private final class_2561 title;
        private final class_2561 description;

        public Display(class_2561 title, class_2561 description) {
            this.title = title;
            this.description = description;
        }

        public class_2561 method_811() { return title; }
        public class_2561 method_817() { return description; }
    }

    /**
     * An advancement here keeps no children and no rewards. The game's advancement holds both.
     */
    private final class_2960 id;
    private final class_161 parent;
    private final Display display;
    private final Map<String, ?> criteria;
    private final String[][] requirements;

    public class_161(class_2960 id, class_161 parent, Display display, Map<String, ?> criteria, String[][] requirements) {
        this.id = id;
        this.parent = parent;
        this.display = display;
        this.criteria = criteria;
        this.requirements = requirements;
    }

    public class_2960 method_688() { return id; }
    public class_161 method_687() { return parent; }
    public Display method_686() { return display; }
    public Map<String, ?> criteria() { return criteria; }
    public String[][] method_680() { return requirements; }
}
