// Stand-in for the game's class_1836 (intermediary name); plain state, not the game's code.
package net.minecraft;

public interface class_1836 {
    boolean method_8035();

    class class_1837 implements class_1836 {
        public static final class_1837 field_41070 = new class_1837(false);
        public static final class_1837 field_41071 = new class_1837(true);
        private final boolean advanced;

        public class_1837(boolean advanced) { this.advanced = advanced; }

        @Override public boolean method_8035() { return advanced; }
    }
}
