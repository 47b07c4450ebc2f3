/*
 * String NBT tag whose valueOf factory wraps a value that getAsString returns unchanged, null
 * included.
 */
package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT string tag.
 */
public interface MCStringTag extends MCTag {

    static MCStringTag valueOf(String value) {
        return new MCStringTag() {
            @Override public String getAsString() { return value; }
        };
    }
}
