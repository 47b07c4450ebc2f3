// Stand-in for the game's class_268 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A scoreboard team: names of its members and its display settings. */
public class class_268 extends class_270 {
    private final class_269 scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private class_2561 displayName;
    private class_2561 prefix = class_2561.method_43470("");
    private class_2561 suffix = class_2561.method_43470("");
    private boolean friendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private class_270.class_272 nameTagVisibility = class_270.class_272.field_1442;
    private class_270.class_272 deathMessageVisibility = class_270.class_272.field_1442;
    private class_270.class_271 collisionRule = class_270.class_271.field_1437;
    /**
     * Starts as null here; the game's team starts with the reset formatting instead.
     */
    private class_124 color;

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = class_2561.method_43470(name);
    }

    public class_269 scoreboard() { return scoreboard; }

    @Override
    public String method_1197() { return name; }

    @Override
    public Collection<String> method_1204() { return Collections.unmodifiableSet(players); }

    Set<String> members() { return players; }

    public class_2561 method_1140() { return displayName; }
    /**
     * Setters here only store the value; the game's team also reports each change to its
     * scoreboard.
     */
    public void method_1137(class_2561 displayName) { this.displayName = displayName; }
    public class_2561 method_1144() { return prefix; }
    public void method_1138(class_2561 prefix) { this.prefix = prefix == null ? class_2561.method_43470("") : prefix; }
    public class_2561 method_1136() { return suffix; }
    public void method_1139(class_2561 suffix) { this.suffix = suffix == null ? class_2561.method_43470("") : suffix; }
    public boolean method_1205() { return friendlyFire; }
    public void setFriendlyFire(boolean value) { this.friendlyFire = value; }
    public boolean method_1199() { return seeFriendlyInvisibles; }
    public void setSeeFriendlyInvisibles(boolean value) { this.seeFriendlyInvisibles = value; }
    public class_270.class_272 method_1201() { return nameTagVisibility; }
    public void setNameTagVisibility(class_270.class_272 value) { this.nameTagVisibility = value; }
    public class_270.class_272 method_1200() { return deathMessageVisibility; }
    public void setDeathMessageVisibility(class_270.class_272 value) { this.deathMessageVisibility = value; }
    public class_270.class_271 method_1203() { return collisionRule; }
    public void setCollisionRule(class_270.class_271 value) { this.collisionRule = value; }
    public class_124 method_1202() { return color; }
    public void setColor(class_124 color) { this.color = color; }

    @Override
    public String toString() { return "Team{" + name + "}"; }
}
