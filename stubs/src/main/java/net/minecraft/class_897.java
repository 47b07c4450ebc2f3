// Stand-in for the game's class_897 (intermediary name); plain state, not the game's code.
package net.minecraft;

import org.joml.Quaternionf;

/** Entity renderer: subclasses give the texture and draw; the base draws nothing of its own. */
public abstract class class_897<T extends class_1297> {
    protected final Dispatcher field_4676;
    protected float shadowRadius;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = new Dispatcher(context.client());
    }

    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 buffer, int packedLight) {
    }

    public abstract class_2960 method_3931(T entity);

    public float shadowRadius() { return shadowRadius; }

    /** The part of the render dispatcher renderers read: the camera orientation. */
    public static final class Dispatcher {
        private final class_310 client;

        Dispatcher(class_310 client) {
            this.client = client;
        }

        public Quaternionf method_24197() {
            return client.field_1773.method_19418().rotation();
        }
    }
}
