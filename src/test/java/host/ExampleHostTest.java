/*
 * Runs the example host on a temporary game folder with a single server script and drives it
 * through text actions: a player joins, chats, and the host stops. The script welcomes each
 * joining player and upper-cases chat, so the output must show its startup print, the personal
 * welcome, the upper-cased broadcast and the stop line.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleHostTest {
    @Test
    void startsTheModOnAGameFolderAndAnswersHostActions(@TempDir Path gameDir) throws Exception {
        // try-with-resources makes close stop the host and restore System.out and System.err even
        // when an assertion fails.
        try (HostRun run = HostRun.start(gameDir, false, "hello.server.lua", String.join("\n",
                "print(\"Hello from hello.server.lua\")",
                "Minecraft:GetService(\"Players\").PlayerAdded:Connect(function(p) p:SendMessage(\"Welcome, \" .. p:GetName() .. \"!\") end)",
                "Minecraft:GetService(\"Chat\").OnMessage:Connect(function(e) e.Message = string.upper(e.Message) end)"))) {
            // handle returns only what was printed during these actions, so the startup print is
            // checked against run.output() instead.
            String printed = run.handle("join Alex", "chat Alex hello", "stop");
            assertTrue(run.output().contains("Hello from hello.server.lua"), run.output());
            assertTrue(printed.contains("[to Alex] Welcome, Alex!"), printed);
            assertTrue(printed.contains("[broadcast] HELLO"), printed);
            assertTrue(printed.contains("[host] stopped"), printed);
        }
    }
}
