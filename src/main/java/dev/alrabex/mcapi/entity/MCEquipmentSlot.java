package dev.alrabex.mcapi.entity;

/**
 * Equipment slots, mirroring {@code net.minecraft.world.entity.EquipmentSlot}: the two hands, then
 * the armour slots from feet to head.
 */
public enum MCEquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
