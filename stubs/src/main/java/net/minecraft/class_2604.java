// Stand-in for the game's class_2604 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The packet that tells a client an entity was added: its id, UUID, type and placement. */
public class class_2604 implements class_2596<class_2602> {
    private final int id;
    private final java.util.UUID uuid;
    private final class_1299<?> type;
    private final double x, y, z;
    private final float yRot, xRot;

    public class_2604(class_1297 entity) {
        this.id = entity.method_5628();
        this.uuid = entity.method_5667();
        this.type = entity.method_5864();
        this.x = entity.method_23317();
        this.y = entity.method_23318();
        this.z = entity.method_23321();
        this.yRot = entity.method_36454();
        this.xRot = entity.method_36455();
    }

    @Override
    public String toString() {
        return "AddEntity[" + id + " " + type + " at " + x + "," + y + "," + z + " rot " + yRot + "," + xRot + "]";
    }
}
