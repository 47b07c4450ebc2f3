// Stand-in for the game's class_1676 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1676 extends class_1297 {
    private class_1297 owner;

    public class_1676(class_1299<? extends class_1676> type, class_1937 level) {
        super(type, level);
    }

    public class_1297 owner() { return owner; }
    public void setOwner(class_1297 owner) { this.owner = owner; }

    /** Sets the motion toward (x, y, z) at the given speed. */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1.0E-8) return;
        method_18800(x / len * speed, y / len * speed, z / len * speed);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 v = method_18798();
        method_5814(method_23317() + v.field_1352, method_23318() + v.field_1351, method_23321() + v.field_1350);
    }
}
