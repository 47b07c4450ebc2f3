package dev.alrabex.mcapi.client.renderer;

/**
 * Renders an entity each frame, mirroring
 * {@code net.minecraft.client.renderer.entity.EntityRenderer}.
 */
public interface MCEntityRenderer {

    /**
     * Renders {@code entity} at the given pose state
     * ({@code EntityRenderer#render(T, float, float, PoseStack, MultiBufferSource, int)}).
     */
    void render(Object entity, float entityYaw, float partialTicks, Object poseStack,
                Object multiBufferSource, int packedLight);
}
