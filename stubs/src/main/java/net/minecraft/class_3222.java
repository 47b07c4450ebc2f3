// Stand-in for the game's class_3222 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** The player's game mode holder. */
    public class GameModeManager {
        public class_1934 method_14257() { return gameMode(); }

        public boolean changeGameMode(class_1934 mode) {
            if (mode == gameMode()) return false;
            setGameModeState(mode);
            return true;
        }
    }

    private final MinecraftServer server;
    public final GameModeManager field_13974 = new GameModeManager();
    /** Set by the host when the player joins (the network handler of group A). */
    public class_3244 field_13987;
    private class_2985 advancements;

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer method_5682() { return server; }
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    public boolean method_7336(class_1934 mode) { return field_13974.changeGameMode(mode); }

    /** A system message to the player (chat). */
    public void method_43496(class_2561 message) { method_7353(message, false); }

    public void method_43502(class_2561 message, boolean actionBar) { method_7353(message, actionBar); }

    public class_2985 method_14236() { return advancements; }
    public void setAdvancements(class_2985 advancements) { this.advancements = advancements; }
}
