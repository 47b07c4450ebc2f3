/*
 * Read access to one typed config value, as ConfigBridge.define returns it.
 */
package dev.alrabex.loaderapi;

public interface ConfigValue<T> {
    T get();
}
