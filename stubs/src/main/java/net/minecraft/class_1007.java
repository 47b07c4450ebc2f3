// Stand-in for the game's class_1007 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Player renderer: draws a player with the (wide) player model, class_591. */
public class class_1007 extends class_927<class_1657, class_591<class_1657>> {
    public class_1007(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.5F);
    }

    @Override
    public class_2960 method_3931(class_1657 player) {
        return new class_2960("minecraft", "textures/entity/player/wide/steve.png");
    }
}
