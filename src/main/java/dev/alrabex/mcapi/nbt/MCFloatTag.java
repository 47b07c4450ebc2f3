package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT float tag.
 */
public interface MCFloatTag extends MCNumericTag {

    float floatValue();
}
