// Stand-in for the Fabric loader's MappingResolver; the stand-in game runs on the names it was compiled with, so every mapping is the identity.
package net.fabricmc.loader.api;

/** Public class: the project looks these methods up by reflection on the runtime class. */
public final class MappingResolver {
    public String mapClassName(String namespace, String className) {
        return className;
    }

    public String mapMethodName(String namespace, String owner, String name, String descriptor) {
        return name;
    }
}
