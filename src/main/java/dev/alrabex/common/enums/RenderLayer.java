/*
 * Names four render layers, from WorldSurface through DebugGui.
 */
package dev.alrabex.common.enums;

public enum RenderLayer {
    WorldSurface,
    PlayerGui,
    CoreGui,
    DebugGui
}
