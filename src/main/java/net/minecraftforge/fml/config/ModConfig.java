package net.minecraftforge.fml.config;

/**
 * Stub for the Forge ModConfig type.
 */
public final class ModConfig {
    private ModConfig() {}

    /**
     * Constant order fixes ordinal() and values(), so reordering changes both.
     */
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
