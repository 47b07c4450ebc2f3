// Stand-in for the game's class_591 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Player model: the humanoid parts plus the outer layers, which follow their inner parts. */
public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 jacket;
    public final class_630 rightSleeve;
    public final class_630 leftSleeve;
    public final class_630 rightPants;
    public final class_630 leftPants;
    public final class_630 cloak;
    public final class_630 ear;
    private final boolean slim;

    public class_591(class_630 root, boolean slim) {
        super(root);
        this.slim = slim;
        this.jacket = root.child("jacket");
        this.rightSleeve = root.child("right_sleeve");
        this.leftSleeve = root.child("left_sleeve");
        this.rightPants = root.child("right_pants");
        this.leftPants = root.child("left_pants");
        this.cloak = root.child("cloak");
        this.ear = root.child("ear");
    }

    public boolean slim() { return slim; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // The game's player model also moves the cloak when the entity crouches with an empty
        // chest slot; this stub only copies the five outer layers onto their inner parts.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        follow(jacket, field_3391);
        follow(rightSleeve, field_3401);
        follow(leftSleeve, field_27433);
        follow(rightPants, field_3392);
        follow(leftPants, field_3397);
    }

    @Override
    public void renderToBuffer(class_4587 poseStack, class_4588 consumer, int light, int overlay, int color) {
        super.renderToBuffer(poseStack, consumer, light, overlay, color);
    }

    private static void follow(class_630 outer, class_630 inner) {
        outer.field_3654 = inner.field_3654;
        outer.field_3675 = inner.field_3675;
        outer.field_3674 = inner.field_3674;
        outer.field_3657 = inner.field_3657;
        outer.field_3656 = inner.field_3656;
        outer.field_3655 = inner.field_3655;
    }
}
