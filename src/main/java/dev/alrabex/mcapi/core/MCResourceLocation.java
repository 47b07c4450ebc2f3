package dev.alrabex.mcapi.core;

import java.util.Objects;

/** A namespace-qualified resource identifier such as {@code minecraft:stone}. */
public interface MCResourceLocation {

    String getNamespace();

    String getPath();

    /**
     * Redeclared so the "namespace:path" form is part of the contract.
     */
    @Override
    String toString();

    /** Creates a resource location from an explicit namespace and path. */
    static MCResourceLocation of(String namespace, String path) {
        // Equality and hashCode are based on namespace and path, as in MCResourceLocationImpl, so
        // two locations with the same text are the same map key.
        return new MCResourceLocation() {
            private final String ns = namespace;
            private final String p = path;

            @Override
            public String getNamespace() {
                return ns;
            }

            @Override
            public String getPath() {
                return p;
            }

            @Override
            public String toString() {
                return ns + ":" + p;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof MCResourceLocation)) {
                    return false;
                }
                MCResourceLocation other = (MCResourceLocation) o;
                return Objects.equals(ns, other.getNamespace()) && Objects.equals(p, other.getPath());
            }

            @Override
            public int hashCode() {
                return 31 * Objects.hashCode(ns) + Objects.hashCode(p);
            }
        };
    }

    /**
     * Parses an identifier string. Strings without a namespace use
     * {@code minecraft}.
     */
    static MCResourceLocation parse(String id) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid resource location: " + id);
        }
        String value = id.trim();
        // The split is on the first colon, so "a:b:c" gives namespace "a" and path "b:c".
        // Characters are not validated.
        int split = value.indexOf(':');
        if (split < 0) {
            // "stone" becomes minecraft:stone.
            return of("minecraft", value);
        }
        String namespace = value.substring(0, split);
        String path = value.substring(split + 1);
        // ":stone" and "mod:" are rejected, as are null and blank input above.
        if (namespace.isEmpty() || path.isEmpty()) {
            throw new IllegalArgumentException("Invalid resource location: " + id);
        }
        return of(namespace, path);
    }
}
