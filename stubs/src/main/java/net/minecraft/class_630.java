// Stand-in for the game's class_630 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model part: offset (pixels), rotation (radians), scale, visibility and named children. The
 * stand-in parts carry no cubes, so rendering walks the tree and emits no vertices of its own.
 */
public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public boolean field_3665 = true;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    private final Map<String, class_630> children = new LinkedHashMap<>();

    /** The named child, made empty on first use. */
    public class_630 child(String name) {
        return children.computeIfAbsent(name, n -> new class_630());
    }

    public Map<String, class_630> children() {
        return Collections.unmodifiableMap(children);
    }

    public float xScale() { return field_37938; }

    public float yScale() { return field_37939; }

    public float zScale() { return field_37940; }

    public void method_22699(class_4587 poseStack, class_4588 consumer, int light, int overlay,
                             float r, float g, float b, float a) {
        if (!field_3665) return;
        poseStack.method_22903();
        poseStack.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3674 != 0) poseStack.method_22907(class_7833.field_40718.rotation(field_3674));
        if (field_3675 != 0) poseStack.method_22907(class_7833.field_40716.rotation(field_3675));
        if (field_3654 != 0) poseStack.method_22907(class_7833.field_40714.rotation(field_3654));
        poseStack.method_22905(field_37938, field_37939, field_37940);
        for (class_630 child : children.values()) {
            child.method_22699(poseStack, consumer, light, overlay, r, g, b, a);
        }
        poseStack.method_22909();
    }
}
