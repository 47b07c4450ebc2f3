// Stand-in for the game's class_638 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The client's copy of the level the player is in. */
public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    public Iterable<class_1297> method_18112() { return entityList(); }
}
