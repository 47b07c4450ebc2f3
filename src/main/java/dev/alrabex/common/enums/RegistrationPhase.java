/*
 * Four registration phases; declaration order sets their ordinals and natural ordering.
 */
package dev.alrabex.common.enums;

public enum RegistrationPhase {
    MIXIN,
    REGISTRY,
    COMMANDS,
    RUNTIME
}
