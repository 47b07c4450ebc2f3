// Stand-in for the game's class_1747 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }

    /** Use on a block places this item's block next to it. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        return place(new class_1750(context));
    }

    /** Places the block at the context's position, takes one item unless creative. */
    public class_1269 place(class_1750 context) {
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!level.method_8320(pos).method_26215()) return class_1269.field_5814;
        level.method_8652(pos, block.method_9564(), 3);
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) context.method_8041().shrink(1);
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public String method_7876() { return block.method_9539(); }
}
