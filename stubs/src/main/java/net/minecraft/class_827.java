// Stand-in for the game's class_827 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Block-entity renderer. */
public interface class_827<T extends class_2586> {
    void method_3569(T blockEntity, float partialTick, class_4587 poseStack, class_4597 buffer, int light, int overlay);
}
