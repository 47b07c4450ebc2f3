package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT numeric tag.
 */
public interface MCNumericTag extends MCTag {

    /**
     * Each accessor reads the same number at another primitive width.
     */
    double getAsDouble();

    int getAsInt();

    long getAsLong();
}
