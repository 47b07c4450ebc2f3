/*
 * Names six animation priority levels; declaration order fixes their ordinals and natural
 * ordering.
 */
package dev.alrabex.common.enums;

public enum AnimationPriority {
    Idle,
    Movement,
    Action,
    Emote,
    Core,
    Forced
}
