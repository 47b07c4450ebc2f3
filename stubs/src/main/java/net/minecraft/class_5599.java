// Stand-in for the game's class_5599 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Entity model set: bakes a fresh part tree for a layer (children appear as the models ask for them). */
public class class_5599 {
    public class_630 method_32072(class_5601 layer) {
        return new class_630();
    }
}
