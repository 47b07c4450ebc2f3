// Stand-in for the game's class_572 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Humanoid model: head, hat, body, arms and legs taken from the root part's children. */
public class class_572<T extends class_1309> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    protected final class_630 root;

    public class_572(class_630 root) {
        this.root = root;
        this.field_3398 = root.child("head");
        this.field_3394 = root.child("hat");
        this.field_3391 = root.child("body");
        this.field_3401 = root.child("right_arm");
        this.field_27433 = root.child("left_arm");
        this.field_3392 = root.child("right_leg");
        this.field_3397 = root.child("left_leg");
    }

    /** Turns the head (and hat) to the given yaw and pitch in degrees. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        field_3398.field_3675 = (float) Math.toRadians(netHeadYaw);
        field_3398.field_3654 = (float) Math.toRadians(headPitch);
        field_3394.field_3675 = field_3398.field_3675;
        field_3394.field_3654 = field_3398.field_3654;
    }

    /** Renders the part tree; the colour arrives packed as ARGB. */
    public void renderToBuffer(class_4587 poseStack, class_4588 consumer, int light, int overlay, int color) {
        root.method_22699(poseStack, consumer, light, overlay, (color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, (color >>> 24) / 255.0F);
    }
}
