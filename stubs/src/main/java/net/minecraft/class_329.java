// Stand-in for the game's class_329 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/** In-game HUD: the action-bar message, the chat and the HUD render callbacks. */
public class class_329 {
    /** Ticks an action-bar message stays up. */
    public static final int OVERLAY_TICKS = 60;

    private final class_310 client;
    private final ChatHud chat = new ChatHud();
    private class_2561 overlayMessage;
    private int overlayTicks;

    public class_329(class_310 client) {
        this.client = client;
    }

    public void method_1753(class_332 graphics, float partialTick) {
        if (overlayMessage != null) {
            graphics.method_27534(client.field_1772, overlayMessage, graphics.method_51421() / 2, graphics.method_51443() - 68, 0xFFFFFF);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, partialTick);
    }

    public void method_1758(class_2561 message, boolean animateColor) {
        overlayMessage = message;
        overlayTicks = OVERLAY_TICKS;
        System.out.println("[actionbar] " + (message == null ? "" : message.getString()));
    }

    public class_2561 overlayMessage() { return overlayMessage; }

    public ChatHud method_1743() { return chat; }

    public void tick() {
        if (overlayTicks > 0 && --overlayTicks == 0) overlayMessage = null;
    }

    /** The chat: messages in arrival order, each printed once as "[chat] ...". */
    public static final class ChatHud {
        private final List<class_2561> messages = new ArrayList<>();

        public void method_1812(class_2561 message) {
            messages.add(message);
            System.out.println("[chat] " + message.getString());
        }

        public List<class_2561> messages() {
            return Collections.unmodifiableList(messages);
        }
    }
}
