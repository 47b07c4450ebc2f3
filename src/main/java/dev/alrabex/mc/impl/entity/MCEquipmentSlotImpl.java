/*
 * Maps equipment slots between class_1304 and MCEquipmentSlot through two EnumMaps, filled once in
 * a static initializer. Only the six slots put below are mapped. The reverse map is derived from
 * the forward one, so adding one pair to MC_TO_API covers both directions.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCEquipmentSlot;

import java.util.EnumMap;

/**
 * {@link MCEquipmentSlot} 与 Minecraft 装备槽位的双向映射。
 */
public final class MCEquipmentSlotImpl {

    private static final EnumMap<net.minecraft.class_1304, MCEquipmentSlot> MC_TO_API = new EnumMap<>(net.minecraft.class_1304.class);
    private static final EnumMap<MCEquipmentSlot, net.minecraft.class_1304> API_TO_MC = new EnumMap<>(MCEquipmentSlot.class);

    static {
        MC_TO_API.put(net.minecraft.class_1304.field_6173, MCEquipmentSlot.MAINHAND);
        MC_TO_API.put(net.minecraft.class_1304.field_6171, MCEquipmentSlot.OFFHAND);
        MC_TO_API.put(net.minecraft.class_1304.field_6166, MCEquipmentSlot.FEET);
        MC_TO_API.put(net.minecraft.class_1304.field_6172, MCEquipmentSlot.LEGS);
        MC_TO_API.put(net.minecraft.class_1304.field_6174, MCEquipmentSlot.CHEST);
        MC_TO_API.put(net.minecraft.class_1304.field_6169, MCEquipmentSlot.HEAD);
        // Inverting MC_TO_API keeps the two maps consistent. If two class_1304 constants ever
        // mapped to the same API slot, the later one in enum ordinal order would win.
        for (java.util.Map.Entry<net.minecraft.class_1304, MCEquipmentSlot> e : MC_TO_API.entrySet()) {
            API_TO_MC.put(e.getValue(), e.getKey());
        }
    }

    private MCEquipmentSlotImpl() {}

    /** Minecraft EquipmentSlot -> API MCEquipmentSlot，无则 null */
    public static MCEquipmentSlot fromReal(net.minecraft.class_1304 slot) {
        // Any class_1304 constant not put above returns null. A null argument also returns null,
        // because EnumMap.get accepts null on lookup.
        return MC_TO_API.get(slot);
    }

    /** API MCEquipmentSlot -> Minecraft EquipmentSlot；null 若无 */
    public static net.minecraft.class_1304 toReal(MCEquipmentSlot slot) {
        return API_TO_MC.get(slot);
    }
}
