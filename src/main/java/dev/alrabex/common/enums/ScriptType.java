/*
 * Maps each script kind to the file-name suffix that marks it.
 */
package dev.alrabex.common.enums;

public enum ScriptType {
    MIXIN(".mixin.lua"),
    CLIENT_MIXIN(".client.mixin.lua"),
    SERVER_MIXIN(".server.mixin.lua"),
    REGISTRY(".registry.lua"),
    COMMANDS(".commands.lua"),
    SERVER(".server.lua"),
    CLIENT(".client.lua"),
    /**
     * ENTRYPOINT, MODULE and SHARED share .lua, which every other suffix also ends with, so a
     * suffix match alone cannot separate them.
     */
    ENTRYPOINT(".lua"),
    MODULE(".lua"),
    SHARED(".lua");

    private final String suffix;

    ScriptType(String suffix) {
        this.suffix = suffix;
    }

    public String suffix() {
        return suffix;
    }
}
