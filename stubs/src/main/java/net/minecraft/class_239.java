// Stand-in for the game's class_239 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** What a ray or a look met: a block, an entity, or nothing (a miss at the ray's end). */
public abstract class class_239 {
    protected final class_243 location;

    protected class_239(class_243 location) {
        this.location = location;
    }

    public class_243 method_17784() { return location; }

    public abstract class_240 method_17783();

    public enum class_240 {
        field_1333,
        field_1332,
        field_1331
    }
}
