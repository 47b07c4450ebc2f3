/*
 * Names the upper and lower halves of a two-part block.
 */
package dev.alrabex.mcapi.block;

public enum MCDoubleBlockHalf {
    UPPER, LOWER
}
