package dev.alrabex.mcapi.client.renderer;

/** A renderer for {@code Mob}s; mirrors {@code MobRenderer} (a {@link MCEntityRenderer} specialisation). */
public interface MCMobRenderer extends MCEntityRenderer {
}
