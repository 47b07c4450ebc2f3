/*
 * An attribute known by its description ID, with a default value.
 */
package dev.alrabex.mcapi.entity.attributes;

public interface MCAttribute {
    String getDescriptionId();
    double getDefaultValue();
}
