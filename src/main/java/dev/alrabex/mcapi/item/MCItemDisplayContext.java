/*
 * Places an item can be rendered, from each hand view to head, GUI, ground and fixed.
 */
package dev.alrabex.mcapi.item;

public enum MCItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND,
    HEAD, GUI, GROUND, FIXED
}
