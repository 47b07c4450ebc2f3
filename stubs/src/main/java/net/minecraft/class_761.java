// Stand-in for the game's class_761 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import org.joml.Matrix4f;

/**
 * Level renderer. A frame prints the camera and its projection's field of view, then each entity
 * of the client level (the camera entity too unless the view is first person) and lets the
 * renderer registered for its type (for a player, the player renderer) draw it, relative to the
 * camera, into the given buffers.
 */
public class class_761 {
    private final class_310 client;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_4597 buffers = new class_4597.Recorder();

    public class_761(class_310 client) {
        this.client = client;
    }

    /** Packed light at the position: the level's block and sky light. */
    public static int method_23794(class_1937 level, class_2338 pos) {
        return class_765.pack(level.method_8314(class_1944.field_9282, pos), level.method_8314(class_1944.field_9284, pos));
    }

    public void setBuffers(class_4597 buffers) {
        this.buffers = buffers;
    }

    @SuppressWarnings("unchecked")
    public void method_22710(class_4587 poseStack, float partialTick, long nanoTime, boolean renderBlockOutline,
                             class_4184 camera, class_757 gameRenderer, class_765 lightTexture, Matrix4f projection) {
        class_243 cam = camera.method_19326();
        System.out.println(String.format(Locale.ROOT, "[draw] level camera %.2f,%.2f,%.2f yaw %.1f pitch %.1f fov %.1f",
                cam.field_1352, cam.field_1351, cam.field_1350, camera.method_19330(), camera.method_19329(),
                Math.toDegrees(projection.perspectiveFov())));
        class_638 level = client.field_1687;
        if (level == null) return;
        boolean firstPerson = client.field_1690.method_31044() == class_5498.field_26664;
        for (class_1297 entity : level.method_18112()) {
            if (firstPerson && entity == client.method_1560()) continue;
            System.out.println(String.format(Locale.ROOT, "[draw] entity %s #%d at %.2f,%.2f,%.2f",
                    typeName(entity.method_5864()), entity.method_5628(),
                    entity.method_23317(), entity.method_23318(), entity.method_23321()));
            class_897<class_1297> renderer = (class_897<class_1297>) rendererFor(entity);
            if (renderer == null) continue;
            poseStack.method_22903();
            poseStack.method_22904(entity.method_23317() - cam.field_1352, entity.method_23318() - cam.field_1351, entity.method_23321() - cam.field_1350);
            renderer.method_3936(entity, entity.method_36454(), partialTick, poseStack, buffers, method_23794(level, entity.method_24515()));
            poseStack.method_22909();
        }
    }

    private static String typeName(class_1299<?> type) {
        class_2960 id = type == null ? null : class_7923.field_41177.method_10221(type);
        return id != null ? id.toString() : String.valueOf(type);
    }

    /** The renderer that draws the entity: the player renderer for players, else the one registered for its type. */
    public class_897<?> rendererFor(class_1297 entity) {
        class_1299<?> type = entity.method_5864();
        if (type == null) return null;
        if (entity instanceof class_1657) return renderers.computeIfAbsent(type, t -> new class_1007(new class_5617.class_5618(client)));
        return renderers.computeIfAbsent(type, t -> {
            class_5617<?> factory = EntityRendererRegistry.getFactory(t);
            return factory == null ? null : factory.create(new class_5617.class_5618(client));
        });
    }
}
