package dev.alrabex.mcapi.client.renderer;

/** Supplies a {@link MCBlockEntityWithoutLevelRenderer}; mirrors {@code IClientItemExtensions#getCustomRenderer()}. */
public interface IClientItemExtensions {

    /** Returns the item renderer. */
    Object getCustomRenderer();
}
