// Stand-in for the game's class_310 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * The client. It holds what the host sets (player, level, screen, connection, game mode, window
 * size, mouse position) and does what the host asks: tick() runs a client tick (tick events,
 * queued tasks, screen, HUD and sounds), renderFrame() renders one frame (HUD and HUD callbacks,
 * then the screen) to the printing GuiGraphics, and pressKey/releaseKey/typeText/clickMouse/
 * scrollMouse deliver input.
 */
public class class_310 {
    private static volatile class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public final class_312 field_1729;
    public GameMode field_1761;
    public class_437 field_1755;
    public final class_329 field_1705;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();

    private final Path gameDir;
    private final Window window;
    private final class_1144 soundManager = new class_1144();
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();
    private final class_824 blockEntityRenderDispatcher = new class_824(this);
    private final class_5599 entityModels = new class_5599();
    private final class_3283 packRepository = new class_3283();
    private final class_761 levelRenderer = new class_761(this);
    private final class_765 lightTexture = new class_765();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 connection;
    private class_1297 cameraEntity;
    private long lastFrameNanos;
    private long frameTimeNanos;
    private int frames;
    private long ticks;
    private boolean windowActive = true;

    /** Opens an 854x480 window (a hidden GLFW window when GLFW can start, else none). */
    public class_310(Path gameDir) {
        this(gameDir, 854, 480);
    }

