package dev.alrabex.mcapi.client.renderer;

/** Renders the world for a frame; mirrors {@code LevelRenderer}. */
public interface MCLevelRenderer {

    /**
     * Renders the level.
     * {@code LevelRenderer#renderLevel(PoseStack, float, long, boolean, Camera, GameRenderer, LightTexture, Matrix4f)}.
     */
    void renderLevel(Object poseStack, float partialTick, long finishNanoTime,
                     boolean renderBlockOutline, Object camera, Object gameRenderer,
                     Object lightTexture, Object projectionMatrix);
}
