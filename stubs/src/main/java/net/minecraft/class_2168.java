// Stand-in for the game's class_2168 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command: where, in which level, with what permission and name, on which server, as
 * which entity (if any). Every message sent to the source is kept in order and handed to its output.
 */
public class class_2168 {
    /** Where a source's messages go. */
    @FunctionalInterface
    public interface Output {
        void send(class_2561 message, boolean failure);
    }

    /** The console: prints "[console] text". */
    public static final Output CONSOLE = (message, failure) -> System.out.println("[console] " + message.getString());

    private final Output output;
    private final class_243 position;
    private final class_3218 level;
    private final int permission;
    private final String name;
    private final class_2561 displayName;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final List<String> messages = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    public class_2168(Output output, class_243 position, class_3218 level, int permission, String name,
                      class_2561 displayName, MinecraftServer server, class_1297 entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.name = name;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** A source for the player: at the player's position and level, with the player's permission. */
    public static class_2168 ofPlayer(class_3222 player) {
        int permission = player.permissionLevel();
        return new class_2168((message, failure) -> player.method_7353(message, false), player.method_19538(),
                (class_3218) player.method_37908(), permission, player.method_7334().getName(), player.method_5477(),
                player.method_5682(), player);
    }

    /** Every message this source was sent (successes and failures), in order. */
    public List<String> messages() { return Collections.unmodifiableList(messages); }

    /** The failure messages this source was sent, in order. */
    public List<String> failures() { return Collections.unmodifiableList(failures); }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        messages.add(text.getString());
        output.send(text, false);
    }

    public void method_9213(class_2561 message) {
        messages.add(message.getString());
        failures.add(message.getString());
        output.send(message, true);
    }

    public boolean method_9259(int level) { return permission >= level; }

    public MinecraftServer method_9211() { return server; }

    public class_3218 method_9225() { return level; }

    public class_1297 method_9228() { return entity; }

    public boolean method_43737() { return entity instanceof class_3222; }

    public class_3222 method_44023() { return entity instanceof class_3222 player ? player : null; }

    public class_243 method_9222() { return position; }

    public class_2561 method_9223() { return displayName; }

    public String method_9214() { return name; }
}
