package dev.alrabex.mcapi.container;

import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;

import java.util.List;

/**
 * A player-facing container menu, mirroring
 * {@code net.minecraft.world.inventory.AbstractContainerMenu}:
 * <ul>
 *   <li>{@link #getType()} — {@code AbstractContainerMenu.getType()}
 *       (the {@code MenuType}, returned opaque)</li>
 *   <li>{@link #slots()} — {@code AbstractContainerMenu.slots}</li>
 *   <li>{@link #quickMoveStack(MCPlayer, int)} — shift-click move-out</li>
 *   <li>{@link #stillValid(MCPlayer)} — whether the menu is usable by a player</li>
 * </ul>
 */
public interface MCAbstractContainerMenu {

    /**
     * Mirrors {@code AbstractContainerMenu.getType()} — the menu's
     * {@code MenuType} as an opaque engine registry handle.
     */
    Object getType();

    /** The menu's slots; mirrors {@code AbstractContainerMenu.slots}. */
    List<MCSlot> slots();

    /** Shift-click move-out; mirrors {@code AbstractContainerMenu.quickMoveStack}. */
    MCItemStack quickMoveStack(MCPlayer player, int slotIndex);

    /** Whether the menu is still usable by {@code player}. */
    boolean stillValid(MCPlayer player);
}
