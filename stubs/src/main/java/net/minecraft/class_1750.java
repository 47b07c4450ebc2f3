// Stand-in for the game's class_1750 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Context of placing a block: the position is the clicked block's neighbour on the clicked face. */
public class class_1750 extends class_1838 {
    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.hitResult());
    }

    @Override
    public class_2338 method_8037() {
        return super.method_8037().method_10093(method_8038());
    }
}
