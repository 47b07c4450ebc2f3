/*
 * Handle to a registered entry; get returns the object it refers to.
 */
package dev.alrabex.loaderapi;

public interface RegistryHandle<T> {
    T get();
}
