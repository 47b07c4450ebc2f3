/*
 * Pairs an integer map color id with its integer RGB value.
 */
package dev.alrabex.mcapi.block;

public interface MCMapColor {
    int getId();

    int getRGB();
}
