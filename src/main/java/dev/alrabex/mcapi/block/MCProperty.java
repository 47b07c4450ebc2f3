package dev.alrabex.mcapi.block;

import java.util.Collection;

/** A block state property, mirroring {@code net.minecraft.world.level.block.state.properties.Property}. */
public interface MCProperty<T extends Comparable<T>> {

    String getName();

    Class<T> getValueClass();

    Collection<T> getPossibleValues();

    /** The serialized name of one of this property's values. */
    String getName(T value);

    /** Parses a serialized value name; null when the name is not one of this property's values. */
    T getValue(String name);
}
