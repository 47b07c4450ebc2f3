/*
 * Represents one block state: its block, property values read and set through typed MCProperty
 * keys, and queries for air, solidity and sound type.
 */
package dev.alrabex.mcapi.block;

public interface MCBlockState {
    MCBlock getBlock();

    <T extends Comparable<T>> T getValue(MCProperty<T> property);

    <T extends Comparable<T>> MCBlockState setValue(MCProperty<T> property, T value);

    boolean isAir();

    boolean isSolid();

    MCSoundType getSoundType();

    boolean hasProperty(MCProperty<?> property);
}
