// Stand-in for the game's class_1826 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1826 extends class_1792 {
    private final class_1299<?> type;
    private final int primaryColor;
    private final int secondaryColor;

    public class_1826(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1793 settings) {
        super(settings);
        this.type = type;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public class_1299<?> entityType(class_2487 tag) { return type; }
    public int color(int layer) { return layer == 0 ? primaryColor : secondaryColor; }

    /** Use on a block spawns the entity above the clicked face. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.field_9236) return class_1269.field_5812;
        // The game spawns inside the clicked block when it has no collision shape and sets a
        // clicked spawner's type; this stub does neither.
        class_2338 pos = context.method_8037().method_10093(context.method_8038());
        class_1297 entity = type.method_5883(level);
        if (entity == null) return class_1269.field_5811;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        level.method_8649(entity);
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) context.method_8041().shrink(1);
        return class_1269.field_21466;
    }
}
