/*
 * Immutable colour holding r, g and b as doubles with no bounds checking.
 */
package dev.alrabex.minecraft.ui.data;

public record Color3(double r, double g, double b) {}
