/*
 * Pairs each command argument kind with a lowercase string id that parse maps back to the
 * constant.
 */
package dev.alrabex.common.enums;

public enum CommandArgumentType {
    STRING("string"),
    GREEDY_STRING("greedy_string"),
    INTEGER("integer"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    PLAYER("player"),
    PLAYERS("players"),
    BLOCK_POS("block_pos"),
    VEC3("vec3"),
    RESOURCE_LOCATION("resource_location"),
    DIMENSION("dimension");

    private final String id;

    CommandArgumentType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Linear scan of values(); an unknown or null id matches nothing and throws LuaError naming
     * the id.
     */
    public static CommandArgumentType parse(String id) {
        for (CommandArgumentType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        throw new org.luaj.vm2.LuaError("[MLua] Unsupported command argument type: " + id);
    }
}
