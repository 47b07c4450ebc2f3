// Stand-in for the game's class_2400 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A particle type with no parameters: the type is also the particle to spawn. */
public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(boolean alwaysShow) {
        super(alwaysShow);
    }
}
