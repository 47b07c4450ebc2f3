// Stand-in for the game's class_2396 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A particle type. */
public class class_2396<T extends class_2394> {
    private final boolean alwaysShow;

    public class_2396(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public boolean alwaysShow() { return alwaysShow; }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41180.method_10221(this);
        return "ParticleType{" + (id == null ? "unregistered" : id) + "}";
    }
}
