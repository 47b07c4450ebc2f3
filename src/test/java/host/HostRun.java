package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test support: writes scripts under {@code <gameDir>/mlua/scripts}, starts the example host on the
 * folder and captures what it prints (host and game messages on standard output, the log with
 * script {@code print} on standard error). Each test class runs in a JVM of its own (see pom.xml).
 */
public final class HostRun implements AutoCloseable {
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ExampleHost host;

    private HostRun(Path gameDir, boolean client) throws Exception {
        PrintStream both = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            host = ExampleHost.start(gameDir, client);
        } catch (Exception | Error e) {
            close();
            throw e;
        }
    }

    /** Writes each pair of (file name under mlua/scripts, source), then starts the host. */
    public static HostRun start(Path gameDir, boolean client, String... nameAndSource) throws Exception {
        Path scripts = Files.createDirectories(gameDir.resolve("mlua/scripts"));
        for (int i = 0; i + 1 < nameAndSource.length; i += 2) {
            Path file = scripts.resolve(nameAndSource[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, nameAndSource[i + 1]);
        }
        return new HostRun(gameDir, client);
    }

    /** Runs host actions and returns what was printed while they ran. */
    public String handle(String... lines) {
        int from = output().length();
        for (String line : lines) host.handle(line);
        return output().substring(from);
    }

    /** Everything printed since the host started. */
    public String output() {
        return captured.toString(StandardCharsets.UTF_8);
    }

    public ExampleHost host() {
        return host;
    }

    @Override
    public void close() {
        if (host != null && !host.stopped()) host.stop();
        System.setOut(out);
        System.setErr(err);
        out.print(output());
    }
}
