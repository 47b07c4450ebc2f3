package dev.alrabex.mcapi.client.renderer;

/** Renders an item in inventory/hand; mirrors {@code BlockEntityWithoutLevelRenderer}. */
public interface MCBlockEntityWithoutLevelRenderer {

    /** {@code BlockEntityWithoutLevelRenderer#renderByItem(ItemStack, ItemDisplayContext, PoseStack, MultiBufferSource, int, int)}. */
    void renderByItem(Object itemStack, Object itemDisplayContext, Object poseStack,
                      Object multiBufferSource, int packedLight, int packedOverlay);
}
