/*
 * Names the three easing directions, In, Out and InOut.
 */
package dev.alrabex.common.enums;

public enum EasingDirection {
    In,
    Out,
    InOut
}
