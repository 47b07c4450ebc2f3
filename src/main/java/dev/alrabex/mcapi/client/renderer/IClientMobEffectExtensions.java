package dev.alrabex.mcapi.client.renderer;

/** Customises mob-effect rendering; mirrors {@code IClientMobEffectExtensions}. */
public interface IClientMobEffectExtensions {

    /**
     * Renders an extra inventory icon for the effect, replacing the vanilla
     * texture. Return {@code false} to fall back to the vanilla rendering.
     */
    boolean renderInventoryEffect(Object mobEffectInstance, Object screen,
                                  Object guiGraphics, int x, int y, int blitOffset);
}
