// Stand-in for the game's class_927 (intermediary name); plain state, not the game's code.
package net.minecraft;

/**
 * Mob renderer: poses its model for the entity (setupAnim), then renders it with the texture the
 * subclass gives (method_3931) through an entity render type.
 */
public abstract class class_927<T extends class_1309, M extends class_572<T>> extends class_897<T> {
    protected final M model;

    protected class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public M getModel() { return model; }

    @Override
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 buffer, int packedLight) {
        method_4054(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    public void method_4054(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 buffer, int packedLight) {
        poseStack.method_22903();
        model.setupAnim(entity, 0.0F, 0.0F, partialTick, entity.method_36454() - entityYaw, entity.method_36455());
        class_4588 consumer = buffer.getBuffer(class_1921.method_23578(method_3931(entity)));
        model.renderToBuffer(poseStack, consumer, packedLight, class_4608.field_21444, 0xFFFFFFFF);
        poseStack.method_22909();
    }
}
