// Stand-in for the game's class_746 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public final class_638 field_17892;

    public class_746(class_638 level, GameProfile profile) {
        super(level, profile);
        this.field_17892 = level;
    }
}
