/*
 * Lists three render shapes: invisible, animated entity block, or model.
 */
package dev.alrabex.mcapi.block;

public enum MCRenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
