package dev.alrabex.mcapi.client.renderer;

/** Builds an {@link MCEntityRenderer}; mirrors {@code EntityRendererProvider}. */
@FunctionalInterface
public interface MCEntityRendererProvider {

    /** Creates a renderer. The argument is the raw {@code EntityRendererProvider$Context}. */
    MCEntityRenderer create(Object context);
}
