/*
 * Immutable rectangle given as a float x and y position plus width and height.
 */
package dev.alrabex.minecraft.ui.data;

public record Rect(float x, float y, float width, float height) {}
