// Stand-in for the game's class_266 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A scoreboard objective. */
public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private final class_274 criteria;
    private class_2561 displayName;
    private class_274.class_275 renderType;

    public class_266(class_269 scoreboard, String name, class_274 criteria, class_2561 displayName, class_274.class_275 renderType) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }

    public class_269 scoreboard() { return scoreboard; }
    public String method_1113() { return name; }
    public class_274 method_1116() { return criteria; }
    public class_2561 method_1114() { return displayName; }
    /**
     * Only stores the new name here; the game's objective also reports the change to its
     * scoreboard.
     */
    public void method_1121(class_2561 displayName) { this.displayName = displayName; }
    public class_274.class_275 method_1118() { return renderType; }
    public void setRenderType(class_274.class_275 renderType) { this.renderType = renderType; }

    @Override
    public String toString() { return "Objective{" + name + "}"; }
}
