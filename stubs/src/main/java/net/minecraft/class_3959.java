// Stand-in for the game's class_3959 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The request of a block raycast: from, to, which block shapes stop it, which fluids stop it. */
public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shape;
    private final class_242 fluid;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shape = shape;
        this.fluid = fluid;
        this.entity = entity;
    }

    public class_243 method_17750() { return start; }
    public class_243 method_17747() { return end; }
    public class_3960 shapeType() { return shape; }
    public class_242 fluidHandling() { return fluid; }
    public class_1297 entity() { return entity; }

    /** Which block shapes stop the ray. */
    public enum class_3960 {
        field_17558,
        field_23142,
        field_36337
    }

    /** Which fluids stop the ray: none, sources only, any. */
    public enum class_242 {
        field_1348,
        field_1345,
        field_1347
    }
}