    public class_310(Path gameDir, int width, int height) {
        this.gameDir = gameDir;
        this.field_1690 = new class_315(gameDir);
        this.window = new Window(this, width, height);
        this.field_1729 = new class_312(this);
        this.field_1705 = new class_329(this);
        if (window.handle != 0L) field_1729.install(window.handle);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public Path gameDir() { return gameDir; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // ---- what the host sets ----

    /** The camera follows the player unless method_1504 set another entity. */
    public void setPlayer(class_746 player) { this.field_1724 = player; }

    public void setLevel(class_638 level) { this.field_1687 = level; }

    public void setConnection(class_634 connection) { this.connection = connection; }

    public void setGameMode(class_1934 mode) {
        this.field_1761 = mode == null ? null : new GameMode(mode);
    }

    // ---- the game's getters ----

    public class_634 method_1562() { return connection; }

    public class_1297 method_1560() { return cameraEntity != null ? cameraEntity : field_1724; }

    public void method_1504(class_1297 entity) { this.cameraEntity = entity; }

    public Window method_22683() { return window; }

    public class_1144 method_1483() { return soundManager; }

    public ResourceManager method_1478() { return resourceManager; }

    public TextureManager method_1531() { return textureManager; }

    public class_824 method_31975() { return blockEntityRenderDispatcher; }

    public class_5599 method_31974() { return entityModels; }

    public class_3283 packRepository() { return packRepository; }

    /** The client's pack repository (the same one as packRepository()). */
    public class_3283 method_1520() { return packRepository; }

    public class_761 levelRenderer() { return levelRenderer; }

    /** Paused while a screen that pauses the game is open. */
    public boolean method_1493() {
        return field_1755 != null && field_1755.method_25421();
    }

    /** Nanoseconds between the last two rendered frames (0 before the second frame). */
    public long method_47600() { return frameTimeNanos; }

    public long ticks() { return ticks; }

    public int frames() { return frames; }

    /** Sets the screen: the old one is told it was removed, the new one is sized and initialised. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            class_304.releaseAll();
            screen.attach(this, window.method_4486(), window.method_4502());
        }
    }

    /** Asks the pack repository's sources for their packs and makes their resources the client's resources. */
    public CompletableFuture<Void> method_1521() {
        packRepository.reload();
        List<class_3262> opened = new ArrayList<>();
        for (class_3288 pack : packRepository.packs()) opened.add(pack.open());
        resourceManager.setPacks(opened);
        return CompletableFuture.completedFuture(null);
    }

    /** Whether the window has focus (the host sets it; true at start). */
    public boolean method_1569() { return windowActive; }

    public void setWindowActive(boolean active) { this.windowActive = active; }

    // ---- tick and frame ----

    public void tick() {
        addRegisteredKeyMappings();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (field_1755 != null) field_1755.method_25393();
        field_1705.tick();
        soundManager.tick();
        ticks++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Adds to the options the key mappings mods registered through KeyBindingHelper and the options lack. */
    private void addRegisteredKeyMappings() {
        List<class_304> missing = new ArrayList<>();
        for (class_304 mapping : KeyBindingHelper.getKeyBindings()) {
            if (!Arrays.asList(field_1690.field_1839).contains(mapping)) missing.add(mapping);
        }
        if (missing.isEmpty()) return;
        class_304[] next = Arrays.copyOf(field_1690.field_1839, field_1690.field_1839.length + missing.size());
        for (int i = 0; i < missing.size(); i++) next[field_1690.field_1839.length + i] = missing.get(i);
        field_1690.field_1839 = next;
        class_304.resetMapping();
    }

    /**
     * Renders one frame: moves the camera to its entity; with a level set, renders the level
     * (its entities through their registered renderers) and the HUD with its callbacks; then the
     * open screen.
     */
    public void renderFrame() {
        long now = System.nanoTime();
        frameTimeNanos = lastFrameNanos == 0L ? 0L : now - lastFrameNanos;
        lastFrameNanos = now;
        frames++;
        class_1297 camera = method_1560();
        if (camera != null) field_1773.method_19418().update(camera, field_1690.method_31044());
        System.out.println("[draw] frame " + frames + " " + window.method_4486() + "x" + window.method_4502());
        class_4597.Recorder buffers = new class_4597.Recorder();
        class_332 graphics = new class_332(this, buffers);
        float partialTick = 0.0F;
        if (field_1687 != null) {
            levelRenderer.setBuffers(buffers);
            float fov = (float) Math.toRadians(field_1773.getFov());
            Matrix4f projection = new Matrix4f().perspective(fov, (float) window.method_4489() / window.method_4506(), 0.05F, 1024.0F);
            levelRenderer.method_22710(new class_4587(), partialTick, now, false, field_1773.method_19418(), field_1773, lightTexture, projection);
            field_1705.method_1753(graphics, partialTick);
        }
        if (field_1755 != null) {
            int mouseX = (int) (field_1729.method_1603() * window.method_4486() / window.method_4489());
            int mouseY = (int) (field_1729.method_1604() * window.method_4502() / window.method_4506());
            field_1755.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Fires the client-stopping event, closes the packs and the GLFW window. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        resourceManager.setPacks(List.of());
        if (window.handle != 0L) GLFW.glfwDestroyWindow(window.handle);
        if (instance == this) instance = null;
    }

    // ---- input from the host ----

    /** A keyboard key (GLFW code) goes down: input state, then the open screen or the key mappings. */
    public void pressKey(int keyCode) {
        class_3675.setKeyDown(keyCode, true);
        if (field_1755 != null) {
            field_1755.method_25404(keyCode, 0, 0);
        } else {
            class_304.onKey(class_3675.class_307.field_1668.getOrCreate(keyCode), true);
        }
    }

    public void releaseKey(int keyCode) {
        class_3675.setKeyDown(keyCode, false);
        class_304.onKey(class_3675.class_307.field_1668.getOrCreate(keyCode), false);
    }

    /** Types text into the open screen's focused widget. */
    public void typeText(String text) {
        if (field_1755 == null) return;
        for (char c : text.toCharArray()) field_1755.charTyped(c);
    }

    /** A click (press and release) at window pixel x,y, delivered through the GLFW mouse-button callback. */
    public void clickMouse(double x, double y, int button) {
        field_1729.click(x, y, button);
    }

    public void scrollMouse(double x, double y, double amount) {
        field_1729.scroll(x, y, amount);
    }

    // ---- parts with no class of their own in the project ----

    /** The window: framebuffer size, GUI scale and the GLFW handle (0 when GLFW could not start). */
    public static final class Window {
        private final class_310 client;
        private final long handle;
        private int width;
        private int height;

        Window(class_310 client, int width, int height) {
            this.client = client;
            this.width = width;
            this.height = height;
            this.handle = openHidden(width, height);
        }

        private static long openHidden(int width, int height) {
            try {
                if (!GLFW.glfwInit()) {
                    System.err.println("[client] GLFW could not start (no display?): the window has no GLFW handle");
                    return 0L;
                }
                GLFW.glfwDefaultWindowHints();
                GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
                GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
                return GLFW.glfwCreateWindow(width, height, "client", 0L, 0L);
            } catch (Throwable t) {
                System.err.println("[client] GLFW unavailable: " + t);
                return 0L;
            }
        }

        public long method_4490() { return handle; }

        public int method_4489() { return width; }

        public int method_4506() { return height; }

        /** The GUI scale: the option when set, else the largest that keeps at least 320x240 GUI pixels. */
        public int guiScale() {
            int option = client.field_1690.method_42474().method_41753();
            int scale = 1;
            while (scale != option && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
            return Math.max(1, scale);
        }

        public int method_4486() { return (int) Math.ceil((double) width / guiScale()); }

        public int method_4502() { return (int) Math.ceil((double) height / guiScale()); }

        /** Host side: resizes the window; an open screen is laid out again. */
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (handle != 0L) GLFW.glfwSetWindowSize(handle, width, height);
            if (client.field_1755 != null) client.field_1755.attach(client, method_4486(), method_4502());
        }
    }

    /** The game mode of the local player, as the host set it. */
    public static final class GameMode {
        private final class_1934 mode;

        GameMode(class_1934 mode) {
            this.mode = mode;
        }

        public class_1934 method_2920() { return mode; }
    }

    /** Client resources: looked up in the open packs, the last pack first. */
    public static final class ResourceManager {
        private final List<class_3262> packs = new ArrayList<>();

        synchronized void setPacks(List<class_3262> opened) {
            for (class_3262 pack : packs) pack.close();
            packs.clear();
            packs.addAll(opened);
        }

        public synchronized void addPack(class_3262 pack) {
            packs.add(pack);
        }

        public synchronized Optional<class_7367<InputStream>> method_14486(class_2960 location) {
            for (int i = packs.size() - 1; i >= 0; i--) {
                class_7367<InputStream> resource = packs.get(i).method_14405(class_3264.field_14188, location);
                if (resource != null) return Optional.of(resource);
            }
            return Optional.empty();
        }
    }

    /** Texture manager: nothing is uploaded, so it holds nothing. */
    public static final class TextureManager {
    }
}
