package dev.alrabex.mcapi.container;

import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;

import java.util.List;

/**
 * Item storage for a menu, mirroring the subset of
 * {@code net.minecraft.world.Container} / {@code SimpleContainer} exercised by a
 * menu implementation:
 * <ul>
 *   <li>{@link #getContainerSize()} — {@code Container.getContainerSize()}</li>
 *   <li>{@link #getItem(int)} / {@link #setItem(int, MCItemStack)} — slot access</li>
 *   <li>{@link #clearContent()} — {@code Container.clearContent()}</li>
 *   <li>{@link #stillValid(MCPlayer)} — {@code Container.stillValid(Player)}</li>
 * </ul>
 */
public interface MCContainer {

    /** The number of slots; mirrors {@code Container.getContainerSize()}. */
    int getContainerSize();

    /** The stack at {@code index}; mirrors {@code Container.getItem(int)}. */
    MCItemStack getItem(int index);

    /** Replaces the stack at {@code index}; mirrors {@code Container.setItem(int, ItemStack)}. */
    void setItem(int index, MCItemStack stack);

    /** Empties the container; mirrors {@code Container.clearContent()}. */
    void clearContent();

    /** Whether the container is usable by {@code player}; mirrors {@code Container.stillValid(Player)}. */
    boolean stillValid(MCPlayer player);

    /** The item stacks backing this container (slot order). */
    List<MCItemStack> getItems();
}
