package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleHostTest {
    @Test
    void startsTheModOnAGameFolderAndAnswersHostActions(@TempDir Path gameDir) throws Exception {
        Path scripts = Files.createDirectories(gameDir.resolve("mlua/scripts"));
        Files.writeString(scripts.resolve("hello.server.lua"), String.join("\n",
                "print(\"Hello from hello.server.lua\")",
                "Minecraft:GetService(\"Players\").PlayerAdded:Connect(function(p) p:SendMessage(\"Welcome, \" .. p:GetName() .. \"!\") end)",
                "Minecraft:GetService(\"Chat\").OnMessage:Connect(function(e) e.Message = string.upper(e.Message) end)"));

        // Script output goes through the log (standard error), host and game messages to standard output.
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream both = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            ExampleHost host = ExampleHost.start(gameDir, false);
            host.handle("join Alex");
            host.handle("chat Alex hello");
            host.handle("stop");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("Hello from hello.server.lua"), printed);
        assertTrue(printed.contains("[to Alex] Welcome, Alex!"), printed);
        assertTrue(printed.contains("[broadcast] HELLO"), printed);
        assertTrue(printed.contains("[host] stopped"), printed);
    }
}
