package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT byte tag.
 */
public interface MCByteTag extends MCNumericTag {
}
