package dev.alrabex.mcapi.world;

/**
 * Game modes, mirroring {@code net.minecraft.world.level.GameType}. MCGameTypeImpl maps every
 * constant, so a new one must be added there as well.
 */
public enum MCGameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /**
     * Looks a mode up by the game's lower-case id ("survival", "creative", ...), ignoring case; an
     * unknown or null id gives SURVIVAL.
     */
    public static MCGameType byName(String name) {
        for (MCGameType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return SURVIVAL;
    }
}
