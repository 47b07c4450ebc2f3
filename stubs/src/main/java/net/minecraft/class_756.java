// Stand-in for the game's class_756 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Item renderer for items drawn by code; the base draws nothing. */
public class class_756 {
    protected final class_824 blockEntityRenderDispatcher;
    protected final class_5599 entityModelSet;

    public class_756(class_824 blockEntityRenderDispatcher, class_5599 entityModelSet) {
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.entityModelSet = entityModelSet;
    }

    public void method_3166(class_1799 stack, class_811 displayContext, class_4587 poseStack, class_4597 buffer, int light, int overlay) {
    }
}
