/*
 * Immutable pair of a fractional scale and an integer offset; no range is enforced on either.
 */
package dev.alrabex.minecraft.ui;

public record UDim(double scale, int offset) {}
