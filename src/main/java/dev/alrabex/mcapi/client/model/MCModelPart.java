package dev.alrabex.mcapi.client.model;

/**
 * Baked model hierarchy, mirroring
 * {@code net.minecraft.client.model.geom.ModelPart}. Parts are loaded from
 * {@code EntityRendererProvider.Context#bakeLayer(ModelLayerLocation)} and drawn
 * with {@link #render}.
 */
public interface MCModelPart {

    /**
     * Renders the part ({@code ModelPart.render(PoseStack, VertexConsumer, int,
     * int, float, float, float, float)}).
     */
    void render(Object poseStack, Object vertexConsumer, int packedLight,
                int packedOverlay, float red, float green, float blue, float alpha);
}
