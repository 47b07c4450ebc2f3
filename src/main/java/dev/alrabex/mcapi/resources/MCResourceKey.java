/*
 * Typed key pairing a resource location with a registry key. create builds one whose location is
 * the given value and whose registry key is always null.
 */
package dev.alrabex.mcapi.resources;

import dev.alrabex.mcapi.core.MCResourceLocation;

public interface MCResourceKey<T> {

    T getRegistryKey();

    MCResourceLocation location();

    static <T> MCResourceKey<T> create(MCResourceLocation location) {
        return new MCResourceKey<T>() {
            @Override
            public T getRegistryKey() {
                return null;
            }

            @Override
            public MCResourceLocation location() {
                return location;
            }
        };
    }
}
