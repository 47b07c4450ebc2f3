// Stand-in for the game's class_4184 (intermediary name); plain state, not the game's code.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Camera: a position and a rotation (yaw and pitch in degrees; yaw 0 looks along +Z, pitch 90
 * looks down). The client moves it to its camera entity before each frame.
 */
public class class_4184 {
    /** How far the third-person views sit from the eye. */
    public static final double THIRD_PERSON_DISTANCE = 4.0;

    private class_243 position = new class_243(0, 0, 0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f look = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);

    public class_243 method_19326() { return position; }

    public float method_19329() { return xRot; }

    public float method_19330() { return yRot; }

    public Vector3f method_19335() { return new Vector3f(look); }

    public Vector3f method_19336() { return new Vector3f(up); }

    public Quaternionf rotation() { return new Quaternionf(rotation); }

    protected void setPosition(double x, double y, double z) {
        this.position = new class_243(x, y, z);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        rotation.transform(look.set(0, 0, 1));
        rotation.transform(up.set(0, 1, 0));
    }

    /** Places the camera at the entity's eyes, or behind/in front of them for the third-person types. */
    public void update(class_1297 entity, class_5498 type) {
        float yaw = entity.method_36454();
        float pitch = entity.method_36455();
        if (type == class_5498.field_26666) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        double x = entity.method_23317();
        double y = entity.method_23320();
        double z = entity.method_23321();
        if (type != class_5498.field_26664) {
            x -= look.x * THIRD_PERSON_DISTANCE;
            y -= look.y * THIRD_PERSON_DISTANCE;
            z -= look.z * THIRD_PERSON_DISTANCE;
        }
        setPosition(x, y, z);
    }
}
