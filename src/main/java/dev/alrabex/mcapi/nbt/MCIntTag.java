package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT int tag.
 */
public interface MCIntTag extends MCNumericTag {
}
