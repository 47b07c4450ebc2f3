// Stand-in for the game's class_1314 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1314 extends class_1308 {
    public class_1314(class_1299<? extends class_1314> type, class_1937 level) {
        super(type, level);
    }
}
