/*
 * Finds a class by its canonical name and tries the given class loaders first.
 */
package dev.alrabex.loaderapi;

public interface JavaClassBridge {
    Class<?> resolve(String canonicalName, ClassLoader... preferredLoaders);
}
