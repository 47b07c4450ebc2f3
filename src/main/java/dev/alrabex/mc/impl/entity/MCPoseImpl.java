/*
 * Maps poses between class_4050 and MCPose through two EnumMaps, filled once in a static
 * initializer. It uses the same scheme as MCEquipmentSlotImpl, deriving the reverse map from the
 * forward one. Seven poses are mapped, and any constant not listed converts to null in either
 * direction.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mcapi.entity.MCPose;

import java.util.EnumMap;

/**
 * {@link MCPose} 与 Minecraft 姿态的双向映射。
 */
public final class MCPoseImpl {

    private static final EnumMap<net.minecraft.class_4050, MCPose> MC_TO_API = new EnumMap<>(net.minecraft.class_4050.class);
    private static final EnumMap<MCPose, net.minecraft.class_4050> API_TO_MC = new EnumMap<>(MCPose.class);

    static {
        MC_TO_API.put(net.minecraft.class_4050.field_18076, MCPose.STANDING);
        MC_TO_API.put(net.minecraft.class_4050.field_18077, MCPose.FALL_FLYING);
        MC_TO_API.put(net.minecraft.class_4050.field_18078, MCPose.SLEEPING);
        MC_TO_API.put(net.minecraft.class_4050.field_18079, MCPose.SWIMMING);
        MC_TO_API.put(net.minecraft.class_4050.field_18080, MCPose.SPIN_ATTACK);
        MC_TO_API.put(net.minecraft.class_4050.field_18081, MCPose.CROUCHING);
        MC_TO_API.put(net.minecraft.class_4050.field_30095, MCPose.LONG_JUMPING);
        // The reverse map is derived here, so each new pose pair needs only one put above.
        for (java.util.Map.Entry<net.minecraft.class_4050, MCPose> e : MC_TO_API.entrySet()) {
            API_TO_MC.put(e.getValue(), e.getKey());
        }
    }

    private MCPoseImpl() {}

    /** Minecraft Pose -> API MCPose，无则 null */
    public static MCPose fromReal(net.minecraft.class_4050 pose) {
        // Null or unmapped poses return null. Callers must handle that case themselves, because no
        // default such as STANDING is substituted.
        return MC_TO_API.get(pose);
    }

    /** API MCPose -> Minecraft Pose；null 若无 */
    public static net.minecraft.class_4050 toReal(MCPose pose) {
        return API_TO_MC.get(pose);
    }
}
