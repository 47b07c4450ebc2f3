/*
 * Defines named config values with defaults and comments, then builds the config and saves it.
 */
package dev.alrabex.loaderapi;

public interface ConfigBridge {
    ConfigValue<?> define(String name, Object defaultValue, String comment);
    void build();
    void save();
}
