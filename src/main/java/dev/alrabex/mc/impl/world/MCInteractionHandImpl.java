/*
 * Converts between the game's hand enum and MCInteractionHand, pairing two constants in each
 * direction; null in either direction means the main hand.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mcapi.world.MCInteractionHand;

import net.minecraft.class_1268;

/**
 * Conversion helpers for {@link MCInteractionHand} and
 * {@link net.minecraft.world.InteractionHand}.
 */
public final class MCInteractionHandImpl {

    private MCInteractionHandImpl() {
    }

    public static MCInteractionHand fromReal(class_1268 hand) {
        // With no default arm, a game hand constant not covered by these two cases throws at
        // runtime rather than mapping to a default.
        return hand == null ? MCInteractionHand.MAIN_HAND : switch (hand) {
            case field_5808 -> MCInteractionHand.MAIN_HAND;
            case field_5810 -> MCInteractionHand.OFF_HAND;
        };
    }

    public static class_1268 toReal(MCInteractionHand hand) {
        return hand == null ? class_1268.field_5808 : switch (hand) {
            case MAIN_HAND -> class_1268.field_5808;
            case OFF_HAND -> class_1268.field_5810;
        };
    }
}
