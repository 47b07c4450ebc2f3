/*
 * Names eleven easing curve styles, from Linear through Bounce.
 */
package dev.alrabex.common.enums;

public enum EasingStyle {
    Linear,
    Sine,
    Quad,
    Cubic,
    Quart,
    Quint,
    Expo,
    Circ,
    Back,
    Elastic,
    Bounce
}
