// Stand-in for the game's class_3965 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A ray hit on a block face (or a miss, which keeps the ray's end). */
public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean inside;
    private final boolean missed;

    public class_3965(class_243 location, class_2350 side, class_2338 blockPos, boolean inside) {
        this(location, side, blockPos, inside, false);
    }

    private class_3965(class_243 location, class_2350 side, class_2338 blockPos, boolean inside, boolean missed) {
        super(location);
        this.side = side;
        this.blockPos = blockPos;
        this.inside = inside;
        this.missed = missed;
    }

    /** A miss ending at the given point. */
    public static class_3965 miss(class_243 location, class_2350 side, class_2338 blockPos) {
        return new class_3965(location, side, blockPos, false, true);
    }

    public class_2338 method_17777() { return blockPos; }
    public class_2350 method_17780() { return side; }
    public boolean isInsideBlock() { return inside; }

    @Override
    public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
}
