/*
 * Draws each MLuaScriptedProjectile as a unit quad built by renderQuad. The quad is rotated by
 * field_4676's method_24197 and then by a fixed 180 degrees, and scaled to 0.3, before the
 * superclass render runs. The quad's layer uses TEXTURE, and method_3931 reports the same texture.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.scripted.MLuaScriptedProjectile;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders each scripted projectile as a small white quad facing the camera.
 */
public class MLuaProjectileRenderer extends class_897<MLuaScriptedProjectile> {

    /**
     * Used both for the quad's render layer and as the answer from method_3931.
     */
    private static final class_2960 TEXTURE =
        new class_2960("minecraft", "textures/misc/white.png");

    public MLuaProjectileRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(MLuaScriptedProjectile entity,
                            float entityYaw,
                            float partialTick,
                            class_4587 poseStack,
                            class_4597 buffer,
                            int packedLight) {
        // Paired with method_22909 before the super call, so the rotations and scale below bracket
        // only the quad's drawing.
        poseStack.method_22903();

        // Align the quad with the camera rotation
        poseStack.method_22907(field_4676.method_24197());

        // A fixed 180-degree rotation applied after the camera-facing one; rotations compose in
        // call order.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));

        // Smaller projectile (30% scale)
        float scale = 0.3F;
        // A uniform 0.3 turns the unit quad into a 0.3 by 0.3 square with corners at plus or minus
        // 0.15.
        poseStack.method_22905(scale, scale, scale);

        class_4588 consumer = buffer.getBuffer(
            class_1921.method_23578(TEXTURE));

        class_4587.class_4665 pose = poseStack.method_23760();
        Matrix4f matrix = pose.method_23761();
        Matrix3f normal = pose.method_23762();
        // The matrices are read after every transform, so the vertices are emitted already rotated
        // and scaled.
        renderQuad(consumer, matrix, normal, packedLight);

        poseStack.method_22909();
        // Called after method_22909, so the superclass receives the pose as it was on entry.
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Emits a unit square centred on the origin in the z = 0 plane. Its corners run
     * counter-clockwise from (-0.5,-0.5) as seen from +z. Texture v runs against y: the bottom
     * corners take v = 1 and the top corners v = 0. Every vertex is opaque white and shares the
     * normal (0,1,0) and the class_4608.field_21444 overlay.
     */
    private static void renderQuad(class_4588 consumer,
                                   Matrix4f matrix,
                                   Matrix3f normal,
                                   int packedLight) {
        consumer.method_22918(matrix, -0.5F, -0.5F, 0.0F)
            .method_1336(255, 255, 255, 255)
            .method_22913(0.0F, 1.0F)
            .method_22922(class_4608.field_21444)
            .method_22916(packedLight)
            .method_23763(normal, 0.0F, 1.0F, 0.0F)
            .method_1344();
        consumer.method_22918(matrix, 0.5F, -0.5F, 0.0F)
            .method_1336(255, 255, 255, 255)
            .method_22913(1.0F, 1.0F)
            .method_22922(class_4608.field_21444)
            .method_22916(packedLight)
            .method_23763(normal, 0.0F, 1.0F, 0.0F)
            .method_1344();
        consumer.method_22918(matrix, 0.5F, 0.5F, 0.0F)
            .method_1336(255, 255, 255, 255)
            .method_22913(1.0F, 0.0F)
            .method_22922(class_4608.field_21444)
            .method_22916(packedLight)
            .method_23763(normal, 0.0F, 1.0F, 0.0F)
            .method_1344();
        consumer.method_22918(matrix, -0.5F, 0.5F, 0.0F)
            .method_1336(255, 255, 255, 255)
            .method_22913(0.0F, 0.0F)
            .method_22922(class_4608.field_21444)
            .method_22916(packedLight)
            .method_23763(normal, 0.0F, 1.0F, 0.0F)
            .method_1344();
    }

    /**
     * Returns the same TEXTURE used for the quad's layer.
     */
    @Override
    public class_2960 method_3931(MLuaScriptedProjectile entity) {
        return TEXTURE;
    }
}
