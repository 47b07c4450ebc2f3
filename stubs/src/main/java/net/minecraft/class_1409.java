// Stand-in for the game's class_1409 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Ground navigation: the general navigation plus the door flags. */
public class class_1409 extends class_1308.PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public class_1409(class_1308 mob) {
        super(mob);
    }

    public void method_6363(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void method_35139(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canPassDoors() { return canPassDoors; }
}
