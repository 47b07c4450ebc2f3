/*
 * Immutable two-component vector with double x and y components and no behaviour.
 */
package dev.alrabex.minecraft.ui.data;

public record Vector2(double x, double y) {}
