/*
 * Immutable pair of UDim values, one for the x axis and one for the y axis.
 */
package dev.alrabex.minecraft.ui;

public record UDim2(UDim x, UDim y) {}
