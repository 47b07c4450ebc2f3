// Stand-in for the game's class_1308 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1308 extends class_1309 {
    /** Where the mob looks. */
    public static class LookControl {
        private final class_1308 mob;

        LookControl(class_1308 mob) { this.mob = mob; }

        /**
         * This turns the whole body at once; the game's look control only sets a target and turns
         * the head toward it a little each tick.
         */
        public void method_20248(double x, double y, double z) {
            double dx = x - mob.method_23317(), dy = y - mob.method_23320(), dz = z - mob.method_23321();
            double h = Math.sqrt(dx * dx + dz * dz);
            mob.method_36456((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            mob.method_36457((float) -Math.toDegrees(Math.atan2(dy, h)));
        }
    }

    /** Keeps a target and walks the mob toward it a step per tick. */
    public static class PathNavigation {
        private final class_1308 mob;
        private class_243 target;
        private double speed;

        public PathNavigation(class_1308 mob) {
            this.mob = mob;
        }

        /**
         * This always accepts the target and later walks straight through blocks; the game
         * searches for a path and returns false when none is found.
         */
        public boolean method_6337(double x, double y, double z, double speed) {
            this.target = new class_243(x, y, z);
            this.speed = speed;
            return true;
        }

        public void tick() {
            if (target == null) return;
            class_243 pos = mob.method_19538();
            double dx = target.field_1352 - pos.field_1352, dy = target.field_1351 - pos.field_1351, dz = target.field_1350 - pos.field_1350;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double step = speed * mob.method_26825(class_5134.field_23719);
            if (dist <= step || dist < 1.0E-6) {
                mob.method_5814(target.field_1352, target.field_1351, target.field_1350);
                target = null;
            } else {
                mob.method_5814(pos.field_1352 + dx / dist * step, pos.field_1351 + dy / dist * step, pos.field_1350 + dz / dist * step);
            }
        }
    }

    protected PathNavigation field_6189;
    private final LookControl lookControl;
    private class_1309 target;

    public class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        this.field_6189 = new class_1409(this);
        this.lookControl = new LookControl(this);
    }

    /** The attributes every mob has. */
    public static class_5132.class_5133 method_26828() {
        return class_1309.createLivingAttributes().method_26868(class_5134.field_23717, 16.0).add(class_5134.field_23721);
    }

    public PathNavigation method_5942() { return field_6189; }
    public LookControl method_5988() { return lookControl; }
    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }

    @Override
    public void method_6007() {
        super.method_6007();
        field_6189.tick();
    }

    /** Interaction with this mob by a player. */
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public class_1269 interact(class_1657 player, class_1268 hand) {
        return method_5992(player, hand);
    }
}
