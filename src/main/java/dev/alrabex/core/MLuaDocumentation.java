package dev.alrabex.core;

import dev.alrabex.minecraft.binding.MLuaKeyCatalog;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModuleLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

/**
 * Static-only holder for the generated documentation's section tables and stylesheet. The class is
 * final and has a private constructor, so it cannot be instantiated or subclassed.
 *
 * Builds the runtime documentation tree under gameDir/mlua/docs. It writes HTML pages for module
 * entries and fixed topics, plus Lua definition files under api/.
 */
public final class MLuaDocumentation {
    /**
     * Null until assigned. Being static, one value is shared by every caller in the process.
     */
    private static Path currentGameDir;
    /**
     * Null until assigned, and shared process-wide like currentGameDir.
     */
    private static Path sourceRoot;

    /**
     * MULTILINE makes ^ and $ match at each line. A constant is captured only if it is indented
     * and followed by a comma or the line end. "    RED,\n    GREEN\n" yields RED and GREEN, while
     * "FOO(1)," and "BLUE;" are not captured.
     */
    private static final Pattern ENUM_CONSTANT = Pattern.compile("^\\s+(\\w+)\\s*(?:,|$)", Pattern.MULTILINE);
    /**
     * Only whitespace may sit between the keywords, so "public static enum X" does not match.
     * Group 1 is the enum's simple name.
     */
    private static final Pattern ENUM_DECL = Pattern.compile("\\bpublic\\s+enum\\s+(\\w+)");
    /**
     * One-line blurb per registry section. Map.ofEntries rejects duplicate or null keys when the
     * class loads. Its iteration order is unspecified, which is why REGISTRY_SECTION_ORDER exists.
     */
    private static final Map<String, String> REGISTRY_SECTION_DESCRIPTIONS = Map.ofEntries(
            Map.entry("Items", "Item registration, visuals, callbacks, and item ids."),
            Map.entry("Blocks", "Blocks, block items, blockstate registration, and block ids."),
            Map.entry("Entities", "Entities, spawn eggs, and entity ids."),
            Map.entry("Effects", "Scripted mob effects."),
            Map.entry("Potions", "Potions built from effect entries."),
            Map.entry("Particles", "Simple particle registrations."),
            Map.entry("Recipes", "Raw and helper recipe registrations."),
            Map.entry("Loot", "Raw and helper loot registrations."),
            Map.entry("Tags", "Item, block, and entity tags."),
            Map.entry("Projectiles", "Projectile definitions and projectile type wrappers."),
            Map.entry("Tabs", "Creative tab registrations."),
            Map.entry("Config", "Client/common/server config registrations."),
            Map.entry("DamageSource", "Damage source registrations used by runtime combat systems."));
    /**
     * Call signature shown for each section, in Lua colon-call form. Recipes and Loot take raw
     * json, Tags take a kind first, and Config takes a scope first. Keys must match
     * REGISTRY_SECTION_DESCRIPTIONS exactly.
     */
    private static final Map<String, String> REGISTRY_SECTION_SHAPES = Map.ofEntries(
            Map.entry("Items", "Registry.Items:Register(name, props)"),
            Map.entry("Blocks", "Registry.Blocks:Register(name, props)"),
            Map.entry("Entities", "Registry.Entities:Register(name, props)"),
            Map.entry("Effects", "Registry.Effects:Register(name, props)"),
            Map.entry("Potions", "Registry.Potions:Register(name, props)"),
            Map.entry("Particles", "Registry.Particles:Register(name, props)"),
            Map.entry("Recipes", "Registry.Recipes:Register(name, json)"),
            Map.entry("Loot", "Registry.Loot:Register(name, json)"),
            Map.entry("Tags", "Registry.Tags:Register(kind, name, definition)"),
            Map.entry("Projectiles", "Registry.Projectiles:Register(name, props)"),
            Map.entry("Tabs", "Registry.Tabs:Register(name, props)"),
            Map.entry("Config", "Registry.Config:Register(scope, name, schema)"),
            Map.entry("DamageSource", "Registry.DamageSource:Register(name, props)"));
    /**
     * Fixes the display order that the two maps cannot give. Every name here needs an entry in
     * both maps, because get on a missing key returns null.
     */
    private static final List<String> REGISTRY_SECTION_ORDER = List.of(
            "Items", "Blocks", "Entities", "Effects", "Potions", "Particles",
            "Recipes", "Loot", "Tags", "Projectiles", "Tabs", "Config", "DamageSource");
    /**
     * Each row is [display name, page path, one or more lowercase keys], so rows may differ in
     * length but always have at least three elements. UI classes use the "classes.ui/" directory,
     * with a dot. The list is immutable but the arrays inside it are not, so nothing should write
     * into them.
     */
    private static final List<String[]> STATIC_CLASS_DOCS = List.of(
            new String[]{"Player", "classes/player.html", "player"},
            new String[]{"Entity", "classes/entity.html", "entity"},
            new String[]{"Item", "classes/item.html", "item", "blockitem"},
            new String[]{"Block", "classes/block.html", "block"},
            new String[]{"CommandContext", "classes/command-context.html", "commandcontext"},
            new String[]{"Container", "classes/container.html", "container"},
            new String[]{"Slot", "classes/slot.html", "slot"},
            new String[]{"LayerCollector", "classes.ui/layer-collector.html", "layer-collector"},
            new String[]{"GuiBase", "classes.ui/gui-base.html", "guibase", "gui-base"},
            new String[]{"GuiBase2d", "classes.ui/gui-base-2d.html", "guibase2d", "gui-base-2d"},
            new String[]{"GuiObject", "classes.ui/gui-object.html", "guiobject", "gui-object"},
            new String[]{"GuiButton", "classes.ui/gui-button.html", "gui-button"},
            new String[]{"ScreenGui", "classes.ui/screen-gui.html", "screengui"},
            new String[]{"Frame", "classes.ui/frame.html", "frame"},
            new String[]{"ImageLabel", "classes.ui/image-label.html", "imagelabel"},
            new String[]{"TextLabel", "classes.ui/text-label.html", "textlabel"},
            new String[]{"ImageButton", "classes.ui/image-button.html", "imagebutton"},
            new String[]{"TextButton", "classes.ui/text-button.html", "textbutton"}
    );
    /**
     * Same row layout as STATIC_CLASS_DOCS, with pages under "services/".
     */
    private static final List<String[]> STATIC_SERVICE_DOCS = List.of(
            new String[]{"World", "services/world.html", "world"},
            new String[]{"Players", "services/players.html", "players"},
            new String[]{"Registry", "services/registry.html", "registry"},
            new String[]{"Network", "services/network.html", "network"},
            new String[]{"Java", "services/java.html", "java"},
            new String[]{"Camera", "services/camera.html", "camera"},
            new String[]{"InputService", "services/input.html", "inputservice"},
            new String[]{"Commands", "services/commands.html", "commands"},
            new String[]{"Events", "services/events.html", "events"},
            new String[]{"Files", "services/files.html", "files"},
            new String[]{"PotionEffects", "services/potion-effects.html", "potioneffects"},
            new String[]{"RunService", "services/run-service.html", "runservice"},
            new String[]{"Mixin", "services/mixin.html", "mixin"},
            new String[]{"Chat", "services/chat.html", "chat"},
            new String[]{"Animation", "services/animation.html", "animation"},
            new String[]{"Gui", "services/gui.html", "gui"}
    );
    /**
     * Same row layout. ViewMode's extra keys contain spaces and a slash, and they are stored
     * exactly as written.
     */
    private static final List<String[]> STATIC_ENUM_DOCS = List.of(
            new String[]{"Enum", "enums/enum.html", "enum"},
            new String[]{"ViewMode", "enums/viewmode.html", "viewmode", "viewmode / viewmode", "viewmode/viewmode"},
            new String[]{"CameraMode", "enums/camera-mode.html", "cameramode"},
            new String[]{"AnimationPriority", "enums/animation-priority.html", "animationpriority"},
            new String[]{"EasingStyle", "enums/easing-style.html", "easingstyle"},
            new String[]{"EasingDirection", "enums/easing-direction.html", "easingdirection"},
            new String[]{"Keys", "enums/keys.html", "keys"}
    );
    /**
     * UDim's row also carries "udim2", so both names share the one udim page.
     */
    private static final List<String[]> STATIC_DATA_TYPE_DOCS = List.of(
            new String[]{"Vector3", "data-types/vector3.html", "vector3"},
            new String[]{"CFrame", "data-types/cframe.html", "cframe"},
            new String[]{"Vector2", "data-types/vector2.html", "vector2"},
            new String[]{"Color3", "data-types/color3.html", "color3"},
            new String[]{"UDim", "data-types/udim.html", "udim", "udim2"}
    );
    /**
     * Same row layout. Type names such as Number, Void and Nil are listed here alongside the
     * libraries.
     */
    private static final List<String[]> STATIC_LIBRARY_DOCS = List.of(
            new String[]{"Globals", "libraries/globals.html", "globals"},
            new String[]{"Math", "libraries/math.html", "math"},
            new String[]{"Table", "libraries/table.html", "table"},
            new String[]{"String", "libraries/string.html", "string"},
            new String[]{"Random", "libraries/random.html", "random"},
            new String[]{"DateTime", "libraries/datetime.html", "datetime"},
            new String[]{"Task", "libraries/task.html", "task"},
            new String[]{"Signal", "libraries/signal.html", "signal"},
            new String[]{"Number", "libraries/number.html", "number"},
            new String[]{"Boolean", "libraries/boolean.html", "boolean"},
            new String[]{"Void", "libraries/void.html", "void"},
            new String[]{"Any", "libraries/any.html", "any"},
            new String[]{"Nil", "libraries/nil.html", "nil"},
            new String[]{"EnumValue", "libraries/enum-value.html", "enumvalue"}
    );


    /**
     * Inline stylesheet for every generated page. The text block starts at column 0, so no
     * indentation is stripped. The source must be compiled as UTF-8 to keep the non-ASCII glyphs
     * in the content rules. body hides overflow at 100vh, so only .sidebar-content and
     * .content-scroll scroll. .search-overlay starts at top 56px to sit just below .topbar's 56px
     * minimum height. The sidebar's min-width of 300px stops flex from shrinking it. The min-width
     * of 0 on .main lets wide pre blocks scroll sideways instead of widening the page.
     */
    private static final String CSS = """
*{margin:0;padding:0;box-sizing:border-box}
:root{--bg-0:#121215;--bg-100:#191a1f;--bg-200:#202227;--bg-300:#272930;--text:#e5e7eb;--text-em:#ffffff;--text-muted:#d1d5db;--link:#60a5fa;--border:rgba(208,217,251,0.12);--border-em:rgba(208,217,251,0.16);--hover:rgba(208,217,251,0.08);--active:rgba(208,217,251,0.12);--blue-700:#3b82f6;--green-500:#22c55e;--red-800:#ef4444;--yellow-400:#eab308;--radius:8px}
body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,'Helvetica Neue',Arial,sans-serif;background:var(--bg-0);color:var(--text);font-size:16px;line-height:1.6;display:flex;min-height:100vh;overflow:hidden}
::-webkit-scrollbar{width:8px}::-webkit-scrollbar-track{background:transparent}::-webkit-scrollbar-thumb{background:var(--bg-300);border-radius:4px}::-webkit-scrollbar-thumb:hover{background:var(--text-muted)}
.app{display:flex;width:100%;height:100vh}
.sidebar{width:300px;min-width:300px;background:var(--bg-0);border-right:1px solid var(--border);display:flex;flex-direction:column;height:100vh}
.sidebar-header{padding:20px 24px;border-bottom:1px solid var(--border)}
.sidebar-logo{font-size:20px;font-weight:700;color:var(--text-em);text-decoration:none;margin-bottom:16px}
.sidebar-logo span{color:var(--link)}
.sidebar-search{position:relative;margin-bottom:8px}
.sidebar-search input{width:100%;background:var(--bg-200);border:1px solid var(--border);border-radius:6px;padding:8px 12px 8px 32px;color:var(--text-em);font-size:13px;outline:none;transition:border-color 0.15s}
.sidebar-search input:focus{border-color:var(--link)}
.sidebar-search::before{content:'🔍';position:absolute;left:10px;top:50%;transform:translateY(-50%);font-size:12px;opacity:0.5}
.sidebar-content{flex:1;overflow-y:auto;padding:16px 12px}
.sidebar-item{margin-bottom:4px}
.sidebar-row{display:flex;align-items:center;padding:8px 12px;border-radius:6px;cursor:pointer;transition:all 0.15s;text-decoration:none;color:var(--text);font-size:14px;justify-content:space-between}
.sidebar-row:hover{background:var(--hover);color:var(--text-em)}
.sidebar-row.active{background:var(--active);color:var(--link);font-weight:500}
.sidebar-arrow{width:16px;height:16px;display:flex;align-items:center;justify-content:center;color:var(--text-muted);transition:transform 0.2s}
.sidebar-arrow.open{transform:rotate(90deg)}
.sidebar-arrow::before{content:'▶';font-size:8px}
.sidebar-children{padding-left:16px;display:none}
.sidebar-children.open{display:block}
.main{flex:1;min-width:0;display:flex;flex-direction:column;background:var(--bg-200);position:relative}
.search-overlay{position:absolute;top:56px;left:0;right:0;bottom:0;background:var(--bg-0);z-index:100;display:none;flex-direction:column;padding:32px 64px}
.search-overlay.open{display:flex}
.search-results{flex:1;overflow-y:auto}
.search-result-item{padding:16px;border-bottom:1px solid var(--border);text-decoration:none;display:block;border-radius:8px;transition:background 0.15s}
.search-result-item:hover{background:var(--hover)}
.search-result-title{font-weight:600;color:var(--link);margin-bottom:4px;display:flex;align-items:center;gap:8px}
.search-result-type{font-size:11px;text-transform:uppercase;color:var(--text-muted);background:var(--bg-200);padding:2px 6px;border-radius:4px}
.search-result-desc{font-size:14px;color:var(--text-muted)}
.topbar{background:var(--bg-0);border-bottom:1px solid var(--border);padding:12px 32px;display:flex;align-items:center;min-height:56px}
.topbar-breadcrumb{font-size:13px;color:var(--text-muted);display:flex;align-items:center;gap:8px}
.topbar-breadcrumb a{color:var(--text-muted);text-decoration:none}
.topbar-breadcrumb a:hover{color:var(--text-em)}
.topbar-breadcrumb .sep{color:var(--border-em)}
.topbar-breadcrumb .current{color:var(--text-em);font-weight:500}
.content-scroll{flex:1;overflow-y:auto}
.content{padding:48px 64px 96px;max-width:1000px;margin:0 auto}
h1{font-size:40px;font-weight:700;color:var(--text-em);margin-bottom:12px;letter-spacing:-0.5px}
.desc{font-size:20px;color:var(--text-muted);margin-bottom:40px;line-height:1.5}
h2{font-size:24px;font-weight:600;color:var(--text-em);margin-top:56px;margin-bottom:20px;padding-bottom:12px;border-bottom:1px solid var(--border)}
pre{background:var(--bg-200);border:1px solid var(--border);border-radius:var(--radius);padding:20px;margin-bottom:24px;overflow-x:auto}
code{font-family:'JetBrains Mono','Fira Code',monospace;font-size:14px}
table{width:100%;border-collapse:collapse;margin-bottom:32px}
th{text-align:left;font-size:12px;text-transform:uppercase;letter-spacing:1px;color:var(--text-muted);padding:12px 16px;background:var(--bg-0);border-bottom:2px solid var(--border)}
td{padding:12px 16px;border-bottom:1px solid var(--border);font-size:14px}
.member{background:var(--bg-0);border:1px solid var(--border);border-radius:var(--radius);padding:24px;margin-bottom:20px}
.member-header{display:flex;align-items:flex-start;gap:8px;flex-wrap:wrap}.member-name{color:var(--link);font-weight:600;font-size:18px}.member-flags{margin-left:auto;white-space:nowrap}
.member-name a{color:inherit;text-decoration:none}
.member-desc{color:var(--text-muted);font-size:15px}
.badge{font-size:10px;font-weight:700;padding:2px 6px;border-radius:4px;text-transform:uppercase;margin-right:6px}
.badge.server{background:rgba(242,186,42,0.15);color:var(--yellow-400)}
.badge.client{background:rgba(82,139,255,0.15);color:var(--link)}
.callout{padding:16px 20px;border-radius:var(--radius);margin-bottom:32px;border-left:4px solid}
.callout.info{background:rgba(82,139,255,0.05);border-color:var(--link)}
.badge.read{background:rgba(82,139,255,0.15);color:var(--link)}
.badge.shared{background:rgba(208,217,251,0.08);color:var(--text-muted)}
.badge.write{background:rgba(242,186,42,0.15);color:var(--yellow-400)}
.badge.call{background:rgba(57,197,130,0.15);color:var(--green-500)}
.badge.both{background:rgba(168,85,247,0.15);color:#a855f7}
.badge.registry{background:rgba(236,72,153,0.15);color:#ec4899}
.badge.inherited{background:rgba(107,114,128,0.15);color:#9ca3af}
.inherits-from{color:var(--text-muted);font-size:14px;margin-bottom:16px;padding:8px 12px;background:var(--bg-100);border-radius:6px;display:inline-block}
""";

    /**
     * Blocks instantiation, since all members are static.
     */
    private MLuaDocumentation() {
    }


    /**
     * One type to emit into the definitions file. The first spec seen for a typeName or
     * receiverName wins, so list order matters.
     */
    private record DluaTypeSpec(
            MLuaDocBuilder.DocEntryType kind,
            String receiverName,
            String typeName,
            String sourceClassName,
            String parentTypeName,
            String desc
    ) {}

    /**
     * An IOException stops the remaining writes and is only logged. Pages written before the
     * failure stay on disk, and the caller is never told.
     */
    public static void generate(Path gameDir) {
        currentGameDir = gameDir;
        Path docs = gameDir.resolve("mlua").resolve("docs");
        // The lookup starts from the docs directory, which may not exist yet on a first run.
        // When neither it nor the working directory holds the sources, the folder or jar this class
        // was loaded from (target/classes, target/*.jar) is tried.
        sourceRoot = MLuaApiDocScanner.findSourceRoot(docs).or(MLuaDocumentation::codeSourceRoot).orElse(null);
        try {
            Files.createDirectories(docs);
            Files.createDirectories(docs.resolve("classes"));
            Files.createDirectories(docs.resolve("services"));
            Files.createDirectories(docs.resolve("enums"));
            Files.createDirectories(docs.resolve("data-types"));
            Files.createDirectories(docs.resolve("guides"));
            Files.createDirectories(docs.resolve("libraries"));
            Files.createDirectories(docs.resolve("api"));

            MLuaDocBuilder builder = new MLuaDocBuilder();
            MLuaModuleLoader.get().generateDocs(builder);
            for (MLuaDocBuilder.DocEntry entry : builder.entries()) {
                String fp = entry.filePath();
                // The sidebar key is the file path with ".html" dropped from the last segment
                // only. For example, "classes/player.html" becomes "classes/player" and
                // "index.html" becomes "index".
                int lastSlash = fp.lastIndexOf('/');
                String sidebarKey = lastSlash >= 0
                        ? fp.substring(0, lastSlash) + "/" + fp.substring(lastSlash + 1).replace(".html", "")
                        : fp.replace(".html", "");
                Path outPath = docs.resolve(fp);
                // Module file paths may name subdirectories that are not in the fixed list above,
                // so each parent is created here.
                Files.createDirectories(outPath.getParent());
                // Only SERVICE entries get the " Service" suffix in the page title.
                String title = entry.name() + (entry.type() == MLuaDocBuilder.DocEntryType.SERVICE ? " Service" : "");
                String content = moduleReferenceContent(entry);
                write(outPath, page(title + " - MLua", sidebar(sidebarKey), content));
            }

            // A separate builder is filled for the definitions file, so every module's
            // generateDocs runs twice per call.
            MLuaDocBuilder dluaBuilder = new MLuaDocBuilder();
            MLuaModuleLoader.get().generateDocs(dluaBuilder);
            List<DluaTypeSpec> specs = collectDluaTypeSpecs(dluaBuilder);
            // Prefer the root found from the docs directory, and otherwise search from the game
            // directory.
            Optional<Path> dluaSourceRoot = sourceRoot != null
                    ? Optional.of(sourceRoot)
                    : currentGameDir != null ? MLuaApiDocScanner.findSourceRoot(currentGameDir) : Optional.empty();
            // Scanned once and shared by both definition generators below.
            Map<String, List<String>> mcClasses = scanMinecraftClasses();
            generateDluaFile(docs.resolve("api"), specs, dluaSourceRoot, mcClasses);
            // The extension files get the same unexpanded specs as the main file.
            generateExtensionFiles(docs.resolve("api"), specs, dluaSourceRoot, mcClasses);

            // The fixed pages are written after the module pages. If a module entry uses the same
            // file path, its page is overwritten here.
            write(docs.resolve("index.html"), page("MLua Documentation", sidebar("index"), overviewContent()));
            write(docs.resolve("classes").resolve("player.html"), page("Player - MLua", sidebar("classes/player"), playerContent()));
            write(docs.resolve("classes").resolve("entity.html"), page("Entity - MLua", sidebar("classes/entity"), entityContent()));
            write(docs.resolve("classes").resolve("item.html"), page("Item - MLua", sidebar("classes/item"), itemContent()));
            write(docs.resolve("classes").resolve("block.html"), page("Block - MLua", sidebar("classes/block"), blockContent()));
            write(docs.resolve("classes").resolve("command-context.html"), page("CommandContext - MLua", sidebar("classes/command-context"), commandContextContent()));
            write(docs.resolve("classes").resolve("container.html"), page("Container - MLua", sidebar("classes/container"), containerContent()));
            write(docs.resolve("classes").resolve("slot.html"), page("Slot - MLua", sidebar("classes/slot"), slotContent()));
            write(docs.resolve("services").resolve("world.html"), page("World - MLua", sidebar("services/world"), worldContent()));
            write(docs.resolve("services").resolve("players.html"), page("Players - MLua", sidebar("services/players"), playersContent()));
            write(docs.resolve("services").resolve("registry.html"), page("Registry Overview - MLua", sidebar("services/registry"), registryContent()));
            write(docs.resolve("services").resolve("registry-items.html"), page("Registry.Items - MLua", sidebar("services/registry-items"), registryItemsContent()));
            write(docs.resolve("services").resolve("registry-blocks.html"), page("Registry.Blocks - MLua", sidebar("services/registry-blocks"), registryBlocksContent()));
            write(docs.resolve("services").resolve("registry-entities.html"), page("Registry.Entities - MLua", sidebar("services/registry-entities"), registryEntitiesContent()));
            write(docs.resolve("services").resolve("registry-effects.html"), page("Registry.Effects - MLua", sidebar("services/registry-effects"), registryEffectsContent()));
            write(docs.resolve("services").resolve("registry-potions.html"), page("Registry.Potions - MLua", sidebar("services/registry-potions"), registryPotionsContent()));
            write(docs.resolve("services").resolve("registry-particles.html"), page("Registry.Particles - MLua", sidebar("services/registry-particles"), registryParticlesContent()));
            write(docs.resolve("services").resolve("registry-recipes.html"), page("Registry.Recipes - MLua", sidebar("services/registry-recipes"), registryRecipesContent()));
            write(docs.resolve("services").resolve("registry-loot.html"), page("Registry.Loot - MLua", sidebar("services/registry-loot"), registryLootContent()));
            write(docs.resolve("services").resolve("registry-tags.html"), page("Registry.Tags - MLua", sidebar("services/registry-tags"), registryTagsContent()));
            write(docs.resolve("services").resolve("registry-projectiles.html"), page("Registry.Projectiles - MLua", sidebar("services/registry-projectiles"), registryProjectilesContent()));
            write(docs.resolve("services").resolve("registry-tabs.html"), page("Registry.Tabs - MLua", sidebar("services/registry-tabs"), registryTabsContent()));
            write(docs.resolve("services").resolve("registry-config.html"), page("Registry.Config - MLua", sidebar("services/registry-config"), registryConfigContent()));
            write(docs.resolve("services").resolve("registry-damage-source.html"), page("Registry.DamageSource - MLua", sidebar("services/registry-damage-source"), registryDamageSourceContent()));
            write(docs.resolve("services").resolve("network.html"), page("Network - MLua", sidebar("services/network"), networkServiceContent()));
            write(docs.resolve("services").resolve("java.html"), page("Java - MLua", sidebar("services/java"), javaServiceContent()));
            write(docs.resolve("services").resolve("camera.html"), page("Camera - MLua", sidebar("services/camera"), cameraContent()));
            write(docs.resolve("services").resolve("input.html"), page("InputService - MLua", sidebar("services/input"), inputServiceContent()));
            write(docs.resolve("services").resolve("commands.html"), page("Commands - MLua", sidebar("services/commands"), commandsServiceContent()));
            write(docs.resolve("services").resolve("events.html"), page("Events - MLua", sidebar("services/events"), eventsContent()));
            write(docs.resolve("services").resolve("files.html"), page("Files - MLua", sidebar("services/files"), filesContent()));
            write(docs.resolve("services").resolve("potion-effects.html"), page("PotionEffects - MLua", sidebar("services/potion-effects"), potionEffectsContent()));
            write(docs.resolve("services").resolve("run-service.html"), page("RunService - MLua", sidebar("services/run-service"), runServiceContent()));
            write(docs.resolve("services").resolve("mixin.html"), page("MixinService - MLua", sidebar("services/mixin"), mixinContent()));
            write(docs.resolve("services").resolve("chat.html"), page("Chat - MLua", sidebar("services/chat"), chatContent()));
            write(docs.resolve("services").resolve("animation.html"), page("Animation - MLua", sidebar("services/animation"), animationContent()));
            // Each page is a single six-field row: slug, type name, description, source path,
            // parent type name, and usage example. An empty parent or example means there is none.
            List<String[][]> uiPages = List.of(
                new String[][]{{"layer-collector", "LayerCollector", "Base class for root UI containers such as ScreenGui.", "minecraft/ui/element/LayerCollector.java", "GuiBase2d", ""}},
                new String[][]{{"gui-base", "GuiBase", "Base class for all MLua UI instances.", "minecraft/ui/element/GuiBase.java", "", ""}},
                new String[][]{{"gui-base-2d", "GuiBase2d", "Base class for 2D UI instances.", "minecraft/ui/element/GuiBase2d.java", "GuiBase", ""}},
                new String[][]{{"gui-object", "GuiObject", "Base class for visible rectangular UI objects.", "minecraft/ui/element/GuiObject.java", "GuiBase2d", ""}},
                new String[][]{{"gui-button", "GuiButton", "Base class for clickable UI button objects.", "minecraft/ui/element/GuiButton.java", "GuiObject", ""}},
                new String[][]{{"screen-gui", "ScreenGui", "Root container for player or core UI.", "minecraft/ui/element/ScreenGui.java", "LayerCollector", "Create with UIObject.new(\"ScreenGui\") and parent it to Minecraft.PlayerGui or Minecraft.CoreGui."}},
                new String[][]{{"frame", "Frame", "A rectangular UI container.", "minecraft/ui/element/Frame.java", "GuiObject", "Create with UIObject.new(\"Frame\") and parent it under a ScreenGui or another GuiObject."}},
                new String[][]{{"image-label", "ImageLabel", "A UI object that renders an image.", "minecraft/ui/element/ImageLabel.java", "GuiObject", ""}},
                new String[][]{{"text-label", "TextLabel", "A UI object that renders text.", "minecraft/ui/element/TextLabel.java", "GuiObject", "Create with UIObject.new(\"TextLabel\") and configure Text, TextSize, TextColor3, TextWrapped, and TextScaled."}},
                new String[][]{{"image-button", "ImageButton", "A clickable UI object that renders an image.", "minecraft/ui/element/ImageButton.java", "GuiButton", ""}},
                new String[][]{{"text-button", "TextButton", "A clickable UI object that renders text.", "minecraft/ui/element/TextButton.java", "GuiButton", "Create with UIObject.new(\"TextButton\") and connect MouseButton1Click for interaction."}}
            );
            for (String[][] ui : uiPages) {
                // The fields are read by position, so a new row must keep the same order.
                String name = ui[0][0], title = ui[0][1], desc = ui[0][2], srcPath = ui[0][3], inherits = ui[0][4], example = ui[0][5];
                String fp = "classes.ui/" + name + ".html";
                write(docs.resolve(fp), page(title + " - MLua", sidebar("classes.ui/" + name),
                        scannedUiClassContent(docs, title, desc, srcPath, title, inherits.isEmpty() ? null : inherits, example)));
            }

            // Discovered enums are written before the fixed enum pages. A discovered enum whose
            // fileName matches one of the pages below gets overwritten.
            for (EnumInfo ei : discoverEnums()) {
                write(docs.resolve("enums").resolve(ei.fileName + ".html"),
                        page(ei.title + " - MLua", sidebar("enums/" + ei.fileName), ei.toContent()));
            }
            write(docs.resolve("enums").resolve("enum.html"),
                    page("Enum - MLua", sidebar("enums/enum"), enumOverviewContent()));
            // One page covers both spellings, ViewMode and Viewmode.
            write(docs.resolve("enums").resolve("viewmode.html"),
                    page("ViewMode / Viewmode - MLua", sidebar("enums/viewmode"),
                            enumContent("ViewMode", "Controls the local player's camera perspective. Both names are available under Enum.",
                                    new String[][]{
                                            {"Enum.ViewMode.FirstPerson", "Standard first-person camera."},
                                            {"Enum.ViewMode.SecondPerson", "Front-facing third-person camera."},
                                            {"Enum.ViewMode.ThirdPerson", "Rear third-person camera."}},
                                    "local player = Minecraft:GetService(\"Players\"):GetLocalPlayer()\nplayer.ViewMode = Enum.ViewMode.ThirdPerson",
                                    "player", "shared:Shared")));
            write(docs.resolve("enums").resolve("camera-mode.html"),
                    page("CameraMode - MLua", sidebar("enums/camera-mode"),
                            enumContent("CameraMode", "Controls the camera mode used by the Camera service.",
                                    new String[][]{
                                            {"Enum.CameraMode.Custom", "Custom camera mode - full script control."},
                                            {"Enum.CameraMode.Scriptable", "Scriptable camera - programmatic control."},
                                            {"Enum.CameraMode.FirstPerson", "Standard first-person camera."},
                                            {"Enum.CameraMode.SecondPerson", "Front-facing third-person camera."},
                                            {"Enum.CameraMode.ThirdPerson", "Rear third-person camera."}},
                                    "Camera:SetMode(CameraMode.Scriptable)\nCamera:SetCFrame(CFrame.lookAt(Vector3.new(0, 10, 0), Vector3.new(0, 0, 0)))",
                                    null, "shared:Shared")));
            write(docs.resolve("enums").resolve("animation-priority.html"),
                    page("AnimationPriority - MLua", sidebar("enums/animation-priority"),
                            enumContent("AnimationPriority", "Controls which animation takes precedence when multiple animations play simultaneously. Higher-priority animations override lower ones.",
                                    new String[][]{
                                            {"Enum.AnimationPriority.Idle", "Idle animation, lowest priority."},
                                            {"Enum.AnimationPriority.Movement", "Movement animation overrides Idle."},
                                            {"Enum.AnimationPriority.Action", "Action animation overrides Movement."},
                                            {"Enum.AnimationPriority.Emote", "Emote animation overrides Action."},
                                            {"Enum.AnimationPriority.Core", "Core animation overrides Emote."},
                                            {"Enum.AnimationPriority.Forced", "Forced animation, highest priority."}},
                                    "track = entity:LoadAnimation(anim, \"Movement\", 0.2)",
                                    "animation", "shared:Shared")));
            write(docs.resolve("enums").resolve("easing-style.html"),
                    page("EasingStyle - MLua", sidebar("enums/easing-style"),
                            enumContent("EasingStyle", "Controls how animation keyframes interpolate between values.",
                                    new String[][]{
                                            {"Enum.EasingStyle.Linear", "Constant interpolation speed."},
                                            {"Enum.EasingStyle.Sine", "Sinusoidal easing."},
                                            {"Enum.EasingStyle.Quad", "Quadratic easing."},
                                            {"Enum.EasingStyle.Cubic", "Cubic easing."},
                                            {"Enum.EasingStyle.Quart", "Quartic easing."},
                                            {"Enum.EasingStyle.Quint", "Quintic easing."},
                                            {"Enum.EasingStyle.Expo", "Exponential easing."},
                                            {"Enum.EasingStyle.Circ", "Circular easing."},
                                            {"Enum.EasingStyle.Back", "Overshoots then settles."},
                                            {"Enum.EasingStyle.Elastic", "Elastic spring effect."},
                                            {"Enum.EasingStyle.Bounce", "Bouncing effect."}},
                                    null, null, "shared:Shared")));
            write(docs.resolve("enums").resolve("easing-direction.html"),
                    page("EasingDirection - MLua", sidebar("enums/easing-direction"),
                            enumContent("EasingDirection", "Controls the direction of the easing function.",
                                    new String[][]{
                                            {"Enum.EasingDirection.In", "Easing at the start of the transition."},
                                            {"Enum.EasingDirection.Out", "Easing at the end of the transition."},
                                            {"Enum.EasingDirection.InOut", "Easing at both ends of the transition."}},
                                    null, null, "shared:Shared")));
            write(docs.resolve("enums").resolve("keys.html"), page("Keys - MLua", sidebar("enums/keys"), keysContent()));
            write(docs.resolve("data-types").resolve("vector3.html"), page("Vector3 - MLua", sidebar("data-types/vector3"), vector3Content()));
            write(docs.resolve("data-types").resolve("cframe.html"), page("CFrame - MLua", sidebar("data-types/cframe"), cframeContent()));
            write(docs.resolve("data-types").resolve("vector2.html"), page("Vector2 - MLua", sidebar("data-types/vector2"), vector2Content()));
            write(docs.resolve("data-types").resolve("color3.html"), page("Color3 - MLua", sidebar("data-types/color3"), color3Content()));
            write(docs.resolve("data-types").resolve("udim.html"), page("UDim / UDim2 - MLua", sidebar("data-types/udim"), udimContent()));
            write(docs.resolve("libraries").resolve("globals.html"), page("Globals - MLua", sidebar("libraries/globals"), globalsContent()));
            write(docs.resolve("libraries").resolve("math.html"), page("Math - MLua", sidebar("libraries/math"), mathContent()));
            write(docs.resolve("libraries").resolve("table.html"), page("Table - MLua", sidebar("libraries/table"), tableContent()));
            write(docs.resolve("libraries").resolve("string.html"), page("String - MLua", sidebar("libraries/string"), stringContent()));
            write(docs.resolve("libraries").resolve("random.html"), page("Random - MLua", sidebar("libraries/random"), randomContent()));
            write(docs.resolve("libraries").resolve("datetime.html"), page("DateTime - MLua", sidebar("libraries/datetime"), dateTimeContent()));
            write(docs.resolve("libraries").resolve("task.html"), page("Task - MLua", sidebar("libraries/task"), taskContent()));
            write(docs.resolve("libraries").resolve("signal.html"), page("Signal - MLua", sidebar("libraries/signal"), signalContent()));
            write(docs.resolve("libraries").resolve("number.html"), page("Number - MLua", sidebar("libraries/number"), numberContent()));
            write(docs.resolve("libraries").resolve("boolean.html"), page("Boolean - MLua", sidebar("libraries/boolean"), booleanContent()));
            write(docs.resolve("libraries").resolve("void.html"), page("Void - MLua", sidebar("libraries/void"), voidContent()));
            write(docs.resolve("libraries").resolve("any.html"), page("Any - MLua", sidebar("libraries/any"), anyContent()));
            write(docs.resolve("libraries").resolve("nil.html"), page("Nil - MLua", sidebar("libraries/nil"), nilContent()));
            write(docs.resolve("libraries").resolve("enum-value.html"), page("EnumValue - MLua", sidebar("libraries/enum-value"), enumValueContent()));
            write(docs.resolve("guides").resolve("getting-started.html"), page("Getting Started - MLua", sidebar("guides/getting-started"), gettingStartedContent()));
            write(docs.resolve("guides").resolve("scripts.html"), page("Script Files - MLua", sidebar("guides/scripts"), scriptsGuideContent()));
            write(docs.resolve("guides").resolve("network-guide.html"), page("Network Guide - MLua", sidebar("guides/network-guide"), networkGuideContent()));
            write(docs.resolve("guides").resolve("commands-guide.html"), page("Commands Guide - MLua", sidebar("guides/commands-guide"), commandsGuideContent()));
            write(docs.resolve("guides").resolve("mod-integration.html"), page("Mod Integration - MLua", sidebar("guides/mod-integration"), modIntegrationContent()));
            write(docs.resolve("guides").resolve("addons.html"), page("Addon API - MLua", sidebar("guides/addons"), addonsGuideContent()));
        } catch (IOException e) {
            // The docs path is logged so a failed run can be traced to its directory.
            MLuaLogger.LOGGER.warn("Failed to generate runtime docs in {}", docs, e);
        }
    }

    /**
     * Looks for src/main/java beside the folders above the class folder or jar this class was
     * loaded from, e.g. target/classes or target/mlua.jar of the Maven build.
     */
    private static Optional<Path> codeSourceRoot() {
        try {
            Path location = Path.of(MLuaDocumentation.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (Path dir = location.toAbsolutePath(); dir != null; dir = dir.getParent()) {
                Optional<Path> root = MLuaApiDocScanner.findSourceRoot(dir);
                if (root.isPresent()) return root;
            }
        } catch (Exception e) {
            // No code source (or not a file location): there is nothing to search from.
        }
        return Optional.empty();
    }

    /**
     * Writes api/mlua.d.lua. The file is assembled fully in memory and written once at the end, so
     * a failure before the write leaves any earlier file untouched.
     */
    private static void generateDluaFile(Path apiDir, List<DluaTypeSpec> specs, Optional<Path> dluaSourceRoot, Map<String, List<String>> mcClasses) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("-- MLua API Definitions\n");
        sb.append("-- Generated from runtime docs plus scanned Lua-facing exports.\n");
        // "---@meta" marks the file as a definitions-only file for the Lua language server, not as
        // code to run.
        sb.append("---@meta\n\n");
        // The prelude, mixin types and option types come before the module types, so the module
        // types can refer to them.
        appendDluaPrelude(sb);
        appendMixinDluaTypes(sb, mcClasses);
        appendOptionTypes(sb);

        // Nested types found in the source are added to the specs. That lookup has the source root
        // to work from only when the Optional is present.
        List<DluaTypeSpec> allSpecs = expandNestedDluaSpecs(specs, dluaSourceRoot);
        Map<String, DluaTypeSpec> specsByReceiver = new LinkedHashMap<>();
        for (DluaTypeSpec spec : allSpecs) {
            // When two specs share a receiver name, the first one in allSpecs is kept for lookups.
            specsByReceiver.putIfAbsent(spec.receiverName, spec);
        }

        Set<String> emittedTypeNames = new LinkedHashSet<>();
        List<DluaTypeSpec> serviceSpecs = new ArrayList<>();
        for (DluaTypeSpec spec : allSpecs) {
            // When two specs share a typeName, only the first one is emitted. Later duplicates are
            // skipped entirely and are not counted as services.
            if (!emittedTypeNames.add(spec.typeName)) {
                continue;
            }
            if (spec.kind == MLuaDocBuilder.DocEntryType.SERVICE) {
                serviceSpecs.add(spec);
            }
            appendTypeDefinition(sb, dluaSourceRoot, spec, mcClasses, specsByReceiver);
        }
        // GetService lists only the services that were actually emitted, in emission order. This
        // must stay after the loop so that list is complete.
        appendMinecraftGetServiceDefinition(sb, serviceSpecs);
        // Enum definitions go last, after every type they might be used from.
        appendEnumDefinitions(sb);
        write(apiDir.resolve("mlua.d.lua"), sb.toString());
    }

    /**
     * Writes the editor files beside mlua.d.lua: settings.json for the Lua language server and
     * extension.js, whose completion data comes from the same specs and scanned game classes.
     */
    private static void generateExtensionFiles(Path apiDir, List<DluaTypeSpec> specs, Optional<Path> dluaSourceRoot,
            Map<String, List<String>> mcClasses) throws IOException {
        generateSettingsJson(apiDir);
        generateExtensionJs(apiDir, specs, dluaSourceRoot, mcClasses);
    }

    /**
     * Declares the Minecraft global and the types that the generated annotations name but that no
     * documented module type declares.
     */
    private static void appendDluaPrelude(StringBuilder sb) {
        sb.append("""
                ---@class Minecraft
                Minecraft = {}

                ---@return boolean
                function Minecraft:IsServer() end

                ---@return boolean
                function Minecraft:IsClient() end

                ---@return string
                function Minecraft:GetSide() end

                ---@return number
                function Minecraft:Tick() end

                ---@class Connection
                local Connection = {}

                function Connection:Disconnect() end

                ---@class Signal
                Signal = {}

                ---@return Signal
                function Signal.new() end

                ---@param callback function
                ---@return Connection
                function Signal:Connect(callback) end

                ---@param callback function
                ---@return Connection
                function Signal:Once(callback) end

                ---@return any
                function Signal:Wait() end

                ---@param ... any
                function Signal:Fire(...) end

                ---@class Vector3
                ---@field X number
                ---@field Y number
                ---@field Z number
                ---@field Magnitude number
                ---@field Unit Vector3
                Vector3 = {}

                ---@return Vector3
                function Vector3.new(x, y, z) end

                ---@class Vector2
                ---@field X number
                ---@field Y number
                ---@field Magnitude number
                ---@field Unit Vector2
                Vector2 = {}

                ---@return Vector2
                function Vector2.new(x, y) end

                ---@class CFrame
                ---@field Position Vector3
                ---@field X number
                ---@field Y number
                ---@field Z number
                ---@field LookVector Vector3
                ---@field RightVector Vector3
                ---@field UpVector Vector3
                CFrame = {}

                ---@return CFrame
                function CFrame.new(x, y, z) end

                ---@class Container
                ---@class Slot
                ---@class Animation

                """);
    }

    /**
     * Declares the option tables of the four Mixin calls (the keys the editor script completes)
     * and, when game classes were scanned, the class and method name aliases that
     * mixinParamType refers to.
     */
    private static void appendMixinDluaTypes(StringBuilder sb, Map<String, List<String>> mcClasses) {
        sb.append("---@alias MLuaMixinAt \"HEAD\"|\"RETURN\"|\"TAIL\"\n\n");
        String[][] options = {
                {"MLuaMixinInjectOptions", "at", "descriptor", "callback"},
                {"MLuaMixinOverwriteOptions", "descriptor", "callback"},
                {"MLuaMixinRedirectOptions", "at", "target", "descriptor", "callback"},
                {"MLuaMixinModifyArgOptions", "at", "target", "index", "descriptor", "callback"}};
        for (String[] option : options) {
            sb.append("---@class ").append(option[0]).append("\n");
            for (int i = 1; i < option.length; i++) {
                String type = switch (option[i]) {
                    case "at" -> "MLuaMixinAt";
                    case "index" -> "integer";
                    case "callback" -> "function";
                    default -> "string";
                };
                // Only the callback is required by every call.
                sb.append("---@field ").append(option[i]).append("callback".equals(option[i]) ? " " : "? ")
                        .append(type).append("\n");
            }
            sb.append("\n");
        }
        if (mcClasses.isEmpty()) {
            return;
        }
        sb.append("---@alias MLuaMixinTargetClass\n");
        for (String className : new TreeSet<>(mcClasses.keySet())) {
            sb.append("---| \"").append(className).append("\"\n");
        }
        sb.append("\n---@alias MLuaMixinMethodName\n");
        TreeSet<String> methodNames = new TreeSet<>();
        for (List<String> names : mcClasses.values()) {
            methodNames.addAll(names);
        }
        for (String methodName : methodNames) {
            sb.append("---| \"").append(methodName).append("\"\n");
        }
        sb.append("\n");
    }

    /**
     * Declares every "...Definition" table type that PARAM_OVERRIDES gives a parameter, as an open
     * table of properties.
     */
    private static void appendOptionTypes(StringBuilder sb) {
        Set<String> typeNames = new TreeSet<>();
        for (String[] params : PARAM_OVERRIDES.values()) {
            for (String param : params) {
                String type = param.substring(param.indexOf(": ") + 2).replace("[]", "");
                if (type.endsWith("Definition")) {
                    typeNames.add(type);
                }
            }
        }
        for (String typeName : typeNames) {
            sb.append("---@class ").append(typeName).append("\n---@field [string] any\n\n");
        }
    }

    /**
     * Declares the Enum global with one class per discovered enum. Each constant is an EnumValue
     * whose Value is the Lua string the runtime gives it.
     */
    private static void appendEnumDefinitions(StringBuilder sb) {
        List<EnumInfo> enums = discoverEnums();
        // GAME_ENUM_CONSTANTS has no stable order, so the enums are sorted by name.
        enums.sort(Comparator.comparing(EnumInfo::name));
        sb.append("---@class EnumValue\n---@field Name string\n---@field Value string\n\n");
        for (EnumInfo ei : enums) {
            sb.append("---@class Enum").append(ei.name).append("\n");
            for (String[] constant : ei.constants) {
                String key = constant[0].substring(constant[0].lastIndexOf('.') + 1);
                sb.append("---@field ").append(key).append(" EnumValue # ").append(constant[1])
                        .append(" (Value \"").append(ei.luaValueOf(key)).append("\")\n");
            }
            sb.append("\n");
        }
        sb.append("---@class Enum\n");
        for (EnumInfo ei : enums) {
            sb.append("---@field ").append(ei.name).append(" Enum").append(ei.name).append("\n");
        }
        sb.append("Enum = {}\n");
    }

    private static List<DluaTypeSpec> collectDluaTypeSpecs(MLuaDocBuilder builder) {
        LinkedHashMap<String, DluaTypeSpec> specs = new LinkedHashMap<>();
        for (MLuaDocBuilder.DocEntry entry : builder.entries()) {
            // Only services and classes become Lua types; other entry kinds are ignored.
            if (entry.type() != MLuaDocBuilder.DocEntryType.SERVICE && entry.type() != MLuaDocBuilder.DocEntryType.CLASS) {
                continue;
            }
            // The Animation service is exposed under a distinct type name.
            String typeName = entry.type() == MLuaDocBuilder.DocEntryType.SERVICE && "Animation".equals(entry.name())
                    ? "AnimationService" : entry.name();
            // Keyed by type name and first one wins, so a later builder entry with the same type
            // name is dropped.
            specs.putIfAbsent(typeName,
                    new DluaTypeSpec(entry.type(), entry.name(), typeName, entry.className(), entry.parentClass(),
                    entry.desc()));
        }
        // Built-in services and wrappers, added only when the builder did not register them.
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "World", "World", "MLuaWorldService", null,
                "World service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Players", "Players", "MLuaPlayersService", null,
                "Players service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Registry", "Registry", "MLuaRegistryService", null,
                "Registry service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Network", "Network", "MLuaNetworkService", null,
                "Network service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Camera", "Camera", "MLuaCameraService", null,
                "Camera service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "InputService", "InputService", "MLuaInputService",
                null, "Input service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Commands", "Commands", "MLuaCommandsService", null,
                "Commands service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Events", "Events", "MLuaEventsService", null,
                "Events service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Files", "Files", "MLuaFilesService", null,
                "Files service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "PotionEffects", "PotionEffects",
                "MLuaPotionEffectsService", null, "Potion effects service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "RunService", "RunService", "MLuaRunService", null,
                "Run service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Mixin", "Mixin", "MLuaMixinService", null,
                "Mixin service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Chat", "Chat", "MLuaChatService", null, "Chat service");
        // The receiver stays "Animation" while the key is "AnimationService", matching the rename
        // above, so a builder-registered Animation service suppresses this default.
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Animation", "AnimationService", "MLuaAnimationService",
                null, "Animation service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Gui", "Gui", "MLuaGuiService", null, "GUI service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Combat", "Combat", "MLuaCombatService", null,
                "Combat service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Config", "Config", "MLuaConfigService", null,
                "Config service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.SERVICE, "Modal", "Modal", "MLuaModalService", null,
                "Modal service");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Player", "Player", "MLuaPlayerWrapper", null,
                "Player wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Entity", "Entity", "MLuaEntityWrapper", null,
                "Entity wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Item", "Item", "MLuaItemWrapper", null, "Item wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "Block", "Block", "MLuaBlockWrapper", null,
                "Block wrapper");
        addDluaSpec(specs, MLuaDocBuilder.DocEntryType.CLASS, "CommandContext", "CommandContext", "MLuaCommandContext",
                null, "Command context wrapper");
        // Insertion order is kept: builder entries first in their original order, then the
        // built-in defaults that were not already present.
        return new ArrayList<>(specs.values());
    }

    private static void addDluaSpec(Map<String, DluaTypeSpec> specs, MLuaDocBuilder.DocEntryType kind,
            String receiverName, String typeName, String sourceClassName, String parentTypeName, String desc) {
        specs.putIfAbsent(typeName,
                new DluaTypeSpec(kind, receiverName, typeName, sourceClassName, parentTypeName, desc));
    }

    /** Adds a CLASS spec for every nested receiver table (e.g. "Service.Sub") found in the sources. */
    private static List<DluaTypeSpec> expandNestedDluaSpecs(List<DluaTypeSpec> specs, Optional<Path> dluaSourceRoot) {
        // Without a source root nothing can be scanned, so the input list is returned as is.
        if (dluaSourceRoot.isEmpty()) {
            return specs;
        }
        // Rekeyed by receiver name rather than type name, so two specs sharing a receiver collapse
        // to the first one.
        Map<String, DluaTypeSpec> expanded = new LinkedHashMap<>();
        for (DluaTypeSpec spec : specs) {
            expanded.putIfAbsent(spec.receiverName, spec);
        }
        for (DluaTypeSpec spec : specs) {
            Optional<String> sourcePath = resolveSourcePath(dluaSourceRoot.get(), spec.sourceClassName);
            if (sourcePath.isEmpty()) {
                continue;
            }
            for (String receiverPath : MLuaApiDocScanner.discoverReceiverPaths(dluaSourceRoot.get(), sourcePath.get(),
                    spec.receiverName)) {
                // Only strict descendants count: for receiver "Chat", "Chat.Log" qualifies but
                // "Chat" itself and "ChatLog.x" do not.
                if (!receiverPath.equals(spec.receiverName) && receiverPath.startsWith(spec.receiverName + ".")) {
                    expanded.putIfAbsent(receiverPath,
                            new DluaTypeSpec(MLuaDocBuilder.DocEntryType.CLASS, receiverPath,
                            nestedTypeName(receiverPath), spec.sourceClassName, null, receiverPath + " table"));
                }
            }
        }
        return new ArrayList<>(expanded.values());
    }

    private static String nestedTypeName(String receiverPath) {
        // Dots are dropped to build a flat Lua type name, e.g. "Players.Local.Stats" becomes
        // "PlayersLocalStats".
        return receiverPath.replace(".", "");
    }

    private static void appendTypeDefinition(StringBuilder sb, Optional<Path> dluaSourceRoot, DluaTypeSpec spec,
            Map<String, List<String>> mcClasses, Map<String, DluaTypeSpec> specsByReceiver) {
        List<MLuaApiDocScanner.Entry> entries = new ArrayList<>();
        // With no source root or no resolvable source file the entry list stays empty, producing
        // just the class header, child fields and table.
        if (dluaSourceRoot.isPresent()) {
            Optional<String> sourcePath = resolveSourcePath(dluaSourceRoot.get(), spec.sourceClassName);
            if (sourcePath.isPresent()) {
                Map<String, MLuaApiDocScanner.Entry> scanned = MLuaApiDocScanner.getEntries(dluaSourceRoot.get(),
                        sourcePath.get(), spec.receiverName);
                entries.addAll(scanned.values());
            }
        }
        // Sorting case-insensitively by signature keeps output order stable whatever order the
        // scanner map returns.
        entries.sort(Comparator.comparing(entry -> entry.signature.toLowerCase(Locale.ROOT)));
        sb.append("---@class ").append(spec.typeName);
        // A null or blank parent emits the class with no inheritance clause.
        if (spec.parentTypeName != null && !spec.parentTypeName.isBlank()) {
            sb.append(" : ").append(spec.parentTypeName);
        }
        sb.append("\n");
        // Child tables are emitted first; the scanned-field filter below then skips any name
        // already covered here, so no field is declared twice.
        appendNestedFields(sb, spec, specsByReceiver);
        for (MLuaApiDocScanner.Entry entry : entries) {
            String fieldName = dluaFieldName(entry, spec.receiverName);
            if (fieldName != null && !fieldName.isBlank()
                    && !shouldSkipScannedField(spec.receiverName, fieldName, specsByReceiver)
                    && !isDluaMethod(entry, spec.receiverName)) {
                sb.append("---@field ").append(fieldName).append(" ").append(dluaType(entry.type)).append("\n");
            }
        }
        // The table declaration must follow every ---@field line so the annotations attach to this
        // class.
        sb.append("local ").append(spec.typeName).append(" = {}\n\n");
        for (MLuaApiDocScanner.Entry entry : entries) {
            String methodName = dluaMethodName(entry, spec.receiverName);
            if (methodName != null && !methodName.isBlank()) {
                String[][] paramInfo = dluaParamInfo(entry.signature);
                // Strips the parameter list for the return lookup, e.g. "Players:Get(name)" gives
                // "Players:Get"; a signature without "(" is used whole.
                String lookupKey = entry.signature.contains("(")
                        ? entry.signature.substring(0, entry.signature.indexOf('(')) : entry.signature;
                String returnType = dluaReturnType(entry.type, lookupKey);
                // A null return type leaves the @return line out entirely.
                if (returnType != null) {
                    sb.append("---@return ").append(returnType).append("\n");
                }
                List<String> sigParams = new ArrayList<>();
                // Declared with dot syntax, so self is listed explicitly to match the colon-call
                // form used in scripts.
                sigParams.add("self");
                for (String[] param : paramInfo) {
                    // param[0] is written as the parameter name and param[1] is only the fallback
                    // type when no Mixin alias applies.
                    String paramType = mixinParamType(spec.receiverName, methodName, param[0], param[1], mcClasses);
                    sb.append("---@param ").append(param[0]).append(" ").append(paramType).append("\n");
                    sigParams.add(param[0]);
                }
                sb.append("function ").append(spec.typeName).append(".").append(methodName).append("(")
                        .append(String.join(", ", sigParams)).append(") end\n\n");
            }
        }
    }

    /** Emits a field for each direct child receiver of the given spec. */
    private static void appendNestedFields(StringBuilder sb, DluaTypeSpec spec,
            Map<String, DluaTypeSpec> specsByReceiver) {
        String prefix = spec.receiverName + ".";
        for (DluaTypeSpec candidate : specsByReceiver.values()) {
            if (!candidate.receiverName.startsWith(prefix)) {
                continue;
            }
            String remainder = candidate.receiverName.substring(prefix.length());
            // Only direct children become fields: for "Players", "Players.Local" yields field
            // "Local" while "Players.Local.Stats" is left to its own class.
            if (!remainder.isBlank() && !remainder.contains(".")) {
                sb.append("---@field ").append(remainder).append(" ").append(candidate.typeName).append("\n");
            }
        }
    }

    private static boolean shouldSkipScannedField(String receiverName, String fieldName,
            Map<String, DluaTypeSpec> specsByReceiver) {
        return specsByReceiver.containsKey(receiverName + "." + fieldName);
    }

    /** Narrows Mixin parameter types to the generated helper aliases. */
    private static String mixinParamType(String receiverName, String methodName, String paramName, String fallbackType,
            Map<String, List<String>> mcClasses) {
        // Narrowing applies only to the Mixin receiver; every other receiver keeps the scanned
        // type.
        if (!"Mixin".equals(receiverName)) {
            return fallbackType;
        }
        String result;
        switch (methodName) {
            case "Inject":
                switch (paramName) {
                    case "targetClass":
                        // The target and method aliases are used only when minecraft classes were
                        // collected; the options aliases below are used regardless.
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinInjectOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "Overwrite":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinOverwriteOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "Redirect":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinRedirectOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            case "ModifyArg":
                switch (paramName) {
                    case "targetClass":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinTargetClass";
                        break;
                    case "method":
                    case "methodName":
                        result = mcClasses.isEmpty() ? fallbackType : "MLuaMixinMethodName";
                        break;
                    case "options":
                        result = "MLuaMixinModifyArgOptions";
                        break;
                    default:
                        result = fallbackType;
                        break;
                }
                break;
            default:
                result = fallbackType;
                break;
        }
        return result;
    }

    private static boolean isDluaMethod(MLuaApiDocScanner.Entry entry, String receiverName) {
        return dluaMethodName(entry, receiverName) != null;
    }

    /** Returns the method name for "Receiver:name(...)" signatures, otherwise null. */
    private static String dluaMethodName(MLuaApiDocScanner.Entry entry, String receiverName) {
        String prefix = receiverName + ":";
        if (!entry.signature.startsWith(prefix)) {
            return null;
        }
        int start = prefix.length();
        // The name ends at the first "(" after the prefix, or at the end when there is none:
        // "Players:Get(name)" gives "Get" and "Players:Reset" gives "Reset".
        int end = entry.signature.indexOf('(', start);
        if (end < 0) {
            end = entry.signature.length();
        }
        return entry.signature.substring(start, end);
    }

    /** Returns the field name for "Receiver.name" signatures, skipping operators and metamethods. */
    private static String dluaFieldName(MLuaApiDocScanner.Entry entry, String receiverName) {
        String prefix = receiverName + ".";
        if (!entry.signature.startsWith(prefix)) {
            return null;
        }
        String name = entry.signature.substring(prefix.length());
        // Names such as "operator:add", "__index" or any containing ":" are not plain fields and
        // yield null.
        if (!name.startsWith("operator:") && !name.startsWith("__") && !name.contains(":")) {
            return name;
        }
        return null;
    }

    /**
     * Backslashes in the text block below are doubled on purpose. Java turns "\\\\" into the
     * two-character JavaScript literal '\\' (one backslash) and "\\s", "\\w", "\\b", "\\(" into the
     * regex escapes \s, \w, \b, \(. A single backslash would not survive. "\s" is the text-block
     * escape for a space, so ":Inject\s*\(" would lose its whitespace class. "\b" is a backspace, and
     * "\w" or "\(" do not compile. Any regex added to the script has to follow the same doubling.
     */
    // Source of the VS Code extension entry point (extension.js)
    private static final String EXTENSION_JS_RUNTIME = """
            function activate(context) {
                const disposable = vscode.commands.registerCommand('mlua.openDocumentation', function () {
                    const panel = vscode.window.createWebviewPanel('mluaDocs', 'MLua Documentation', vscode.ViewColumn.One, { enableScripts: true });
                    const docPath = vscode.Uri.joinPath(context.extensionUri, 'resources', 'docs', 'index.html');
                    panel.webview.html = getWebviewContent(docPath, context.extensionUri);
                    function getWebviewContent(fileUri, extensionUri) {
                        const filePath = fileUri.fsPath;
                        const fs = require('fs');
                        let html = fs.readFileSync(filePath, 'utf8');
                        const resourceDir = vscode.Uri.joinPath(extensionUri, 'resources', 'docs');
                        const onDiskPath = vscode.Uri.file(resourceDir.fsPath);
                        const resourceUri = panel.webview.asWebviewUri(onDiskPath);
                        html = html.replace(/src="([^"]+)"/g, (match, p1) => {
                            const fullPath = vscode.Uri.joinPath(resourceDir, p1);
                            return `src="${panel.webview.asWebviewUri(fullPath)}"`;
                        });
                        html = html.replace(/href="([^"]+)"/g, (match, p1) => {
                            if (p1.startsWith('http')) return match;
                            const fullPath = vscode.Uri.joinPath(resourceDir, p1);
                            return `href="${panel.webview.asWebviewUri(fullPath)}"`;
                        });
                        return html;
                    }
                });
                context.subscriptions.push(disposable);

                const mluaMode = { language: 'lua', scheme: 'file' };
                function suggestClassSegments(classPrefix) {
                    const seen = new Set(), segments = [];
                    for (const cls of MIXIN_CLASSES) {
                        if (!cls.toLowerCase().startsWith(classPrefix.toLowerCase())) continue;
                        if (cls.length === classPrefix.length) continue;
                        const rest = cls.substring(classPrefix.length);
                        const dot = rest.indexOf('.');
                        const seg = dot >= 0 ? cls.substring(0, classPrefix.length + dot + 1) : cls;
                        if (seen.has(seg)) continue;
                        seen.add(seg);
                        segments.push(seg);
                    }
                    segments.sort();
                    return segments;
                }

                const MIXIN_OPTION_KEYS = {
                    Inject: ['at', 'descriptor', 'callback'],
                    Overwrite: ['descriptor', 'callback'],
                    Redirect: ['at', 'target', 'descriptor', 'callback'],
                    ModifyArg: ['at', 'target', 'index', 'descriptor', 'callback']
                };

                const MIXIN_AT_VALUES = ['HEAD', 'RETURN', 'TAIL'];

                function extractStringValue(argText) {
                    const match = argText.trim().match(/^["']([^"']*)["']$/);
                    return match ? match[1] : '';
                }

                function analyzeMixinCall(textAfterOpen) {
                    const args = [];
                    let current = '';
                    let inSingle = false;
                    let inDouble = false;
                    let escaped = false;
                    let parenDepth = 0;
                    let braceDepth = 0;
                    let bracketDepth = 0;

                    for (let i = 0; i < textAfterOpen.length; i++) {
                        const ch = textAfterOpen[i];
                        current += ch;

                        if (escaped) {
                            escaped = false;
                            continue;
                        }
                        if ((inSingle || inDouble) && ch === '\\\\') {
                            escaped = true;
                            continue;
                        }
                        if (ch === "'" && !inDouble) {
                            inSingle = !inSingle;
                            continue;
                        }
                        if (ch === '"' && !inSingle) {
                            inDouble = !inDouble;
                            continue;
                        }
                        if (inSingle || inDouble) continue;

                        if (ch === '(') {
                            parenDepth++;
                            continue;
                        }
                        if (ch === ')') {
                            if (parenDepth == 0 && braceDepth == 0 && bracketDepth == 0) {
                                return null;
                            }
                            parenDepth--;
                            continue;
                        }
                        if (ch === '{') {
                            braceDepth++;
                            continue;
                        }
                        if (ch === '}') {
                            braceDepth--;
                            continue;
                        }
                        if (ch === '[') {
                            bracketDepth++;
                            continue;
                        }
                        if (ch === ']') {
                            bracketDepth--;
                            continue;
                        }
                        if (ch === ',' && parenDepth == 0 && braceDepth == 0 && bracketDepth == 0) {
                            current = current.substring(0, current.length - 1);
                            args.push(current);
                            current = '';
                        }
                    }

                    args.push(current);
                    return {
                        args,
                        currentArgIndex: Math.max(0, args.length - 1),
                        currentArgText: current,
                        inSingle,
                        inDouble,
                        parenDepth,
                        braceDepth,
                        bracketDepth
                    };
                }

                function getActiveMixinContext(document, position) {
                    const offset = document.offsetAt(position);
                    const textBefore = document.getText().substring(0, offset);
                    const re = /:(Inject|Overwrite|Redirect|ModifyArg)\\s*\\(/g;
                    const matches = [];
                    let match;
                    while ((match = re.exec(textBefore)) !== null) {
                        matches.push({
                            type: match[1],
                            openIndex: match.index + match[0].length
                        });
                    }

                    for (let i = matches.length - 1; i >= 0; i--) {
                        const candidate = matches[i];
                        const analysis = analyzeMixinCall(textBefore.substring(candidate.openIndex));
                        if (!analysis) continue;
                        return {
                            type: candidate.type,
                            className: extractStringValue(analysis.args[0] || ''),
                            methodName: extractStringValue(analysis.args[1] || ''),
                            argIndex: analysis.currentArgIndex,
                            argText: analysis.currentArgText
                        };
                    }
                    return null;
                }

                const provider1 = vscode.languages.registerCompletionItemProvider(mluaMode, {
                    provideCompletionItems(document, position) {
                        const lineText = document.lineAt(position).text;
                        const linePrefix = lineText.substring(0, position.character);
                        const items = [];

                        // --- Mixin completions ---

                        // 1. Method name: match : followed by partial word (suggest Overwrite/Inject/Redirect/ModifyArg)
                        const mixinPartialMatch = linePrefix.match(/:([a-zA-Z]*)$/);
                        if (mixinPartialMatch) {
                            const partial = mixinPartialMatch[1] || '';
                            const methods = ['Overwrite', 'Inject', 'Redirect', 'ModifyArg'].filter(m =>
                                m.toLowerCase().startsWith(partial.toLowerCase())
                            );
                            for (const m of methods) {
                                const item = new vscode.CompletionItem(m, vscode.CompletionItemKind.Method);
                                item.insertText = m + '("';
                                items.push(item);
                            }
                            if (methods.length > 0) return items;
                        }

                        // 2. Argument completions inside a mixin call (e.g. Mixin:Overwrite(...))
                        const mixinContext = getActiveMixinContext(document, position);
                        if (mixinContext) {
                            if (mixinContext.argIndex === 0) {
                                const quoteMatch = mixinContext.argText.match(/["']([^"']*)$/);
                                const classPrefix = quoteMatch ? quoteMatch[1] : '';
                                for (const s of suggestClassSegments(classPrefix)) {
                                    items.push(new vscode.CompletionItem(s, vscode.CompletionItemKind.Class));
                                }
                                return items;
                            }

                            if (mixinContext.argIndex === 1) {
                                const partial = mixinContext.argText.match(/["']([^"']*)$/);
                                const methodPrefix = partial ? partial[1] : '';
                                if (MIXIN_METHODS && MIXIN_METHODS[mixinContext.className]) {
                                    for (const m of MIXIN_METHODS[mixinContext.className]) {
                                        const mn = m.endsWith('()') ? m.substring(0, m.length - 2) : m;
                                        if (!mn.toLowerCase().startsWith(methodPrefix.toLowerCase())) continue;
                                        const item = new vscode.CompletionItem(mn, vscode.CompletionItemKind.Method);
                                        if (methodPrefix) {
                                            item.range = new vscode.Range(
                                                position.with(undefined, position.character - methodPrefix.length),
                                                position
                                            );
                                        }
                                        items.push(item);
                                    }
                                }
                                return items;
                            }

                            if (mixinContext.argIndex === 2) {
                                const optionKeys = MIXIN_OPTION_KEYS[mixinContext.type] || [];
                                const atValueMatch = mixinContext.argText.match(/\\bat\\s*=\\s*["']([^"']*)$/);
                                if (atValueMatch) {
                                    const atPrefix = atValueMatch[1];
                                    for (const value of MIXIN_AT_VALUES) {
                                        if (!value.toLowerCase().startsWith(atPrefix.toLowerCase())) continue;
                                        const item = new vscode.CompletionItem(value, vscode.CompletionItemKind.EnumMember);
                                        if (atPrefix) {
                                            item.range = new vscode.Range(
                                                position.with(undefined, position.character - atPrefix.length),
                                                position
                                            );
                                        }
                                        items.push(item);
                                    }
                                    return items;
                                }

                                const keyMatch = mixinContext.argText.match(/[,{]\\s*([A-Za-z_]*)$/);
                                if (keyMatch) {
                                    const keyPrefix = keyMatch[1] || '';
                                    for (const key of optionKeys) {
                                        if (!key.toLowerCase().startsWith(keyPrefix.toLowerCase())) continue;
                                        const item = new vscode.CompletionItem(key, vscode.CompletionItemKind.Property);
                                        item.insertText = key + ' = ';
                                        if (keyPrefix) {
                                            item.range = new vscode.Range(
                                                position.with(undefined, position.character - keyPrefix.length),
                                                position
                                            );
                                        }
                                        items.push(item);
                                    }
                                    return items;
                                }
                            }

                            return items;
                        }

                        // --- Non-mixin completions ---
                        if (linePrefix.endsWith('Minecraft.')) {
                            for (const s of SERVICE_NAMES) {
                                const item = new vscode.CompletionItem(s, vscode.CompletionItemKind.Method);
                                items.push(item);
                            }
                            for (const m of MINECRAFT_METHODS) {
                                items.push(new vscode.CompletionItem(m, vscode.CompletionItemKind.Method));
                            }
                        } else if (linePrefix.endsWith('Minecraft.GetService(enumName)')) {
                            const item = new vscode.CompletionItem('Minecraft.GetService("' + enumName + '")', vscode.CompletionItemKind.Snippet);
                            items.push(item);
                        } else {
                            for (const service of SERVICE_NAMES) {
                                const idx = linePrefix.lastIndexOf(service + '.');
                                if (idx >= 0 && !linePrefix.substring(idx + service.length + 1).includes('(')) {
                                    const methods = SERVICE_METHODS[service] || [];
                                    for (const m of methods) {
                                        const idx2 = m.indexOf('(');
                                        if (m.match(/^\\w+/)) continue;
                                        items.push(new vscode.CompletionItem(m, vscode.CompletionItemKind.Method));
                                    }
                                }
                            }
                            if (linePrefix.endsWith('Enum.')) {
                                for (const c of ENUM_CATEGORIES) {
                                    items.push(new vscode.CompletionItem(c, vscode.CompletionItemKind.Enum));
                                }
                            }
                            for (const g of GLOBAL_NAMES) {
                                if (linePrefix.endsWith(g + '.')) continue;
                                if (linePrefix.length === 0 || /[^\\w.]$/.test(linePrefix)) {
                                    items.push(new vscode.CompletionItem(g, vscode.CompletionItemKind.Variable));
                                }
                            }
                        }
                        return items;
                    }
                }, '.', '"', ':', '(');
                context.subscriptions.push(provider1);

                let mluaDiagnostics = vscode.languages.createDiagnosticCollection('mlua');
                const diagProvider = vscode.languages.registerCompletionItemProvider(mluaMode, {
                    provideCompletionItems(document, position) {
                        const items = [];
                        const text = document.getText();
                        const re = /Minecraft\\.GetService\\(\\s*["']?(\\w*)["']?\\s*\\)/g;
                        let match;
                        while ((match = re.exec(text)) !== null) {
                            const svc = match[1];
                            if (svc && !SERVICE_NAMES.includes(svc)) {
                                const range = new vscode.Range(document.positionAt(match.index), document.positionAt(match.index + match[0].length));
                                const diag = new vscode.Diagnostic(range, `Unknown service "${svc}". Did you mean one of: ${SERVICE_NAMES.join(', ')}?`, vscode.DiagnosticSeverity.Warning);
                                mluaDiagnostics.set(document.uri, [diag]);
                            } else {
                            }
                        }
                        const re2 = /(\\w+)\\.(\\w+)\\s*\\(/g;
                        while ((match = re2.exec(text)) !== null) {
                            const svc = match[1];
                            if (SERVICE_NAMES.includes(svc)) {
                                const methodName = match[2];
                                const methods = SERVICE_METHODS[svc] || [];
                                const found = methods.some(m => m.startsWith(methodName + '(') || m === methodName);
                                if (!found) {
                                    const range = new vscode.Range(document.positionAt(match.index), document.positionAt(match.index + match[0].length));
                                    const diag = new vscode.Diagnostic(range, `Unknown method "${svc}.${methodName}".`, vscode.DiagnosticSeverity.Warning);
                                    mluaDiagnostics.set(document.uri, [diag]);
                                }
                            }
                        }
                        return items;
                    }
                });
                context.subscriptions.push(diagProvider);

                const sidebarProvider = new MLSidebarProvider(context.extensionUri);
                context.subscriptions.push(vscode.window.registerWebviewViewProvider('mlua-sidebar', sidebarProvider));

                const syncCommand = vscode.commands.registerCommand('mlua.syncRuntime', function () {
                    const wsFolders = vscode.workspace.workspaceFolders;
                    if (!wsFolders) {
                        vscode.window.showErrorMessage('No workspace folder open');
                        return;
                    }
                    const rootPath = wsFolders[0].uri.fsPath;
                    const fs = require('fs');
                    const path = require('path');
                    const srcDir = path.join(rootPath, 'mlua-runtime');
                    const destDir = path.join(rootPath, 'run', 'mlua');
                    const mcmetaPath = path.join(rootPath, 'run', 'mlua', 'mc.lua');
                    function copyRecursive(src, dest) {
                        if (!fs.existsSync(src)) {
                            vscode.window.showErrorMessage('Source directory not found: ' + src);
                            return;
                        }
                        if (!fs.existsSync(dest)) fs.mkdirSync(dest, { recursive: true });
                        const entries = fs.readdirSync(src, { withFileTypes: true });
                        for (const entry of entries) {
                            const srcPath = path.join(src, entry.name);
                            const destPath = path.join(dest, entry.name);
                            if (entry.isDirectory()) {
                                copyRecursive(srcPath, destPath);
                            } else {
                                if (entry.name.endsWith('.lua')) {
                                    fs.copyFileSync(srcPath, destPath);
                                }
                            }
                        }
                    }
                    try {
                        copyRecursive(srcDir, destDir);
                        vscode.window.showInformationMessage('MLua runtime synced successfully to ' + destDir);
                    } catch (e) {
                        vscode.window.showErrorMessage('Sync failed: ' + e.message);
                    }
                });
                context.subscriptions.push(syncCommand);
            }

            class MLSidebarProvider {
                constructor(extensionUri) {
                    this._extensionUri = extensionUri;
                }

                resolveWebviewView(webviewView) {
                    webviewView.webview.options = { enableScripts: true };
                    webviewView.webview.html = this._getHtmlForWebview(webviewView.webview);
                }

                _getHtmlForWebview(webview) {
                    return `<!DOCTYPE html>
            <html lang="en">
            <head>
            <meta charset="UTF-8">
            <style>
                body { padding:10px; font-family:system-ui,sans-serif; color:#ccc; background:#1e1e1e; }
                h1 { font-size:14px; border-bottom:1px solid #333; padding-bottom:8px; }
                .section { margin-top:16px; }
                .section h2 { font-size:12px; text-transform:uppercase; color:#888; }
                .section a { display:block; padding:4px 0; color:#4fc1ff; text-decoration:none; font-size:13px; }
                .section a:hover { color:#80d4ff; }
            </style>
            </head>
            <body>
            <h1>MLua</h1>
            <div class="section">
                <h2>Documentation</h2>
                <a href="#" onclick="openDocs()">Open MLua Docs</a>
                <a href="#" onclick="syncRuntime()">Sync Runtime</a>
            </div>
            <script>
                const vscode = acquireVsCodeApi();
                function openDocs() { vscode.postMessage({command:'openDocs'}); }
                function syncRuntime() { vscode.postMessage({command:'syncRuntime'}); }
            </script>
            </body>
            </html>`;
                }
            }

            module.exports = { activate, deactivate };
            function deactivate() {}
            """;

    /**
     * Builds the parameter and return-type metadata for the Lua annotation output from hand-written
     * override tables, plus fixed tables of game enum constants, their Lua string values and their
     * descriptions.
     */

    /**
     * Keys are "Receiver:Method" with no parentheses, and each value is a list of "name: type"
     * strings. A later putParams call for the same key replaces the earlier one. This field must
     * stay declared above the static block, because field initializers and static blocks run in
     * textual order and putParams would otherwise hit a null map.
     */
    private static final Map<String, String[]> PARAM_OVERRIDES = new LinkedHashMap<>();

    /**
     * Same key form as PARAM_OVERRIDES, and it has the same ordering constraint with the static
     * block. An entry here wins over whatever return type the caller passes in.
     */
    private static final Map<String, String> RETURN_OVERRIDES = new LinkedHashMap<>();

    /**
     * Set.of rejects duplicate elements, so repeating a name fails class initialization.
     */
    private static final Set<String> INTERNAL_ENUMS = Set.of(
            "ScriptType", "RegistrationPhase", "Side", "MixinType", "InjectionPoint",
            "CommandArgumentType"
    );

    /**
     * Map.ofEntries throws on a duplicate key when the class loads, and its iteration order is
     * unspecified. Anything that emits these enums in a stable order has to sort them. Each inner
     * row is {qualified constant name, description}.
     */
    private static final Map<String, String[][]> GAME_ENUM_CONSTANTS = Map.ofEntries(
            Map.entry("GameMode", new String[][]{
                    {"Enum.GameMode.Survival", "Survival mode - health, hunger, damage"},
                    {"Enum.GameMode.Creative", "Creative mode - flight, unlimited blocks"},
                    {"Enum.GameMode.Adventure", "Adventure mode - limited block interaction"},
                    {"Enum.GameMode.Spectator", "Spectator mode - no interaction, noclip"}
            }),
            Map.entry("Difficulty", new String[][]{
                    {"Enum.Difficulty.Peaceful", "Peaceful - no hostile mobs, natural regen"},
                    {"Enum.Difficulty.Easy", "Easy - lower damage, fewer mobs"},
                    {"Enum.Difficulty.Normal", "Normal - standard gameplay"},
                    {"Enum.Difficulty.Hard", "Hard - higher damage, starvation kills"}
            }),
            Map.entry("Weather", new String[][]{
                    {"Enum.Weather.Clear", "Clear skies, no precipitation"},
                    {"Enum.Weather.Rain", "Rainfall in temperate biomes"},
                    {"Enum.Weather.Thunder", "Thunderstorm with lightning"}
            }),
            Map.entry("Direction", new String[][]{
                    {"Enum.Direction.North", "Negative Z axis"},
                    {"Enum.Direction.South", "Positive Z axis"},
                    {"Enum.Direction.East", "Positive X axis"},
                    {"Enum.Direction.West", "Negative X axis"},
                    {"Enum.Direction.Up", "Positive Y axis"},
                    {"Enum.Direction.Down", "Negative Y axis"}
            }),
            Map.entry("Hand", new String[][]{
                    {"Enum.Hand.MainHand", "The primary hand (right by default)"},
                    {"Enum.Hand.OffHand", "The off-hand (left by default)"}
            }),
            Map.entry("SoundCategory", new String[][]{
                    {"Enum.SoundCategory.Master", "Master volume control"},
                    {"Enum.SoundCategory.Music", "Background music"},
                    {"Enum.SoundCategory.Records", "Jukebox / record player"},
                    {"Enum.SoundCategory.Weather", "Weather sounds"},
                    {"Enum.SoundCategory.Blocks", "Block placement/breaking"},
                    {"Enum.SoundCategory.Hostile", "Hostile mob sounds"},
                    {"Enum.SoundCategory.Neutral", "Passive mob sounds"},
                    {"Enum.SoundCategory.Players", "Player sounds"},
                    {"Enum.SoundCategory.Ambient", "Ambient environment sounds"},
                    {"Enum.SoundCategory.Voice", "Voice chat (if available)"}
            }),
            Map.entry("EquipmentSlot", new String[][]{
                    {"Enum.EquipmentSlot.MainHand", "Main hand slot"},
                    {"Enum.EquipmentSlot.OffHand", "Off-hand slot"},
                    {"Enum.EquipmentSlot.Feet", "Boots slot"},
                    {"Enum.EquipmentSlot.Legs", "Leggings slot"},
                    {"Enum.EquipmentSlot.Chest", "Chestplate slot"},
                    {"Enum.EquipmentSlot.Head", "Helmet slot"}
            })
    );

    /**
     * The Lua string forms differ between enums for similar names ("main_hand" for Hand,
     * "mainhand" for EquipmentSlot), so each mapping has to be edited per enum. Map.of takes at
     * most 10 pairs, and SoundCategory already uses all 10, so an eleventh value would need
     * Map.ofEntries.
     */
    private static final Map<String, Map<String, String>> GAME_ENUM_LUA_VALUES = Map.ofEntries(
            Map.entry("GameMode", Map.of("Survival", "survival", "Creative", "creative", "Adventure", "adventure", "Spectator", "spectator")),
            Map.entry("Difficulty", Map.of("Peaceful", "peaceful", "Easy", "easy", "Normal", "normal", "Hard", "hard")),
            Map.entry("Weather", Map.of("Clear", "clear", "Rain", "rain", "Thunder", "thunder")),
            Map.entry("Direction", Map.of("Up", "up", "Down", "down", "North", "north", "South", "south", "East", "east", "West", "west")),
            Map.entry("Hand", Map.of("MainHand", "main_hand", "OffHand", "off_hand")),
            Map.entry("SoundCategory", Map.of("Master", "master", "Music", "music", "Records", "records", "Weather", "weather", "Blocks", "blocks", "Hostile", "hostile", "Neutral", "neutral", "Players", "players", "Ambient", "ambient", "Voice", "voice")),
            Map.entry("EquipmentSlot", Map.of("MainHand", "mainhand", "OffHand", "offhand", "Feet", "feet", "Legs", "legs", "Chest", "chest", "Head", "head"))
    );

    /**
     * This covers more enum names than GAME_ENUM_CONSTANTS, so a description can exist for an enum
     * that has no constants listed here.
     */
    private static final Map<String, String> ENUM_DESCRIPTIONS = Map.ofEntries(
            Map.entry("GameMode", "Controls the game mode of a player."),
            Map.entry("Difficulty", "Controls world difficulty level."),
            Map.entry("Weather", "Controls world weather state."),
            Map.entry("Direction", "Represents a cardinal direction."),
            Map.entry("Hand", "Represents a player's hand slot."),
            Map.entry("SoundCategory", "Categories for sound volume control."),
            Map.entry("EquipmentSlot", "Represents an equipment slot on an entity."),
            Map.entry("CoreGuiType", "Enum for CoreGui visibility control."),
            Map.entry("RenderLayer", "Enum for UI render layers."),
            Map.entry("TextXAlignment", "Horizontal text alignment."),
            Map.entry("TextYAlignment", "Vertical text alignment."),
            Map.entry("ScaleType", "Image scaling mode."),
            Map.entry("ResampleMode", "Image resampling mode."),
            Map.entry("ZIndexBehavior", "Controls Z-index sorting behavior.")
    );

    static {
        // ===== Registry =====
        putParams("Registry.Items:Register", "id: string", "props: ItemDefinition");
        // Keys must match the receiver and method text of a signature up to its "(" exactly,
        // including case, or the override is silently ignored.
        putParams("Registry.Items:GetId", "name: string");
        putParams("Registry.Items:Exists", "name: string");
        putParams("Registry.Blocks:Register", "id: string", "props: BlockDefinition");
        putParams("Registry.Blocks:RegisterItem", "id: string");
        putParams("Registry.Blocks:RegisterState", "id: string", "blockState: string");
        putParams("Registry.Blocks:GetId", "name: string");
        putParams("Registry.Blocks:Exists", "name: string");
        putParams("Registry.Entities:Register", "id: string", "props: EntityDefinition");
        putParams("Registry.Entities:RegisterSpawnEgg", "id: string", "props: SpawnEggDefinition");
        putParams("Registry.Entities:Exists", "name: string");
        putParams("Registry.Effects:Register", "id: string", "props: EffectDefinition");
        putParams("Registry.Potions:Register", "id: string", "props: PotionDefinition");
        putParams("Registry.Particles:Register", "id: string", "props: ParticleDefinition");
        putParams("Registry.Recipes:Register", "definition: RecipeDefinition");
        putParams("Registry.Recipes:RegisterShaped", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterShapeless", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterSmelting", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterStonecutting", "id: string", "props: RecipeDefinition");
        putParams("Registry.Loot:Register", "definition: LootDefinition");
        putParams("Registry.Loot:RegisterEntity", "id: string", "props: LootDefinition");
        putParams("Registry.Loot:RegisterSimpleBlock", "id: string", "itemId: string");
        putParams("Registry.Loot:RegisterSelfBlock", "id: string");
        putParams("Registry.Loot:RegisterSilkTouchBlock", "id: string", "itemId: string");
        putParams("Registry.Loot:RegisterOreBlock", "id: string", "dropId: string", "minCount: number", "maxCount: number");
        putParams("Registry.Tags:Register", "definition: TagDefinition");
        putParams("Registry.Tags:RegisterItem", "id: string", "items: string[]");
        putParams("Registry.Tags:RegisterBlock", "id: string", "blocks: string[]");
        putParams("Registry.Tags:RegisterEntity", "id: string", "entities: string[]");
        putParams("Registry.Tags:AddToItem", "id: string", "items: string[]");
        putParams("Registry.Tags:AddToBlock", "id: string", "blocks: string[]");
        putParams("Registry.Tags:AddToEntity", "id: string", "entities: string[]");
        putParams("Registry.Projectiles:Register", "id: string", "props: ProjectileDefinition");
        putParams("Registry.Tabs:Register", "id: string", "props: CreativeTabDefinition");
        putParams("Registry.Tabs:GetId", "name: string");
        putParams("Registry.Config:Register", "scope: string", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterCommon", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterClient", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterServer", "id: string", "config: ConfigDefinition");
        putParams("Registry.DamageSource:Register", "name: string", "props: DamageSourceDefinition");

        // ===== Commands =====
        putParams("Commands:Register", "name: string", "definition: CommandDefinition");
        putParams("Commands:Execute", "command: string");

        // ===== World =====
        putParams("World:SetBlock", "x: number", "y: number", "z: number", "blockId: string");
        putParams("World:BreakBlock", "x: number", "y: number", "z: number", "dropItems: boolean");
        putParams("World:DestroyBlock", "x: number", "y: number", "z: number", "dropItems: boolean");
        putParams("World:PlaySound", "x: number", "y: number", "z: number", "sound: string", "volume: number", "pitch: number");
        putParams("World:SpawnParticle", "x: number", "y: number", "z: number", "particle: string", "count: number");
        putParams("World:SpawnEntity", "entityId: string", "x: number", "y: number", "z: number", "yaw: number", "pitch: number");
        putParams("World:GetBlock", "x: number", "y: number", "z: number");
        putParams("World:Raycast", "ox: number", "oy: number", "oz: number", "dx: number", "dy: number", "dz: number", "distance: number");

        // ===== Network =====
        putParams("Network:GetRemote", "name: string");
        putParams("Network:HttpGet", "url: string");
        putParams("Network:HttpPost", "url: string", "body: string");
        putParams("Network:HttpGetAsync", "url: string", "callback: function");
        putParams("Network:HttpPostAsync", "url: string", "body: string", "callback: function");
        // "...: any" parses to the name "..." with type "any", so varargs entries keep their
        // literal name.
        putParams("Network:FireClient", "player: Player", "...: any");
        putParams("Network:FireAllClients", "...: any");
        putParams("Network:FireServer", "...: any");

        // ===== Players =====
        putParams("Players:GetPlayerByName", "name: string");
        putParams("Players:GetPlayerByUUID", "uuid: string");
        putParams("Players:Broadcast", "message: string");

        // ===== Chat =====
        putParams("Chat:Broadcast", "message: string");
        putParams("Chat:SendMessage", "target: string", "message: string");
        putParams("Chat:MutePlayer", "name: string", "duration: number");
        putParams("Chat:UnmutePlayer", "name: string");
        putParams("Chat:IsMuted", "name: string");
        putParams("Chat:GetMessageHistory", "player: string", "count: number");
        putParams("Chat:ClearChat", "player: string");
        putParams("Chat:BroadcastToPermission", "permission: string", "message: string");

        // ===== Entity =====
        putParams("Entity:Damage", "amount: number", "sourceName: string", "attacker: Entity");
        putParams("Entity:SetPosition", "x: number", "y: number", "z: number");
        putParams("Entity:Teleport", "x: number", "y: number", "z: number");
        putParams("Entity:LookAt", "x: number", "y: number", "z: number");
        putParams("Entity:DistanceTo", "entityOrPosition: any");
        putParams("Entity:GetEquipment", "slot: string");
        putParams("Entity:SetEquipment", "slot: string", "item: Item");
        putParams("Entity:SetAttribute", "name: string", "value: number");
        putParams("Entity:GetAttribute", "name: string");
        putParams("Entity:LoadAnimation", "animation: Animation", "priority: string", "fadeTime: number");
        putParams("Entity:SetBonePose", "bone: string", "cframe: CFrame");
        putParams("Entity:GetBonePose", "bone: string");
        putParams("Entity:ClearBonePose", "bone: string");

        // ===== Player =====
        putParams("Player:SendMessage", "message: string");
        putParams("Player:SendActionBar", "message: string");
        putParams("Player:SendTitle", "title: string", "subtitle: string", "fadeIn: number", "stay: number", "fadeOut: number");
        putParams("Player:GiveItem", "item: Item");
        putParams("Player:GiveEffect", "effect: string", "duration: number", "amplifier: number", "showParticles: boolean");
        putParams("Player:GiveExperience", "amount: number");
        putParams("Player:GiveExperienceLevels", "levels: number");
        putParams("Player:SetGameMode", "mode: string");
        putParams("Player:SetPosition", "x: number", "y: number", "z: number");
        putParams("Player:Teleport", "x: number", "y: number", "z: number");
        putParams("Player:LookAt", "x: number", "y: number", "z: number");
        putParams("Player:PlaySound", "sound: string", "volume: number", "pitch: number");
        putParams("Player:SetData", "key: string", "value: any");
        putParams("Player:GetData", "key: string");
        putParams("Player:RemoveData", "key: string");
        putParams("Player:SetSlot", "slot: number", "item: Item");
        putParams("Player:SetHotbarSlot", "slot: number", "item: Item");
        putParams("Player:SetArmorSlot", "slot: number", "item: Item");
        putParams("Player:SetOffhandSlot", "item: Item");
        putParams("Player:SetInventory", "items: Item[]");
        putParams("Player:SetViewMode", "mode: string");
        putParams("Player:HasPermission", "level: number");
        putParams("Player:DistanceTo", "entityOrPosition: any");
        putParams("Player:HasEffect", "effect: string");
        putParams("Player:RemoveEffect", "effect: string");
        putParams("Player:SetFood", "food: number");
        putParams("Player:SetFoodLevel", "level: number");
        putParams("Player:SetSaturation", "saturation: number");
        putParams("Player:SetHealth", "health: number");
        putParams("Player:SetSelectedSlot", "slot: number");

        // ===== Camera =====
        putParams("Camera:SetCFrame", "cframe: CFrame");
        putParams("Camera:SetPosition", "position: Vector3");
        putParams("Camera:SetFOV", "fov: number");
        putParams("Camera:SetFOVMultiplier", "multiplier: number");
        putParams("Camera:MultiplyFOV", "multiplier: number");
        putParams("Camera:SetMode", "mode: string");
        putParams("Camera:SetViewMode", "mode: string");
        putParams("Camera:SetSubject", "entity: Entity");
        putParams("Camera:LookAt", "target: Vector3");
        putParams("Camera:SetRightHandOffset", "cframe: CFrame");
        putParams("Camera:SetLeftHandOffset", "cframe: CFrame");

        // ===== Mixin =====
        putParams("Mixin:Inject", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:Overwrite", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:ModifyArg", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:Redirect", "targetClass: string", "method: string", "options: table");

        // ===== InputService =====
        putParams("InputService:RegisterKeybind", "name: string", "props: KeybindDefinition");
        putParams("InputService:RegisterKeybinds", "definitions: KeybindDefinition[]");
        putParams("InputService:SetKeybind", "name: string", "key: string");
        putParams("InputService:SetKey", "name: string", "key: string");
        putParams("InputService:GetKeybind", "name: string");
        putParams("InputService:GetMinecraftKeybind", "name: string");
        putParams("InputService:IsKeyDown", "name: string");
        putParams("InputService:ListenForKeybind", "name: string");

        // ===== Combat =====
        putParams("Combat:DamageSourceExists", "name: string");
        putParams("Combat:GetDamageSourceInfo", "name: string");

        // ===== Config =====
        putParams("Config:Get", "path: string", "scope: string");
        putParams("Config:Set", "path: string", "value: any", "scope: string");
        putParams("Config:Save", "scope: string");
        putParams("Config:Exists", "path: string", "scope: string");

        // ===== Animation =====
        putParams("Animation:Create", "keyframes: KeyframeDefinition[]");
        putParams("Animation:RegisterAnimation", "id: string", "animation: Animation");
        putParams("Animation:GetAnimation", "id: string");
        putParams("Animation:SetPose", "entity: Entity", "bone: string", "cframe: CFrame");
        putParams("Animation:GetPose", "entity: Entity");
        putParams("Animation:ClearPose", "entity: Entity");

        // ===== Files =====
        putParams("Files:ReadText", "path: string");
        putParams("Files:WriteText", "path: string", "content: string");

        // ===== Events =====
        putParams("Events:BlockBreak", "callback: function");
        putParams("Events:BlockPlace", "callback: function");
        putParams("Events:EntityHurt", "callback: function");
        putParams("Events:EntityDeath", "callback: function");
        putParams("Events:EntityInteract", "callback: function");
        putParams("Events:ItemUse", "callback: function");

        // ===== CommandContext =====
        putParams("CommandContext:Reply", "message: string");
        putParams("CommandContext:Broadcast", "message: string");
        putParams("CommandContext:Error", "message: string");

        // ===== Item =====
        putParams("Item:SetDisplayName", "name: string");
        putParams("Item:SetLore", "lore: string[]");
        putParams("Item:SetCount", "count: number");
        putParams("Item:SetDamage", "damage: number");
        putParams("Item:SetNbt", "nbt: string");
        putParams("Item:SetTag", "tag: string");

        // ===== Return type overrides =====
        putReturn("Player:GetInventory", "Container");
        putReturn("Player:GetOpenContainer", "Container");
        putReturn("Player:GetEnderChest", "Container");
        putReturn("Player:GetSlot", "Slot");
        putReturn("Player:GetHotbar", "Slot[]");
        putReturn("Player:GetArmorContents", "Slot[]");
        putReturn("Player:GetOffhandSlot", "Slot");
        putReturn("Block:GetInventory", "Container");
        putReturn("Entity:GetInventory", "Container");
        putReturn("World:GetBlockInventory", "Container");
    }

    /**
     * The varargs array is stored as is, and dluaParamInfo copies its entries into a fresh result
     * on every call.
     */
    private static void putParams(String key, String... params) {
        PARAM_OVERRIDES.put(key, params);
    }

    /**
     * Build param metadata for a DLua entry.
     * Handles signatures like "Minecraft:GetObjectById(id)" by normalizing to "Minecraft:GetObjectById".
     */
    private static String[][] dluaParamInfo(String signature) {
        // Strips the argument list so "Minecraft:GetObjectById(id)" looks up
        // "Minecraft:GetObjectById". A signature without "(" is used whole.
        String lookupKey = signature.contains("(") ? signature.substring(0, signature.indexOf('(')) : signature;
        String[] override = PARAM_OVERRIDES.get(lookupKey);
        if (override != null) {
            String[][] result = new String[override.length][2];
            for (int i = 0; i < override.length; i++) {
                String spec = override[i];
                // Only ": " with a space counts as the separator. "x:number" becomes a parameter
                // named "x:number" of type "any", and a spec starting with ": " also falls back to
                // "any" because colon is 0.
                int colon = spec.indexOf(": ");
                if (colon > 0) {
                    result[i][0] = spec.substring(0, colon);
                    // Skips the two characters of ": ", so "minCount: number" gives {"minCount",
                    // "number"}.
                    result[i][1] = spec.substring(colon + 2);
                } else {
                    result[i][0] = spec;
                    result[i][1] = "any";
                }
            }
            return result;
        }
        // With no override, parameter names come from the signature text itself, and every one is
        // typed "any".
        int paren = signature.indexOf('(');
        if (paren < 0) return new String[0][0];
        int close = signature.lastIndexOf(')');
        // Covers "()" (close is paren + 1), a missing ")" (close is -1) and a ")" before the "(".
        if (close <= paren + 1) return new String[0][0];
        String body = signature.substring(paren + 1, close).trim();
        // A lone "..." means no named parameters, so it yields an empty list rather than a
        // parameter called "...".
        if (body.isEmpty() || body.equals("...")) return new String[0][0];
        // Splits on commas and drops the whitespace around them, so "(a , b)" gives
        // {"a","any"},{"b","any"}. String.split removes trailing empty pieces, so "(a,)" yields
        // only "a".
        String[] names = body.split("\\s*,\\s*");
        String[][] result = new String[names.length][2];
        for (int i = 0; i < names.length; i++) {
            result[i][0] = names[i];
            result[i][1] = "any";
        }
        return result;
    }

    /**
     * A later call for the same key replaces the earlier type.
     */
    private static void putReturn(String key, String type) {
        RETURN_OVERRIDES.put(key, type);
    }

    /**
     * Get return type for a DLua entry.
     * An explicit override wins; otherwise the normalized type is used, with null for "nil".
     */
    private static String dluaReturnType(String type, String lookupKey) {
        // The override is checked before normalization, so it wins even when the passed type is
        // "void".
        String override = RETURN_OVERRIDES.get(lookupKey);
        if (override != null) return override;
        String normalized = dluaType(type);
        // A null result tells the caller there is no return type to declare. For example, "void"
        // becomes "nil" and then null, while a null or blank type becomes "any" and is kept.
        if ("nil".equals(normalized)) {
            return null;
        }
        return normalized;
    }

    /**
     * Maps Java-side type names to annotation types. Blank or null becomes "any", "void" becomes
     * "nil", "function" becomes "any", and every other name passes through unchanged.
     */
    private static String dluaType(String type) {
        if (type == null || type.isBlank()) return "any";
        return switch (type) {
            case "void" -> "nil";
            case "function" -> "any";
            case "Signal" -> "Signal";
            case "Connection" -> "Connection";
            default -> type;
        };
    }

    private static void appendMinecraftGetServiceDefinition(StringBuilder sb, List<DluaTypeSpec> serviceSpecs) {
        // Sorts the caller's list in place, so it must be mutable, and the caller sees the new
        // order afterwards. Locale.ROOT keeps the case-insensitive order the same whatever the
        // default locale is.
        serviceSpecs.sort(Comparator.comparing(spec -> spec.receiverName.toLowerCase(Locale.ROOT)));
        for (DluaTypeSpec spec : serviceSpecs) {
            // Each service gets an overload keyed on its literal name, so a call such as
            // GetService("Players") resolves to that service's type.
            sb.append("---@overload fun(self: Minecraft, serviceName: \"").append(spec.receiverName).append("\"): ")
                    .append(spec.typeName).append("\n");
        }
        // These annotation lines must come after the overloads and directly above the function
        // stub they describe. Names not covered by an overload fall back to the "any" return.
        sb.append("---@return any\n");
        sb.append("function Minecraft:GetService(serviceName) end\n\n");
    }


    /**
     * Builds the full text of extension.js: a data section of constant arrays and maps taken from
     * serviceSpecs, discovered enums and mixinData, then a fixed script that reads those
     * constants. The fixed script refers to GLOBAL_NAMES, MINECRAFT_METHODS, SERVICE_NAMES,
     * SERVICE_METHODS, ENUM_CATEGORIES, MIXIN_CLASSES and MIXIN_METHODS by name, so renaming any
     * of them here breaks completions and diagnostics.
     */
    private static void generateExtensionJs(Path extensionRoot, List<DluaTypeSpec> serviceSpecs,
                                            Optional<Path> sourceRoot, Map<String, List<String>> mixinData) throws IOException {
        StringBuilder sb = new StringBuilder();

        sb.append("// MLua VS Code Extension — auto-generated data section\n");
        sb.append("// Changes to service methods, enums, or globals should be made\n");
        sb.append("// in the Java source (PARAM_OVERRIDES, module registrations, etc.)\n");
        sb.append("// and regenerated via syncVscodeExtensionApi.\n\n");

        // --- GLOBAL_NAMES ---
        // Core globals
        sb.append("const GLOBAL_NAMES = [\n");
        // The script offers these names only where the line is empty or ends in a character that
        // is neither a word character nor a dot. It skips a name when the line already ends with
        // that name and a dot. "Minecraft" and "Enum" also get their own member completions after
        // a trailing dot.
        sb.append("  \"Minecraft\", \"Enum\", \"Require\", \"Signal\", \"task\", \"wait\",\n");
        sb.append("  \"typeof\", \"Vector2\", \"Vector3\", \"CFrame\", \"Color3\",\n");
        sb.append("  \"UDim\", \"UDim2\", \"Random\", \"DateTime\"\n");
        sb.append("];\n\n");

        // --- Minecraft service ---
        sb.append("const MINECRAFT_METHODS = [\n");
        // These are offered together with SERVICE_NAMES right after "Minecraft." is typed.
        sb.append("  \"GetService(serviceName)\", \"IsServer()\", \"IsClient()\", \"GetSide()\", \"Tick()\"\n");
        sb.append("];\n\n");

        // Pre-build: service names + method lists scanned from source
        List<String> serviceNames = new ArrayList<>();
        // Insertion order is kept, so SERVICE_METHODS lists services in the same relative order as
        // SERVICE_NAMES.
        LinkedHashMap<String, List<String>> serviceMethods = new LinkedHashMap<>();

        for (DluaTypeSpec spec : serviceSpecs) {
            // Only SERVICE entries produce names and method lists; other kinds are ignored in this
            // output.
            if (spec.kind() != MLuaDocBuilder.DocEntryType.SERVICE) continue;
            String name = spec.receiverName();
            // Every service goes into SERVICE_NAMES, even one with no scanned methods. The order
            // follows serviceSpecs and is not sorted.
            serviceNames.add(name);

            // Try to scan methods from source
            List<MLuaApiDocScanner.Entry> entries = new ArrayList<>();
            // With no source root, or when the class cannot be resolved to a source file, the
            // service still gets a name but no method list.
            if (sourceRoot.isPresent()) {
                Optional<String> sourcePath = resolveSourcePath(sourceRoot.get(), spec.sourceClassName());
                if (sourcePath.isPresent()) {
                    // Only the map's values are used; its keys play no part in the output.
                    Map<String, MLuaApiDocScanner.Entry> scanned = MLuaApiDocScanner.getEntries(
                            sourceRoot.get(), sourcePath.get(), name);
                    entries.addAll(scanned.values());
                }
            }

            // Lowercasing with Locale.ROOT keeps the order independent of the machine's default
            // locale. List.sort is stable, so signatures that are equal after lowercasing keep the
            // scanner's order.
            entries.sort(Comparator.comparing(e -> e.signature.toLowerCase(Locale.ROOT)));
            List<String> methods = new ArrayList<>();
            for (MLuaApiDocScanner.Entry e : entries) {
                // Entries for which no method name is derived are left out of the preview.
                String methodName = dluaMethodName(e, name);
                if (methodName == null) continue;
                // Extract just param names for the autocomplete preview
                String[][] params = dluaParamInfo(e.signature);
                List<String> paramNames = new ArrayList<>();
                // Only the first element of each parameter row is kept, so the preview shows names
                // without types. Rows named "pos" and "radius" for method "Spawn" give "Spawn(pos,
                // radius)", and no rows give "Spawn()".
                for (String[] p : params) paramNames.add(p[0]);
                methods.add(paramNames.isEmpty() ? methodName + "()" : methodName + "(" + String.join(", ", paramNames) + ")");
            }
            // A service with no methods gets no SERVICE_METHODS key. Both the completion provider
            // and the diagnostic pass fall back to an empty list for a missing key.
            if (!methods.isEmpty()) serviceMethods.put(name, methods);
        }

        // --- Enum data ---
        List<EnumInfo> enums = discoverEnums();
        List<String> enumNames = new ArrayList<>();
        for (EnumInfo e : enums) enumNames.add(e.name);

        // --- SERVICE_NAMES ---
        sb.append("const SERVICE_NAMES = [\n");
        for (int i = 0; i < serviceNames.size(); i++) {
            // Names are appended between quotes without escaping, so a name holding a double
            // quote, backslash or line break would end the string literal early.
            sb.append("  \"").append(serviceNames.get(i)).append("\"");
            // A comma follows every entry but the last. Services "A" and "B" give "A" with a comma
            // on one line, then "B" alone, with no trailing comma.
            sb.append(i + 1 < serviceNames.size() ? ",\n" : "\n");
        }
        sb.append("];\n\n");

        // --- SERVICE_METHODS ---
        sb.append("const SERVICE_METHODS = {\n");
        Iterator<Map.Entry<String, List<String>>> sit = serviceMethods.entrySet().iterator();
        while (sit.hasNext()) {
            Map.Entry<String, List<String>> e = sit.next();
            // Service names are written as bare object keys, unlike the quoted mixin keys below,
            // so each service name must be a valid JavaScript identifier or the generated file
            // will not parse.
            sb.append("  ").append(e.getKey()).append(": [");
            List<String> methods = e.getValue();
            for (int i = 0; i < methods.size(); i++) {
                // Method previews are also written unescaped, so parameter names must not contain
                // quotes or backslashes.
                sb.append("\"").append(methods.get(i)).append("\"");
                if (i + 1 < methods.size()) sb.append(", ");
            }
            sb.append("]");
            // A comma separates entries; none follows the last one.
            if (sit.hasNext()) sb.append(",");
            sb.append("\n");
        }
        sb.append("};\n\n");

        // --- ENUM_CATEGORIES ---
        sb.append("const ENUM_CATEGORIES = [\n");
        for (int i = 0; i < enumNames.size(); i++) {
            sb.append("  \"").append(enumNames.get(i)).append("\"");
            sb.append(i + 1 < enumNames.size() ? ",\n" : "\n");
        }
        sb.append("];\n\n");

        // --- MIXIN_CLASSES ---
        sb.append("const MIXIN_CLASSES = [\n");
        // Copying the key set lets it be sorted without touching mixinData, so MIXIN_CLASSES is
        // alphabetical whatever the map's order.
        List<String> sorted = new ArrayList<>(mixinData.keySet());
        Collections.sort(sorted);
        for (int i = 0; i < sorted.size(); i++) {
            // Class names are quoted but not escaped, so they must not contain a double quote or
            // backslash.
            sb.append("  \"").append(sorted.get(i)).append("\"");
            sb.append(i + 1 < sorted.size() ? ",\n" : "\n");
        }
        sb.append("];\n\n");

        // --- MIXIN_METHODS ---
        sb.append("const MIXIN_METHODS = {\n");
        // Entries come out in mixinData's own iteration order, not the sorted order used for
        // MIXIN_CLASSES above. Only the methods inside each entry are sorted.
        Iterator<Map.Entry<String, List<String>>> mit = mixinData.entrySet().iterator();
        while (mit.hasNext()) {
            Map.Entry<String, List<String>> e = mit.next();
            // Keys are quoted because class names may contain dots, which the completion script
            // splits on when suggesting segments. The script looks up this map by the exact string
            // typed as the first argument of a mixin call, so keys must match that spelling.
            sb.append("  \"").append(e.getKey()).append("\": [");
            List<String> methods = e.getValue();
            // Sort alphabetically
            Collections.sort(methods);
            for (int i = 0; i < methods.size(); i++) {
                // Every mixin method is stored with a "()" suffix. The completion script strips a
                // trailing "()" before matching and inserting, so a method listed as "render" is
                // offered as "render".
                sb.append("\"").append(methods.get(i)).append("()\"");
                if (i + 1 < methods.size()) sb.append(", ");
            }
            sb.append("]");
            if (mit.hasNext()) sb.append(",");
            sb.append("\n");
        }
        sb.append("};\n\n");

        // --- Static sections (same across runs) ---
        sb.append(
                "function activate(context) {\n" +
                "    const disposable = vscode.commands.registerCommand('mlua.openDocumentation', function () {\n" +
                "        const panel = vscode.window.createWebviewPanel('mluaDocs', 'MLua Documentation', vscode.ViewColumn.One, { enableScripts: true });\n" +
                "        const docPath = vscode.Uri.joinPath(context.extensionUri, 'resources', 'docs', 'index.html');\n" +
                "        panel.webview.html = getWebviewContent(docPath, context.extensionUri);\n" +
                "        function getWebviewContent(fileUri, extensionUri) {\n" +
                "            const filePath = fileUri.fsPath;\n" +
                "            const fs = require('fs');\n" +
                "            let html = fs.readFileSync(filePath, 'utf8');\n" +
                "            const resourceDir = vscode.Uri.joinPath(extensionUri, 'resources', 'docs');\n" +
                "            const onDiskPath = vscode.Uri.file(resourceDir.fsPath);\n" +
                "            const resourceUri = panel.webview.asWebviewUri(onDiskPath);\n" +
                "            html = html.replace(/src=\"([^\"]+)\"/g, (match, p1) => {\n" +
                "                const fullPath = vscode.Uri.joinPath(resourceDir, p1);\n" +
                "                return `src=\"${panel.webview.asWebviewUri(fullPath)}\"`;\n" +
                "            });\n" +
                "            html = html.replace(/href=\"([^\"]+)\"/g, (match, p1) => {\n" +
                "                if (p1.startsWith('http')) return match;\n" +
                "                const fullPath = vscode.Uri.joinPath(resourceDir, p1);\n" +
                "                return `href=\"${panel.webview.asWebviewUri(fullPath)}\"`;\n" +
                "            });\n" +
                "            return html;\n" +
                "        }\n" +
                "    });\n" +
                "    context.subscriptions.push(disposable);\n\n" +
                "    const mluaMode = { language: 'lua', scheme: 'file' };\n" +
                "    function suggestClassSegments(classPrefix) {\n" +
                "        const seen = new Set(), segments = [];\n" +
                "        for (const cls of MIXIN_CLASSES) {\n" +
                "            if (!cls.toLowerCase().startsWith(classPrefix.toLowerCase())) continue;\n" +
                "            if (cls.length === classPrefix.length) continue;\n" +
                "            const rest = cls.substring(classPrefix.length);\n" +
                "            const dot = rest.indexOf('.');\n" +
                "            const seg = dot >= 0 ? cls.substring(0, classPrefix.length + dot + 1) : cls;\n" +
                "            if (seen.has(seg)) continue;\n" +
                "            seen.add(seg);\n" +
                "            segments.push(seg);\n" +
                "        }\n" +
                "        segments.sort();\n" +
                "        return segments;\n" +
                "    }\n\n" +
                "    const MIXIN_OPTION_KEYS = {\n" +
                "        Inject: ['at', 'descriptor', 'callback'],\n" +
                "        Overwrite: ['descriptor', 'callback'],\n" +
                "        Redirect: ['at', 'target', 'descriptor', 'callback'],\n" +
                "        ModifyArg: ['at', 'target', 'index', 'descriptor', 'callback']\n" +
                "    };\n\n" +
                "    const MIXIN_AT_VALUES = ['HEAD', 'RETURN', 'TAIL'];\n\n" +
                "    function extractStringValue(argText) {\n" +
                "        const match = argText.trim().match(/^[\"']([^\"']*)[\"']$/);\n" +
                "        return match ? match[1] : '';\n" +
                "    }\n\n" +
                "    function analyzeMixinCall(textAfterOpen) {\n" +
                "        const args = [];\n" +
                "        let current = '';\n" +
                "        let inSingle = false;\n" +
                "        let inDouble = false;\n" +
                "        let escaped = false;\n" +
                "        let parenDepth = 0;\n" +
                "        let braceDepth = 0;\n" +
                "        let bracketDepth = 0;\n\n" +
                "        for (let i = 0; i < textAfterOpen.length; i++) {\n" +
                "            const ch = textAfterOpen[i];\n" +
                "            current += ch;\n\n" +
                "            if (escaped) {\n" +
                "                escaped = false;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if ((inSingle || inDouble) && ch === '\\\\') {\n" +
                "                escaped = true;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === \"'\" && !inDouble) {\n" +
                "                inSingle = !inSingle;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === '\"' && !inSingle) {\n" +
                "                inDouble = !inDouble;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (inSingle || inDouble) continue;\n\n" +
                "            if (ch === '(') {\n" +
                "                parenDepth++;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === ')') {\n" +
                "                if (parenDepth == 0 && braceDepth == 0 && bracketDepth == 0) {\n" +
                "                    return null;\n" +
                "                }\n" +
                "                parenDepth--;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === '{') {\n" +
                "                braceDepth++;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === '}') {\n" +
                "                braceDepth--;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === '[') {\n" +
                "                bracketDepth++;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === ']') {\n" +
                "                bracketDepth--;\n" +
                "                continue;\n" +
                "            }\n" +
                "            if (ch === ',' && parenDepth == 0 && braceDepth == 0 && bracketDepth == 0) {\n" +
                "                current = current.substring(0, current.length - 1);\n" +
                "                args.push(current);\n" +
                "                current = '';\n" +
                "            }\n" +
                "        }\n\n" +
                "        args.push(current);\n" +
                "        return {\n" +
                "            args,\n" +
                "            currentArgIndex: Math.max(0, args.length - 1),\n" +
                "            currentArgText: current,\n" +
                "            inSingle,\n" +
                "            inDouble,\n" +
                "            parenDepth,\n" +
                "            braceDepth,\n" +
                "            bracketDepth\n" +
                "        };\n" +
                "    }\n\n" +
                "    function getActiveMixinContext(document, position) {\n" +
                "        const offset = document.offsetAt(position);\n" +
                "        const textBefore = document.getText().substring(0, offset);\n" +
                "        const re = /:(Inject|Overwrite|Redirect|ModifyArg)\\s*\\(/g;\n" +
                "        const matches = [];\n" +
                "        let match;\n" +
                "        while ((match = re.exec(textBefore)) !== null) {\n" +
                "            matches.push({\n" +
                "                type: match[1],\n" +
                "                openIndex: match.index + match[0].length\n" +
                "            });\n" +
                "        }\n\n" +
                "        for (let i = matches.length - 1; i >= 0; i--) {\n" +
                "            const candidate = matches[i];\n" +
                "            const analysis = analyzeMixinCall(textBefore.substring(candidate.openIndex));\n" +
                "            if (!analysis) continue;\n" +
                "            return {\n" +
                "                type: candidate.type,\n" +
                "                className: extractStringValue(analysis.args[0] || ''),\n" +
                "                methodName: extractStringValue(analysis.args[1] || ''),\n" +
                "                argIndex: analysis.currentArgIndex,\n" +
                "                argText: analysis.currentArgText\n" +
                "            };\n" +
                "        }\n" +
                "        return null;\n" +
                "    }\n\n" +
                "    const provider1 = vscode.languages.registerCompletionItemProvider(mluaMode, {\n" +
                "        provideCompletionItems(document, position) {\n" +
                "            const lineText = document.lineAt(position).text;\n" +
                "            const linePrefix = lineText.substring(0, position.character);\n" +
                "            const items = [];\n\n" +
                "            // --- Mixin completions ---\n\n" +
                "            // 1. Method name: match : followed by partial word (suggest Overwrite/Inject/Redirect/ModifyArg)\n" +
                "            const mixinPartialMatch = linePrefix.match(/:([a-zA-Z]*)$/);\n" +
                "            if (mixinPartialMatch) {\n" +
                "                const partial = mixinPartialMatch[1] || '';\n" +
                "                const methods = ['Overwrite', 'Inject', 'Redirect', 'ModifyArg'].filter(m =>\n" +
                "                    m.toLowerCase().startsWith(partial.toLowerCase())\n" +
                "                );\n" +
                "                for (const m of methods) {\n" +
                "                    const item = new vscode.CompletionItem(m, vscode.CompletionItemKind.Method);\n" +
                "                    item.insertText = m + '(\"';\n" +
                "                    items.push(item);\n" +
                "                }\n" +
                "                if (methods.length > 0) return items;\n" +
                "            }\n\n" +
                "            // 2. Argument completions inside a mixin call (e.g. Mixin:Overwrite(...))\n" +
                "            const mixinContext = getActiveMixinContext(document, position);\n" +
                "            if (mixinContext) {\n" +
                "                if (mixinContext.argIndex === 0) {\n" +
                "                    const quoteMatch = mixinContext.argText.match(/[\"']([^\"']*)$/);\n" +
                "                    const classPrefix = quoteMatch ? quoteMatch[1] : '';\n" +
                "                    for (const s of suggestClassSegments(classPrefix)) {\n" +
                "                        items.push(new vscode.CompletionItem(s, vscode.CompletionItemKind.Class));\n" +
                "                    }\n" +
                "                    return items;\n" +
                "                }\n\n" +
                "                if (mixinContext.argIndex === 1) {\n" +
                "                    const partial = mixinContext.argText.match(/[\"']([^\"']*)$/);\n" +
                "                    const methodPrefix = partial ? partial[1] : '';\n" +
                "                    if (MIXIN_METHODS && MIXIN_METHODS[mixinContext.className]) {\n" +
                "                        for (const m of MIXIN_METHODS[mixinContext.className]) {\n" +
                "                            const mn = m.endsWith('()') ? m.substring(0, m.length - 2) : m;\n" +
                "                            if (!mn.toLowerCase().startsWith(methodPrefix.toLowerCase())) continue;\n" +
                "                            const item = new vscode.CompletionItem(mn, vscode.CompletionItemKind.Method);\n" +
                "                            if (methodPrefix) {\n" +
                "                                item.range = new vscode.Range(\n" +
                "                                    position.with(undefined, position.character - methodPrefix.length),\n" +
                "                                    position\n" +
                "                                );\n" +
                "                            }\n" +
                "                            items.push(item);\n" +
                "                        }\n" +
                "                    }\n" +
                "                    return items;\n" +
                "                }\n\n" +
                "                if (mixinContext.argIndex === 2) {\n" +
                "                    const optionKeys = MIXIN_OPTION_KEYS[mixinContext.type] || [];\n" +
                "                    const atValueMatch = mixinContext.argText.match(/\\bat\\s*=\\s*[\"']([^\"']*)$/);\n" +
                "                    if (atValueMatch) {\n" +
                "                        const atPrefix = atValueMatch[1];\n" +
                "                        for (const value of MIXIN_AT_VALUES) {\n" +
                "                            if (!value.toLowerCase().startsWith(atPrefix.toLowerCase())) continue;\n" +
                "                            const item = new vscode.CompletionItem(value, vscode.CompletionItemKind.EnumMember);\n" +
                "                            if (atPrefix) {\n" +
                "                                item.range = new vscode.Range(\n" +
                "                                    position.with(undefined, position.character - atPrefix.length),\n" +
                "                                    position\n" +
                "                                );\n" +
                "                            }\n" +
                "                            items.push(item);\n" +
                "                        }\n" +
                "                        return items;\n" +
                "                    }\n\n" +
                "                    const keyMatch = mixinContext.argText.match(/[,{]\\s*([A-Za-z_]*)$/);\n" +
                "                    if (keyMatch) {\n" +
                "                        const keyPrefix = keyMatch[1] || '';\n" +
                "                        for (const key of optionKeys) {\n" +
                "                            if (!key.toLowerCase().startsWith(keyPrefix.toLowerCase())) continue;\n" +
                "                            const item = new vscode.CompletionItem(key, vscode.CompletionItemKind.Property);\n" +
                "                            item.insertText = key + ' = ';\n" +
                "                            if (keyPrefix) {\n" +
                "                                item.range = new vscode.Range(\n" +
                "                                    position.with(undefined, position.character - keyPrefix.length),\n" +
                "                                    position\n" +
                "                                );\n" +
                "                            }\n" +
                "                            items.push(item);\n" +
                "                        }\n" +
                "                        return items;\n" +
                "                    }\n" +
                "                }\n\n" +
                "                return items;\n" +
                "            }\n\n" +
                "            // --- Non-mixin completions ---\n" +
                "            if (linePrefix.endsWith('Minecraft.')) {\n" +
                "                for (const s of SERVICE_NAMES) {\n" +
                "                    const item = new vscode.CompletionItem(s, vscode.CompletionItemKind.Method);\n" +
                "                    items.push(item);\n" +
                "                }\n" +
                "                for (const m of MINECRAFT_METHODS) {\n" +
                "                    items.push(new vscode.CompletionItem(m, vscode.CompletionItemKind.Method));\n" +
                "                }\n" +
                "            } else if (linePrefix.endsWith('Minecraft.GetService(enumName)')) {\n" +
                "                const item = new vscode.CompletionItem('Minecraft.GetService(\"' + enumName + '\")', vscode.CompletionItemKind.Snippet);\n" +
                "                items.push(item);\n" +
                "            } else {\n" +
                "                for (const service of SERVICE_NAMES) {\n" +
                "                    const idx = linePrefix.lastIndexOf(service + '.');\n" +
                "                    if (idx >= 0 && !linePrefix.substring(idx + service.length + 1).includes('(')) {\n" +
                "                        const methods = SERVICE_METHODS[service] || [];\n" +
                "                        for (const m of methods) {\n" +
                "                            const idx2 = m.indexOf('(');\n" +
                "                            if (m.match(/^\\w+/)) continue;\n" +
                "                            items.push(new vscode.CompletionItem(m, vscode.CompletionItemKind.Method));\n" +
                "                        }\n" +
                "                    }\n" +
                "                }\n" +
                "                if (linePrefix.endsWith('Enum.')) {\n" +
                "                    for (const c of ENUM_CATEGORIES) {\n" +
                "                        items.push(new vscode.CompletionItem(c, vscode.CompletionItemKind.Enum));\n" +
                "                    }\n" +
                "                }\n" +
                "                for (const g of GLOBAL_NAMES) {\n" +
                "                    if (linePrefix.endsWith(g + '.')) continue;\n" +
                "                    if (linePrefix.length === 0 || /[^\\w.]$/.test(linePrefix)) {\n" +
                "                        items.push(new vscode.CompletionItem(g, vscode.CompletionItemKind.Variable));\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "            return items;\n" +
                "        }\n" +
                "    }, '.', '\"', ':', '(');\n" +
                "    context.subscriptions.push(provider1);\n\n" +
                "    let mluaDiagnostics = vscode.languages.createDiagnosticCollection('mlua');\n" +
                "    const diagProvider = vscode.languages.registerCompletionItemProvider(mluaMode, {\n" +
                "        provideCompletionItems(document, position) {\n" +
                "            const items = [];\n" +
                "            const text = document.getText();\n" +
                "            const re = /Minecraft\\.GetService\\(\\s*[\"']?(\\w*)[\"']?\\s*\\)/g;\n" +
                "            let match;\n" +
                "            while ((match = re.exec(text)) !== null) {\n" +
                "                const svc = match[1];\n" +
                "                if (svc && !SERVICE_NAMES.includes(svc)) {\n" +
                "                    const range = new vscode.Range(document.positionAt(match.index), document.positionAt(match.index + match[0].length));\n" +
                "                    const diag = new vscode.Diagnostic(range, `Unknown service \"${svc}\". Did you mean one of: ${SERVICE_NAMES.join(', ')}?`, vscode.DiagnosticSeverity.Warning);\n" +
                "                    mluaDiagnostics.set(document.uri, [diag]);\n" +
                "                } else {\n" +
                "                }\n" +
                "            }\n" +
                "            const re2 = /(\\w+)\\.(\\w+)\\s*\\(/g;\n" +
                "            while ((match = re2.exec(text)) !== null) {\n" +
                "                const svc = match[1];\n" +
                "                if (SERVICE_NAMES.includes(svc)) {\n" +
                "                    const methodName = match[2];\n" +
                "                    const methods = SERVICE_METHODS[svc] || [];\n" +
                "                    const found = methods.some(m => m.startsWith(methodName + '(') || m === methodName);\n" +
                "                    if (!found) {\n" +
                "                        const range = new vscode.Range(document.positionAt(match.index), document.positionAt(match.index + match[0].length));\n" +
                "                        const diag = new vscode.Diagnostic(range, `Unknown method \"${svc}.${methodName}\".`, vscode.DiagnosticSeverity.Warning);\n" +
                "                        mluaDiagnostics.set(document.uri, [diag]);\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "            return items;\n" +
                "        }\n" +
                "    });\n" +
                "    context.subscriptions.push(diagProvider);\n\n" +
                "    const sidebarProvider = new MLSidebarProvider(context.extensionUri);\n" +
                "    context.subscriptions.push(vscode.window.registerWebviewViewProvider('mlua-sidebar', sidebarProvider));\n\n" +
                "    const syncCommand = vscode.commands.registerCommand('mlua.syncRuntime', function () {\n" +
                "        const wsFolders = vscode.workspace.workspaceFolders;\n" +
                "        if (!wsFolders) {\n" +
                "            vscode.window.showErrorMessage('No workspace folder open');\n" +
                "            return;\n" +
                "        }\n" +
                "        const rootPath = wsFolders[0].uri.fsPath;\n" +
                "        const fs = require('fs');\n" +
                "        const path = require('path');\n" +
                "        const srcDir = path.join(rootPath, 'mlua-runtime');\n" +
                "        const destDir = path.join(rootPath, 'run', 'mlua');\n" +
                "        const mcmetaPath = path.join(rootPath, 'run', 'mlua', 'mc.lua');\n" +
                "        function copyRecursive(src, dest) {\n" +
                "            if (!fs.existsSync(src)) {\n" +
                "                vscode.window.showErrorMessage('Source directory not found: ' + src);\n" +
                "                return;\n" +
                "            }\n" +
                "            if (!fs.existsSync(dest)) fs.mkdirSync(dest, { recursive: true });\n" +
                "            const entries = fs.readdirSync(src, { withFileTypes: true });\n" +
                "            for (const entry of entries) {\n" +
                "                const srcPath = path.join(src, entry.name);\n" +
                "                const destPath = path.join(dest, entry.name);\n" +
                "                if (entry.isDirectory()) {\n" +
                "                    copyRecursive(srcPath, destPath);\n" +
                "                } else {\n" +
                "                    if (entry.name.endsWith('.lua')) {\n" +
                "                        fs.copyFileSync(srcPath, destPath);\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        try {\n" +
                "            copyRecursive(srcDir, destDir);\n" +
                "            vscode.window.showInformationMessage('MLua runtime synced successfully to ' + destDir);\n" +
                "        } catch (e) {\n" +
                "            vscode.window.showErrorMessage('Sync failed: ' + e.message);\n" +
                "        }\n" +
                "    });\n" +
                "    context.subscriptions.push(syncCommand);\n" +
                "}\n\n" +
                "class MLSidebarProvider {\n" +
                "    constructor(extensionUri) {\n" +
                "        this._extensionUri = extensionUri;\n" +
                "    }\n\n" +
                "    resolveWebviewView(webviewView) {\n" +
                "        webviewView.webview.options = { enableScripts: true };\n" +
                "        webviewView.webview.html = this._getHtmlForWebview(webviewView.webview);\n" +
                "    }\n\n" +
                "    _getHtmlForWebview(webview) {\n" +
                "        return `<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style>\n" +
                "    body { padding:10px; font-family:system-ui,sans-serif; color:#ccc; background:#1e1e1e; }\n" +
                "    h1 { font-size:14px; border-bottom:1px solid #333; padding-bottom:8px; }\n" +
                "    .section { margin-top:16px; }\n" +
                "    .section h2 { font-size:12px; text-transform:uppercase; color:#888; }\n" +
                "    .section a { display:block; padding:4px 0; color:#4fc1ff; text-decoration:none; font-size:13px; }\n" +
                "    .section a:hover { color:#80d4ff; }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<h1>MLua</h1>\n" +
                "<div class=\"section\">\n" +
                "    <h2>Documentation</h2>\n" +
                "    <a href=\"#\" onclick=\"openDocs()\">Open MLua Docs</a>\n" +
                "    <a href=\"#\" onclick=\"syncRuntime()\">Sync Runtime</a>\n" +
                "</div>\n" +
                "<script>\n" +
                "    const vscode = acquireVsCodeApi();\n" +
                "    function openDocs() { vscode.postMessage({command:'openDocs'}); }\n" +
                "    function syncRuntime() { vscode.postMessage({command:'syncRuntime'}); }\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>`;\n" +
                "    }\n" +
                "}\n\n" +
                "module.exports = { activate, deactivate };\n" +
                "function deactivate() {}\n");
        // The whole text is built in memory first, so an exception from source scanning or enum
        // discovery is thrown before anything is written.
        write(extensionRoot.resolve("extension.js"), sb.toString());
    }

    private static void generateSettingsJson(Path apiDir) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"Lua.workspace.checkThirdParty\": false,\n");
        sb.append("  \"Lua.workspace.library\": [\n");
        // "${workspaceFolder}" is written literally, for the editor to expand.
        sb.append("    \"${workspaceFolder}/.vscode/mlua\"\n");
        sb.append("  ],\n");
        // Names listed here are treated by the Lua language server as defined globals.
        sb.append("  \"Lua.diagnostics.globals\": [\n");
        sb.append("    \"Minecraft\", \"Enum\", \"Require\", \"Signal\", \"task\", \"wait\",\n");
        sb.append("    \"typeof\", \"Vector2\", \"Vector3\", \"CFrame\", \"Color3\",\n");
        sb.append("    \"UDim\", \"UDim2\", \"Random\", \"DateTime\"\n");
        sb.append("  ]\n");
        sb.append("}\n");
        write(apiDir.resolve("settings.json"), sb.toString());
    }

    // Collects the non-private, non-static method names of every top-level net.minecraft class on the classpath.
    private static Map<String, List<String>> scanMinecraftClasses() {
        Map<String, List<String>> result = new LinkedHashMap<>();
        // The mlua.minecraft.classpath property takes precedence over java.class.path. An empty
        // value is treated the same as an unset one.
        String cp = System.getProperty("mlua.minecraft.classpath");
        if (cp == null || cp.isEmpty()) cp = System.getProperty("java.class.path");
        if (cp == null || cp.isEmpty()) {
            System.err.println("[MLuaDoc] No classpath found for mixin scan, skipping");
            return result;
        }
        String[] parts = cp.split(File.pathSeparator);
        System.err.println("[MLuaDoc] Scanning " + parts.length + " classpath entries for Minecraft classes");
        for (String entry : parts) {
            File f = new File(entry);
            if (!f.exists()) { System.err.println("[MLuaDoc]   skipping missing: " + entry); continue; }
            // Class directories (the build's target/classes) are walked; of the files, only those
            // ending in ".jar" are read.
            if (f.isDirectory()) { scanMinecraftClassDir(f.toPath(), result); continue; }
            if (!f.getName().endsWith(".jar")) { System.err.println("[MLuaDoc]   skipping not-jar: " + entry); continue; }
            int classesFromJar = 0;
            try (ZipFile zip = new ZipFile(f)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry ze = entries.nextElement();
                    String name = ze.getName();
                    if (!name.startsWith("net/minecraft/") || !name.endsWith(".class")) continue;
                    // Names containing '$' are skipped, which drops nested and anonymous classes.
                    // It also drops any top-level class whose own name contains '$'.
                    if (name.contains("$")) continue;
                    // This strips the six characters of ".class" and turns jar path separators
                    // into dots. For example, "net/minecraft/core/Foo.class" becomes
                    // "net.minecraft.core.Foo".
                    String className = name.substring(0, name.length() - 6).replace('/', '.');
                    // The first jar on the classpath that contains a class wins. Later copies are
                    // skipped, so classpath order decides which method list is kept.
                    if (result.containsKey(className)) continue;
                    List<String> methodNames = new ArrayList<>();
                    // The class is still recorded when parsing fails. The catch sits inside the
                    // entry loop and the put follows it, so a class that cannot be parsed is
                    // stored with whatever names were collected before the failure, possibly none.
                    try (InputStream is = zip.getInputStream(ze)) {
                        readMethodNames(is, name, methodNames);
                    } catch (Exception ignored) {}
                    result.put(className, methodNames);
                    classesFromJar++;
                }
            } catch (Exception e) {
                System.err.println("[MLuaDoc]   failed to scan jar: " + f.getName() + " (" + e.getMessage() + ")");
                continue;
            }
            if (classesFromJar > 0) System.err.println("[MLuaDoc]   found " + classesFromJar + " mc classes in: " + f.getName());
            else System.err.println("[MLuaDoc]   no mc classes: " + f.getName());
        }
        System.err.println("[MLuaDoc] Scanned " + result.size() + " Minecraft classes");
        return result;
    }

    /**
     * Adds the top-level net.minecraft classes under a class directory, with the same rules as the
     * jar scan above (a class already found earlier on the classpath is kept).
     */
    private static void scanMinecraftClassDir(Path dir, Map<String, List<String>> result) {
        Path mcDir = dir.resolve("net").resolve("minecraft");
        if (!Files.isDirectory(mcDir)) { System.err.println("[MLuaDoc]   no mc classes: " + dir); return; }
        int found = 0;
        try (Stream<Path> files = Files.walk(mcDir)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                if (!name.endsWith(".class") || name.contains("$")) continue;
                String className = name.substring(0, name.length() - 6).replace('/', '.');
                if (result.containsKey(className)) continue;
                List<String> methodNames = new ArrayList<>();
                try (InputStream is = Files.newInputStream(file)) {
                    readMethodNames(is, name, methodNames);
                } catch (Exception ignored) {}
                result.put(className, methodNames);
                found++;
            }
        } catch (IOException e) {
            System.err.println("[MLuaDoc]   failed to scan dir: " + dir + " (" + e.getMessage() + ")");
        }
        System.err.println("[MLuaDoc]   found " + found + " mc classes in: " + dir);
    }

    private static void readMethodNames(InputStream is, String name, List<String> methodNames) throws IOException {
        JavaClass jc = new ClassParser(is, name).parse();
        for (Method m : jc.getMethods()) {
            // The "<" test excludes <init> and <clinit>.
            if (m.isPrivate() || m.isStatic() || m.getName().startsWith("<")) continue;
            String mn = m.getName();
            // Names exactly "m_" and names longer than 60 characters are dropped.
            if (mn.startsWith("<") || mn.equals("m_") || mn.length() > 60) continue;
            // Each name is listed once, in declaration order, even when it is
            // overloaded.
            if (!methodNames.contains(mn)) methodNames.add(mn);
        }
    }

    private static void write(Path path, String text) throws IOException {
        // Parent directories are created first. An existing file is overwritten.
        Files.createDirectories(path.getParent());
        Files.writeString(path, text, StandardCharsets.UTF_8);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title><style>"
                + "*{margin:0;padding:0;box-sizing:border-box}\n"
                + ":root{--bg-0:#121215;--bg-100:#191a1f;--bg-200:#202227;--bg-300:#272930;--text:#e5e7eb;--text-em:#ffffff;--text-muted:#d1d5db;--link:#60a5fa;--border:rgba(208,217,251,0.12);--border-em:rgba(208,217,251,0.16);--hover:rgba(208,217,251,0.08);--active:rgba(208,217,251,0.12);--blue-700:#3b82f6;--green-500:#22c55e;--red-800:#ef4444;--yellow-400:#eab308;--radius:8px}\n"
                + "body{font-family:-apple-system,BlinkMacSystemFont,'Segoe UI',Roboto,'Helvetica Neue',Arial,sans-serif;background:var(--bg-0);color:var(--text);font-size:16px;line-height:1.6;display:flex;min-height:100vh;overflow:hidden}\n"
                + "::-webkit-scrollbar{width:8px}::-webkit-scrollbar-track{background:transparent}::-webkit-scrollbar-thumb{background:var(--bg-300);border-radius:4px}::-webkit-scrollbar-thumb:hover{background:var(--text-muted)}\n"
                + ".app{display:flex;width:100%;height:100vh}\n"
                + ".sidebar{width:300px;min-width:300px;background:var(--bg-0);border-right:1px solid var(--border);display:flex;flex-direction:column;height:100vh}\n"
                + ".sidebar-header{padding:20px 24px;border-bottom:1px solid var(--border)}\n"
                + ".sidebar-logo{font-size:20px;font-weight:700;color:var(--text-em);text-decoration:none;margin-bottom:16px}\n"
                + ".sidebar-logo span{color:var(--link)}\n"
                + ".sidebar-search{position:relative;margin-bottom:8px}\n"
                + ".sidebar-search input{width:100%;background:var(--bg-200);border:1px solid var(--border);border-radius:6px;padding:8px 12px 8px 32px;color:var(--text-em);font-size:13px;outline:none;transition:border-color 0.15s}\n"
                + ".sidebar-search input:focus{border-color:var(--link)}\n"
                + ".sidebar-search::before{content:'\ud83d\udd0d';position:absolute;left:10px;top:50%;transform:translateY(-50%);font-size:12px;opacity:0.5}\n"
                + ".sidebar-content{flex:1;overflow-y:auto;padding:16px 12px}\n"
                + ".sidebar-item{margin-bottom:4px}\n"
                + ".sidebar-row{display:flex;align-items:center;padding:8px 12px;border-radius:6px;cursor:pointer;transition:all 0.15s;text-decoration:none;color:var(--text);font-size:14px;justify-content:space-between}\n"
                + ".sidebar-row:hover{background:var(--hover);color:var(--text-em)}\n"
                + ".sidebar-row.active{background:var(--active);color:var(--link);font-weight:500}\n"
                + ".sidebar-arrow{width:16px;height:16px;display:flex;align-items:center;justify-content:center;color:var(--text-muted);transition:transform 0.2s}\n"
                + ".sidebar-arrow.open{transform:rotate(90deg)}\n"
                + ".sidebar-arrow::before{content:'\u25b6';font-size:8px}\n"
                + ".sidebar-children{padding-left:16px;display:none}\n"
                + ".sidebar-children.open{display:block}\n"
                + ".main{flex:1;min-width:0;display:flex;flex-direction:column;background:var(--bg-200);position:relative}\n"
                + ".search-overlay{position:absolute;top:56px;left:0;right:0;bottom:0;background:var(--bg-0);z-index:100;display:none;flex-direction:column;padding:32px 64px}\n"
                + ".search-overlay.open{display:flex}\n"
                + ".search-results{flex:1;overflow-y:auto}\n"
                + ".search-result-item{padding:16px;border-bottom:1px solid var(--border);text-decoration:none;display:block;border-radius:8px;transition:background 0.15s}\n"
                + ".search-result-item:hover{background:var(--hover)}\n"
                + ".search-result-title{font-weight:600;color:var(--link);margin-bottom:4px;display:flex;align-items:center;gap:8px}\n"
                + ".search-result-type{font-size:11px;text-transform:uppercase;color:var(--text-muted);background:var(--bg-200);padding:2px 6px;border-radius:4px}\n"
                + ".search-result-desc{font-size:14px;color:var(--text-muted)}\n"
                + ".topbar{background:var(--bg-0);border-bottom:1px solid var(--border);padding:12px 32px;display:flex;align-items:center;min-height:56px}\n"
                + ".topbar-breadcrumb{font-size:13px;color:var(--text-muted);display:flex;align-items:center;gap:8px}\n"
                + ".topbar-breadcrumb a{color:var(--text-muted);text-decoration:none}\n"
                + ".topbar-breadcrumb a:hover{color:var(--text-em)}\n"
                + ".topbar-breadcrumb .sep{color:var(--border-em)}\n"
                + ".topbar-breadcrumb .current{color:var(--text-em);font-weight:500}\n"
                + ".content-scroll{flex:1;overflow-y:auto}\n"
                + ".content{padding:48px 64px 96px;max-width:1000px;margin:0 auto}\n"
                + "h1{font-size:40px;font-weight:700;color:var(--text-em);margin-bottom:12px;letter-spacing:-0.5px}\n"
                + ".desc{font-size:20px;color:var(--text-muted);margin-bottom:40px;line-height:1.5}\n"
                + "h2{font-size:24px;font-weight:600;color:var(--text-em);margin-top:56px;margin-bottom:20px;padding-bottom:12px;border-bottom:1px solid var(--border)}\n"
                + "pre{background:var(--bg-200);border:1px solid var(--border);border-radius:var(--radius);padding:20px;margin-bottom:24px;overflow-x:auto}\n"
                + "code{font-family:'JetBrains Mono','Fira Code',monospace;font-size:14px}\n"
                + "table{width:100%;border-collapse:collapse;margin-bottom:32px}\n"
                + "th{text-align:left;font-size:12px;text-transform:uppercase;letter-spacing:1px;color:var(--text-muted);padding:12px 16px;background:var(--bg-0);border-bottom:2px solid var(--border)}\n"
                + "td{padding:12px 16px;border-bottom:1px solid var(--border);font-size:14px}\n"
                + ".member{background:var(--bg-0);border:1px solid var(--border);border-radius:var(--radius);padding:24px;margin-bottom:20px}\n"
                + ".member-header{display:flex;align-items:flex-start;gap:8px;flex-wrap:wrap}.member-name{color:var(--link);font-weight:600;font-size:18px}.member-flags{margin-left:auto;white-space:nowrap}\n"
                + ".member-name a{color:inherit;text-decoration:none}\n"
                + ".member-desc{color:var(--text-muted);font-size:15px}\n"
                + ".badge{font-size:10px;font-weight:700;padding:2px 6px;border-radius:4px;text-transform:uppercase;margin-right:6px}\n"
                + ".badge.server{background:rgba(242,186,42,0.15);color:var(--yellow-400)}\n"
                + ".badge.client{background:rgba(82,139,255,0.15);color:var(--link)}\n"
                + ".callout{padding:16px 20px;border-radius:var(--radius);margin-bottom:32px;border-left:4px solid}\n"
                + ".callout.info{background:rgba(82,139,255,0.05);border-color:var(--link)}\n"
                + ".badge.read{background:rgba(82,139,255,0.15);color:var(--link)}\n"
                + ".badge.shared{background:rgba(208,217,251,0.08);color:var(--text-muted)}\n"
                + ".badge.write{background:rgba(242,186,42,0.15);color:var(--yellow-400)}\n"
                + ".badge.call{background:rgba(57,197,130,0.15);color:var(--green-500)}\n"
                + ".badge.both{background:rgba(168,85,247,0.15);color:#a855f7}\n"
                + ".badge.registry{background:rgba(236,72,153,0.15);color:#ec4899}\n"
                + ".badge.inherited{background:rgba(107,114,128,0.15);color:#9ca3af}\n"
                + ".inherits-from{color:var(--text-muted);font-size:14px;margin-bottom:16px;padding:8px 12px;background:var(--bg-100);border-radius:6px;display:inline-block}\n"
                + "</style></head><body>" + body + "<script>\n"
                + "function highlightCode(){"
                + "document.querySelectorAll('pre code').forEach(function(e){"
                + "e.innerHTML=e.textContent.replace(/[&<>]/g,function(c){return{'&':'&amp;','<':'&lt;','>':'&gt;'}[c]}).replace("
                + "/--\\[\\[[\\s\\S]*?\\]\\]|--[^\\n]*|\\/\\*[\\s\\S]*?\\*\\/|\\/\\/[^\\n]*|\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|\\b(?:and|break|do|else|elseif|end|false|for|function|if|in|local|nil|not|or|repeat|return|then|true|until|while|goto|continue)\\b|\\b(?:abstract|assert|boolean|byte|case|catch|char|class|const|default|do|double|else|enum|extends|false|final|finally|float|for|goto|if|implements|import|instanceof|int|interface|long|native|new|null|package|private|protected|public|return|short|static|strictfp|super|switch|synchronized|this|throw|throws|transient|true|try|void|volatile|while|var|yield|record|sealed|permits)\\b|\\b(\\d+(?:\\.\\d+)?)\\b|\\b(Minecraft|Enum|Require|Vector3|Vector2|CFrame|Color3|UDim|print|warn|pairs|ipairs|pcall|xpcall|tostring|tonumber|type|typeof|wait|error|assert|Instance)\\b|@(\\w+)\\b|:(\\w+)\\b/g"
                + ",function(m,c1,c2,c3,c4){if(c1)return'<span style=\"color:#a78bfa\">'+c1+'</span>';if(c2)return'<span style=\"color:#facc15\">'+c2+'</span>';if(c3)return'<span style=\"color:#facc15\">@'+c3+'</span>';if(c4)return':<span style=\"color:#facc15\">'+c4+'</span>';if(m[0]=='-'||m[0]=='/')return'<span style=\"color:#4ade80\">'+m+'</span>';if(m[0]=='\"'||m[0]==\"'\")return'<span style=\"color:#fb923c\">'+m+'</span>';return'<span style=\"color:#60a5fa\">'+m+'</span>'})"
                + "})}\n"
                + "highlightCode();\n"
                + "function toggleFolder(row) {\n"
                + "  const item = row.parentElement;\n"
                + "  const children = item.querySelector('.sidebar-children');\n"
                + "  const arrow = item.querySelector('.sidebar-arrow');\n"
                + "  if (children) {\n"
                + "    const isOpening = !children.classList.contains('open');\n"
                + "    children.classList.toggle('open', isOpening);\n"
                + "    if (arrow) arrow.classList.toggle('open', isOpening);\n"
                + "  }\n"
                + "}\n"
                + "</script></body></html>";
    }

    private static String page(String title, String sidebar, String content) {
        return html(title, "<div class=\"app\">" + sidebar + "<div class=\"main\"><div class=\"topbar\"><div class=\"topbar-breadcrumb\"><a href=\"#\">MLua</a><span class=\"sep\">/</span><span class=\"current\">" + title + "</span></div></div><div class=\"content-scroll\">" + content + "</div></div></div>");
    }

    private static String sLink(String href, String label, boolean active) {
        return "<div class=\"sidebar-item\"><a class=\"sidebar-row" + (active ? " active" : "") + "\" href=\"" + href + "\">" + label + "</a></div>";
    }

    /**
     * Expanded sets "open" on both the arrow and the children, matching the state toggleFolder
     * produces. toggleFolder finds both by class inside this sidebar-item.
     */
    private static String sFolder(String label, String content, boolean expanded) {
        return "<div class=\"sidebar-item\">\n" +
            "  <div class=\"sidebar-row\" onclick=\"toggleFolder(this)\">\n" +
            "    <span>" + label + "</span>\n" +
            "    <div class=\"sidebar-arrow" + (expanded ? " open" : "") + "\"></div>\n" +
            "  </div>\n" +
            "  <div class=\"sidebar-children" + (expanded ? " open" : "") + "\">\n" +
            "    " + content + "\n" +
            "  </div>\n" +
            "</div>";
    }

    private static List<MLuaDocBuilder.DocEntry> moduleEntries(MLuaDocBuilder.DocEntryType type) {
        MLuaDocBuilder builder = new MLuaDocBuilder();
        // Every call builds a new builder and runs documentation generation for all loaded
        // modules, then keeps only the requested type in builder order.
        MLuaModuleLoader.get().generateDocs(builder);
        List<MLuaDocBuilder.DocEntry> result = new ArrayList<>();
        for (MLuaDocBuilder.DocEntry entry : builder.entries()) {
            if (entry.type() == type) result.add(entry);
        }
        return result;
    }

    // Entries directly under the prefix become links; deeper entries are grouped into collapsible subfolders.
    private static String renderModuleTree(List<MLuaDocBuilder.DocEntry> entries, String prefix, String p, String current) {
        StringBuilder direct = new StringBuilder();
        Map<String, List<MLuaDocBuilder.DocEntry>> subfolders = new LinkedHashMap<>();

        for (MLuaDocBuilder.DocEntry entry : entries) {
            String fp = entry.filePath();
            // This removes every ".html", not only a trailing one. The result is compared with
            // current, which holds the path without the extension.
            String withoutExt = fp.replace(".html", "");
            int slash = fp.lastIndexOf('/');
            // An entry with no slash is always a direct link at whatever level it is rendered.
            if (slash < 0) {
                direct.append(sLink(p + fp, entry.name(), current.equals(withoutExt)));
                continue;
            }
            String dir = fp.substring(0, slash);
            if (dir.equals(prefix)) {
                direct.append(sLink(p + fp, entry.name(), current.equals(withoutExt)));
                continue;
            }
            if (dir.startsWith(prefix + ".")) {
                String rest = dir.substring(prefix.length() + 1);
                String top = rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest;
                subfolders.computeIfAbsent(top, k -> new ArrayList<>()).add(entry);
            }
        }

        StringBuilder tree = new StringBuilder();
        tree.append(direct);
        for (var sf : subfolders.entrySet()) {
            String displayName = sf.getKey().substring(0, 1).toUpperCase() + sf.getKey().substring(1);
            String subtreePrefix = prefix + "." + sf.getKey();
            // Both '/' and '.' after the prefix are checked so that "mods.tool" does not expand
            // for a current page under "mods.tools". The folder opens when current is the folder
            // itself, a file in it, or a deeper folder.
            boolean expanded = current.equals(subtreePrefix)
                || current.startsWith(subtreePrefix + "/")
                || current.startsWith(subtreePrefix + ".");
            tree.append(sFolder(displayName, renderModuleTree(sf.getValue(), subtreePrefix, p, current), expanded));
        }
        return tree.toString();
    }

    private static String appendNavLinkIfMissing(String nav, String href, String label, boolean active) {
        // This is a plain substring test on the whole nav HTML. Any occurrence of the href text,
        // including one inside a longer href, counts as already present.
        return nav.contains(href) ? nav : nav + sLink(href, label, active);
    }

    // Preferred names come first in their given order, other discovered sections follow alphabetically.
    private static List<NestedSectionInfo> discoverNestedSections(String sourcePath, String rootReceiver, String slugPrefix, List<String> preferredOrder) {
        List<NestedSectionInfo> fallback = new ArrayList<>();
        for (String name : preferredOrder) {
            fallback.add(new NestedSectionInfo(name, slugPrefix + kebabCase(name)));
        }

        if (sourceRoot == null) return fallback;

        List<String> receivers = MLuaApiDocScanner.discoverReceiverPaths(sourceRoot, sourcePath, rootReceiver);
        Map<String, NestedSectionInfo> discovered = new LinkedHashMap<>();
        for (String receiver : receivers) {
            // Only direct children of the root are kept. "Registry.Items" gives "Items", while
            // "Registry.Items.Foo" is skipped by the dot check below.
            if (!receiver.startsWith(rootReceiver + ".") || rootReceiver.equals(receiver)) continue;
            String name = receiver.substring(rootReceiver.length() + 1);
            if (name.isBlank() || name.contains(".")) continue;
            discovered.putIfAbsent(name, new NestedSectionInfo(name, slugPrefix + kebabCase(name)));
        }

        // When nothing is discovered, every preferred name is returned, even names absent from the
        // source. Once something is discovered, preferred names that were not found are left out.
        if (discovered.isEmpty()) return fallback;

        List<NestedSectionInfo> result = new ArrayList<>();
        for (String name : preferredOrder) {
            // Removing each preferred name means it cannot appear a second time among the extras.
            NestedSectionInfo info = discovered.remove(name);
            if (info != null) result.add(info);
        }

        List<NestedSectionInfo> extras = new ArrayList<>(discovered.values());
        // Extras are sorted case-insensitively under Locale.ROOT, so the order does not depend on
        // the platform locale.
        extras.sort(Comparator.comparing(info -> info.name.toLowerCase(Locale.ROOT)));
        result.addAll(extras);
        return result;
    }

    private static List<NestedSectionInfo> discoverRegistrySections() {
        // The source path is resolved under sourceRoot, and the slugs take the form
        // "registry-<kebab name>".
        return discoverNestedSections("minecraft/service/MLuaRegistryService.java", "Registry", "registry-", REGISTRY_SECTION_ORDER);
    }

    private static String kebabCase(String value) {
        // "DamageSource" becomes "damage-source". Only a lowercase letter or digit followed by an
        // uppercase letter is split, so "HTTPServer" becomes "httpserver".
        return value.replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
    }

    private static String normalizeDocAlias(String value) {
        // Aliases are lowercased under Locale.ROOT and trimmed, so lookups must normalize the same
        // way.
        return value.toLowerCase(Locale.ROOT).trim();
    }

    private static void putDocAlias(Map<String, String> hrefs, String alias, String href) {
        if (alias == null || alias.isBlank() || href == null || href.isBlank()) return;
        // The first href stored for an alias is kept, and null or blank aliases and hrefs are
        // ignored.
        hrefs.putIfAbsent(normalizeDocAlias(alias), href);
    }

    // Every string of an entry becomes an alias for the page named by its second element.
    private static void putStaticDocAliases(Map<String, String> hrefs, List<String[]> entries) {
        for (String[] entry : entries) {
            // Each entry needs at least two elements, or indexing [1] throws. Index 1 is itself
            // registered as an alias too. For example, {"Vector3", "vector3.html"} maps both
            // "vector3" and "vector3.html" to "../vector3.html".
            String href = "../" + entry[1];
            for (int i = 0; i < entry.length; i++) {
                putDocAlias(hrefs, entry[i], href);
            }
        }
    }

    private record NestedSectionInfo(String name, String slug) {}

    /**
     * Each entry is {label, path}. A link is active when its path without ".html" equals current,
     * e.g. "services/world.html" for "services/world".
     */
    private static String renderStaticLinks(List<String[]> entries, String p, String current) {
        StringBuilder out = new StringBuilder();
        for (String[] entry : entries)
            out.append(sLink(p + entry[1], entry[0], current.equals(entry[1].replace(".html", ""))));
        return out.toString();
    }

    /** Maps normalized type aliases to their documentation hrefs, from static docs, enums, registry sections and modules. */
    private static Map<String, String> docHrefIndex() {
        // Every href starts with "../", so it resolves only from a page exactly one directory
        // deep.
        Map<String, String> hrefs = new LinkedHashMap<>();
        putStaticDocAliases(hrefs, STATIC_CLASS_DOCS);
        putStaticDocAliases(hrefs, STATIC_SERVICE_DOCS);
        putStaticDocAliases(hrefs, STATIC_ENUM_DOCS);
        putStaticDocAliases(hrefs, STATIC_DATA_TYPE_DOCS);
        putStaticDocAliases(hrefs, STATIC_LIBRARY_DOCS);
        for (EnumInfo ei : discoverEnums()) {
            putDocAlias(hrefs, ei.name, "../enums/" + ei.fileName + ".html");
            putDocAlias(hrefs, ei.fileName, "../enums/" + ei.fileName + ".html");
        }
        for (NestedSectionInfo info : discoverRegistrySections()) {
            // Each registry section gets two aliases, "Registry.X" and "RegistryX", and both point
            // to the same page.
            putDocAlias(hrefs, "Registry." + info.name, "../services/" + info.slug + ".html");
            putDocAlias(hrefs, "Registry" + info.name, "../services/" + info.slug + ".html");
        }
        for (MLuaDocBuilder.DocEntry entry : moduleEntries(MLuaDocBuilder.DocEntryType.SERVICE))
            putDocAlias(hrefs, entry.name(), "../" + entry.filePath());
        for (MLuaDocBuilder.DocEntry entry : moduleEntries(MLuaDocBuilder.DocEntryType.CLASS))
            putDocAlias(hrefs, entry.name(), "../" + entry.filePath());
        return hrefs;
    }

    private static String sidebar(String current) {
        // The relative prefix is one "../" per slash in the current page id, so "guides/scripts"
        // gets "../" and "index" gets "./". Every sidebar href is built on this prefix.
        long slashes = current.chars().filter(ch -> ch == '/').count();
        String p = "";
        for (int i = 0; i < slashes; i++) p += "../";
        if (p.isEmpty()) p = "./";

        String intro = sLink(p + "index.html", "Overview", current.equals("index")) +
            sLink(p + "guides/getting-started.html", "Getting Started", current.equals("guides/getting-started")) +
            sLink(p + "guides/scripts.html", "Script Files", current.equals("guides/scripts")) +
            sLink(p + "guides/network-guide.html", "Network Guide", current.equals("guides/network-guide")) +
            sLink(p + "guides/commands-guide.html", "Commands Guide", current.equals("guides/commands-guide")) +
            sLink(p + "guides/mod-integration.html", "Mod Integration", current.equals("guides/mod-integration")) +
            sLink(p + "guides/addons.html", "Addon API", current.equals("guides/addons"));

            String services = renderModuleTree(moduleEntries(MLuaDocBuilder.DocEntryType.SERVICE), "services", p, current);
            services = appendNavLinkIfMissing(services, p + "services/players.html", "Players", current.equals("services/players"));
            services = appendNavLinkIfMissing(services, p + "services/world.html", "World", current.equals("services/world"));
            // The plain Registry entry is removed so it appears only inside the Registry folder.
            // The removal works only if this sLink call matches the one that rendered it,
            // including the active flag.
            services = services.replace(sLink(p + "services/registry.html", "Registry", current.equals("services/registry")), "");
            StringBuilder registryLinks = new StringBuilder();
            registryLinks.append(sLink(p + "services/registry.html", "Registry Overview", current.equals("services/registry")));
            for (NestedSectionInfo info : discoverRegistrySections()) {
                registryLinks.append(sLink(p + "services/" + info.slug + ".html", info.name, current.equals("services/" + info.slug)));
            }
            // The folder stays open on the overview page and on any per-section page, since their
            // slugs share the "registry-" prefix.
            String registryFolder = sFolder("Registry", registryLinks.toString(), current.equals("services/registry") || current.startsWith("services/registry-"));
            // Static service docs are added only when the module tree lacks them. World, Players
            // and Registry are skipped because they are handled above.
            for (String[] entry : STATIC_SERVICE_DOCS) {
            if (!"World".equals(entry[0]) && !"Players".equals(entry[0]) && !"Registry".equals(entry[0])) {
            services = appendNavLinkIfMissing(services, p + entry[1], entry[0], current.equals(entry[1].replace(".html", "")));
        }
        }

            String classes = renderModuleTree(moduleEntries(MLuaDocBuilder.DocEntryType.CLASS), "classes", p, current);
            for (String[] entry : STATIC_CLASS_DOCS) {
            // Only top-level class pages belong here. Paths under "classes.ui/" go into the UI
            // folder below.
            if (!entry[1].startsWith("classes/")) continue;
            classes = appendNavLinkIfMissing(classes, p + entry[1], entry[0], current.equals(entry[1].replace(".html", "")));
        }
        // The static UI folder is added only when the module tree has not already produced a
        // "classes.ui/" link, so UI pages are never listed twice.
        if (!classes.contains("classes.ui/")) {
            StringBuilder uiLinks = new StringBuilder();
            for (String[] entry : STATIC_CLASS_DOCS) {
                if (!entry[1].startsWith("classes.ui/")) continue;
                uiLinks.append(sLink(p + entry[1], entry[0], current.equals(entry[1].replace(".html", ""))));
            }
            classes += sFolder("UI", uiLinks.toString(), current.startsWith("classes.ui/"));
        }

        StringBuilder enums = new StringBuilder();
        enums.append(sLink(p + "enums/enum.html", "Enum Overview", current.equals("enums/enum")));
        for (EnumInfo ei : discoverEnums()) enums.append(sLink(p + "enums/" + ei.fileName + ".html", ei.name, current.equals("enums/" + ei.fileName)));
            for (String[] entry : STATIC_ENUM_DOCS) {
            // The "Enum" entry is skipped because the Enum Overview link above already points to
            // it.
            if ("Enum".equals(entry[0])) continue;
            enums.append(sLink(p + entry[1], entry[0], current.equals(entry[1].replace(".html", ""))));
        }

        String dataTypes = sLink(p + "data-types/vector3.html", "Vector3", current.equals("data-types/vector3")) +
            sLink(p + "data-types/cframe.html", "CFrame", current.equals("data-types/cframe")) +
            sLink(p + "data-types/vector2.html", "Vector2", current.equals("data-types/vector2")) +
            sLink(p + "data-types/color3.html", "Color3", current.equals("data-types/color3")) +
            sLink(p + "data-types/udim.html", "UDim / UDim2", current.equals("data-types/udim"));

            String libraries = sLink(p + "libraries/globals.html", "Globals", current.equals("libraries/globals")) +
            sLink(p + "libraries/math.html", "Math", current.equals("libraries/math")) +
            sLink(p + "libraries/table.html", "Table", current.equals("libraries/table")) +
            sLink(p + "libraries/string.html", "String", current.equals("libraries/string")) +
            sLink(p + "libraries/random.html", "Random", current.equals("libraries/random")) +
            sLink(p + "libraries/datetime.html", "DateTime", current.equals("libraries/datetime")) +
            sLink(p + "libraries/task.html", "Task", current.equals("libraries/task")) +
            sLink(p + "libraries/signal.html", "Signal", current.equals("libraries/signal")) +
            sLink(p + "libraries/number.html", "Number", current.equals("libraries/number")) +
            sLink(p + "libraries/boolean.html", "Boolean", current.equals("libraries/boolean")) +
            sLink(p + "libraries/void.html", "Void", current.equals("libraries/void")) +
            sLink(p + "libraries/any.html", "Any", current.equals("libraries/any")) +
            sLink(p + "libraries/nil.html", "Nil", current.equals("libraries/nil")) +
            sLink(p + "libraries/enum-value.html", "EnumValue", current.equals("libraries/enum-value"));

        String apiRef =
            sFolder("Services", registryFolder + services, current.startsWith("services/")) +
            sFolder("Classes", classes, current.startsWith("classes/") || current.startsWith("classes.")) +
            sFolder("Enums", enums.toString(), current.startsWith("enums/")) +
            sFolder("Data Types", dataTypes, current.startsWith("data-types/"));

        return "<nav class=\"sidebar\">\n"
            + "  <div class=\"sidebar-header\">\n"
            + "    <a class=\"sidebar-logo\" href=\"" + p + "index.html\"><span>M</span>Lua</a>\n"
            + "  </div>\n"
            + "  <div class=\"sidebar-content\">\n"
            + "    " + sFolder("Introduction", intro, current.equals("index") || current.startsWith("guides/")) + "\n"
            + "    " + sFolder("API Reference", apiRef, true) + "\n"
            + "    " + sFolder("Libraries", libraries, current.startsWith("libraries/")) + "\n"
            + "  </div>\n"
            + "</nav>";
    }

    // ================================================================
    //  Content builders
    // ================================================================

    static String linkMemberParts(String name, String returnType) {
        // A name that already contains a link is returned as is, so a second pass never nests
        // anchors.
        if (name.contains("</a>")) return name;
        int dot = name.indexOf('.');
        int colon = name.indexOf(':');
        // The split point is whichever of '.' or ':' comes first.
        int sep = -1;
        if (dot >= 0 && colon >= 0) sep = Math.min(dot, colon);
        else if (dot >= 0) sep = dot;
        else if (colon >= 0) sep = colon;
        // With no separator, or one in first position, there is no prefix to link, so the name is
        // left unchanged.
        if (sep <= 0) return name;
        String prefix = name.substring(0, sep);
        String suffixAndRest = name.substring(sep + 1);
        int paren = suffixAndRest.indexOf('(');
        String suffix = paren >= 0 ? suffixAndRest.substring(0, paren) : suffixAndRest;
        // Example: "Player:GetName()" with return type "string" gives prefix "Player", suffix
        // "GetName" and parenPart "()".
        String parenPart = paren >= 0 ? suffixAndRest.substring(paren) : "";
        if (suffix.isEmpty()) return name;
        StringBuilder result = new StringBuilder();
        String prefixHref = typeHref(prefix.toLowerCase(Locale.ROOT));
        // The member part links to its return type's page, not to the member itself. With a null
        // return type the member stays plain text.
        String suffixHref = returnType != null ? typeHref(returnType.toLowerCase(Locale.ROOT)) : null;
        if (prefixHref != null) result.append("<a href=\"").append(prefixHref).append("\">").append(prefix).append("</a>");
        else result.append(prefix);
        // The original separator is kept, so method calls still read "a:b" and fields "a.b".
        result.append(name.charAt(sep));
        if (suffixHref != null) result.append("<a href=\"").append(suffixHref).append("\">").append(suffix).append("</a>");
        else result.append(suffix);
        result.append(parenPart);
        return result.toString();
    }

    private static String member(String name, String type, String desc, String flags) {
        return "<div class=\"member\"><div class=\"member-header\">"
            + "<span class=\"member-name\">" + linkMemberParts(name, type) + "</span>"
            + flags + "</div>"
            + "<div class=\"member-desc\">" + desc + "</div></div>";
    }

    private static String memberFull(String name, String type, String desc, String extra) {
        return "<div class=\"member\"><div class=\"member-header\">"
            + "<span class=\"member-name\">" + linkMemberParts(name, type) + "</span>"
            + extra + "</div>"
            + "<div class=\"member-desc\">" + desc + "</div></div>";
    }

    private static String section(String title, String desc, String content) {
        // The id comes from the slug, while the title is inserted as given.
        return "<h2 id=\"" + slug(title) + "\">" + title + "</h2><p class=\"section-desc\">" + desc + "</p>" + content;
    }

    private static String slug(String s) {
        // Each run of non-alphanumerics becomes one hyphen, and edge hyphens are dropped.
        // "Property Keys" gives "property-keys" and "UDim / UDim2" gives "udim-udim2".
        return s.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String callout(String type, String msg) {
        return "<div class=\"callout " + type + "\">" + msg + "</div>";
    }

    private static String codeBlock(String code) {
        // '&' must be escaped first. Otherwise the '&' in the "&lt;" and "&gt;" entities added
        // here would be escaped again.
        String escaped = code.replace("&", "&amp;").replace("<", "&lt;");
        return "<pre><code>" + escaped.replace(">", "&gt;") + "</code></pre>";
    }

    private static String flags(String... badges) {
        StringBuilder sb = new StringBuilder("<div class=\"member-flags\">");
        // Each badge is "cssClass:Label", e.g. "shared:Shared". A badge with no ':' throws
        // ArrayIndexOutOfBoundsException, and text after a second ':' is lost.
        for (String b : badges) sb.append("<span class=\"badge ").append(b.split(":")[0]).append("\">").append(b.split(":")[1]).append("</span>");
        sb.append("</div>");
        return sb.toString();
    }

    // ================================================================
    //  Page content
    // ================================================================

    private static String overviewContent() {
        String gettingStartedCard = card("guides/getting-started.html", "Getting Started", "Learn how to set up MLua and write your first script.");

        // These card hrefs have no relative prefix, so they resolve against whatever page embeds
        // this content.
        return "<div class=\"content\">"
            + "<div class=\"hero\"><h1>MLua Documentation</h1>"
            + "<p>MLua brings Luau-style scripting to Minecraft. Use Lua scripts to register items, blocks, " +
              "entities, commands, and interact with the game world through a Roblox-inspired object-oriented API.</p></div>"
            + "<div class=\"callout warn\"><strong>Security Notice:</strong> MLua scripts are trusted mod code. " +
            "Installing an MLua script pack is equivalent to installing a normal Forge mod jar. " +
            "Do not run scripts from untrusted sources.</div>"
            + "<h2>Quick Links</h2><div class=\"cards\">"
            + gettingStartedCard
            + card("services/world.html", "World Service", "Manipulate the Minecraft world - blocks, time, weather, entities.")
            + card("classes/player.html", "Player Class", "Control players - movement, inventory, effects, messaging.")
            + card("services/registry.html", "Registry", "Register items, blocks, entities, and creative tabs.")
            + card("guides/addons.html", "Addon API", "Expose your own mod's Java API to MLua scripts.")
            + card("services/network.html", "Network", "Roblox-style RemoteEvents for client-server communication.")
            + card("enums/gamemode.html", "Enums", "GameMode, Difficulty, Weather, and other enum types.")
            + "</div></div>";
    }

    private static String card(String href, String title, String desc) {
        return "<a class=\"card\" href=\"" + href + "\"><h3>" + title + "</h3><p>" + desc + "</p></a>";
    }

    // ================================================================
    //  Class inheritance helpers
    // ================================================================

    /** Renders a section with one card per subclass (href, title, description). */
    private static String subclassSection(String title, String desc, String[][] subclasses) {
        StringBuilder cards = new StringBuilder("<div class=\"cards\">");
        // Each row is {href, title, description}, in that order.
        for (String[] subclass : subclasses) cards.append(card(subclass[0], subclass[1], subclass[2]));
        cards.append("</div>");
        return section(title, desc, cards.toString());
    }

    /** Renders an "Inherits from" line on a subclass page, linking the parent type when documented. */
    static String inheritsFrom(String parentType) {
        // The type is lower-cased before lookup. An undocumented parent is shown as plain text.
        String href = typeHref(parentType.toLowerCase(Locale.ROOT));
        String link = href != null ? "<a href=\"" + href + "\">" + parentType + "</a>" : parentType;
        return "<p class=\"inherits-from\">Inherits from: " + link + "</p>";
    }

    /** Generates a property keys section from the table keys found in the given source file. */
    private static String propertyKeysFromFile(String sourcePath) {
        // Every failure (no game dir, no source root, unreadable file, no keys) gives "", so the
        // page simply leaves the section out.
        if (currentGameDir == null) return "";
        Optional<Path> sourceRoot = MLuaApiDocScanner.findSourceRoot(currentGameDir);
        if (sourceRoot.isEmpty()) return "";
        // The source path is taken relative to the "dev/alrabex" package directory under the source
        // root.
        Path file = sourceRoot.get().resolve("dev/alrabex").resolve(sourcePath);
        try {
            String source = Files.readString(file);
            String keys = MLuaApiDocScanner.propertyKeys(source);
            return keys.isEmpty() ? "" : "<h2 id=\"property-keys\">Property Keys</h2><p class=\"section-desc\">These are Lua table keys. Read via <code>table.key</code> or <code>table[\"key\"]</code>. Write via <code>table.key = value</code> or <code>table.set(\"key\", value)</code>.</p>" + keys;
        } catch (IOException e) { return ""; }
    }

    static String linkType(String type) {
        if (type == null) return "";
        String trimmed = type.trim();
        if (trimmed.isEmpty()) return trimmed;
        // Splitting on commas with their surrounding whitespace lets "Player , Entity" become two
        // links joined by ", ".
        String[] parts = trimmed.split("\\s*,\\s*");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) out.append(", ");
            out.append(linkSingleType(parts[i]));
        }
        return out.toString();
    }

    private static String linkSingleType(String type) {
        String trimmed = type.trim();
        // Unlike linkMemberParts and inheritsFrom, the type is passed to typeHref without
        // lower-casing.
        String href = typeHref(trimmed);
        String escaped = escapeHtml(trimmed);
        return href == null ? escaped : "<a href=\"" + href + "\">" + escaped + "</a>";
    }

    private static String moduleDocContent(MLuaDocBuilder.DocEntry entry) {
        String icon;
        switch (entry.type()) {
            case SERVICE -> icon = "⚙️";
            case CLASS -> icon = "📦";
            case ENUM -> icon = "📋";
            case DATA_TYPE -> icon = "🔢";
            // Only these four entry types are handled. Any other constant of the enum throws.
            default -> throw new IncompatibleClassChangeError();
        }
        // Only services get a title-case label. Other types show the raw constant name, e.g.
        // "CLASS".
        String typeLabel = entry.type() == MLuaDocBuilder.DocEntryType.SERVICE ? "Service" : entry.type().name();

        return callout("info", "<strong>" + icon + " " + entry.name() + "</strong> — " + typeLabel)
            + "<div class=\"content\">"
            + "<h1>" + entry.name() + "</h1>"
            + "<p>" + entry.desc() + "</p>"
            + (entry.type() == MLuaDocBuilder.DocEntryType.CLASS && entry.parentClass() != null
                ? "<p>Inherits from: " + entry.parentClass() + "</p>" : "")
            + "<h2 id=\"module-info\">Module: " + entry.className() + "</h2>"
            + "<p>Provided by the <code>" + entry.className() + "</code> module.</p>"
            + "</div>";
    }

    private static String moduleReferenceContent(MLuaDocBuilder.DocEntry entry) {
        // Only services get a usage context line. For the other types the content receives null.
        String ctx = switch (entry.type()) {
            case SERVICE -> ctx("Minecraft:GetService(\"" + entry.name() + "\")", entry.name());
            case CLASS, ENUM, DATA_TYPE -> null;
            default -> throw new IncompatibleClassChangeError();
        };
        String extra = "";
        if (entry.type() == MLuaDocBuilder.DocEntryType.CLASS && entry.parentClass() != null) {
            extra += "<div class=\"inherits-from\">Inherits from " + linkType(entry.parentClass()) + "</div>";
        }
        // Generated sections are used only when a game dir is set, a source root is found and a
        // file named after the class exists. Anything else falls back to hand-written content.
        Optional<Path> root = currentGameDir == null ? Optional.empty() : MLuaApiDocScanner.findSourceRoot(currentGameDir);
        Optional<String> sourcePath = root.isEmpty() ? Optional.empty() : resolveSourcePath(root.get(), entry.className());
        if (root.isPresent() && sourcePath.isPresent()) extra += MLuaApiDocScanner.categorizedReferenceSectionsFromSourceRoot(root.get(), sourcePath.get(), entry.name());
        else extra += fallbackReferenceContent(entry);
        return content(entry.name(), entry.desc(), ctx, extra);
    }

    private static String fallbackReferenceContent(MLuaDocBuilder.DocEntry entry) {
        // Every non-class entry gets the same generic reference, whatever its name.
        if (entry.type() != MLuaDocBuilder.DocEntryType.CLASS) {
            return section("Reference", "", "<p>No Lua exports found.</p><p>Backed by <code>" + escapeHtml(entry.className()) + "</code>.</p>");
        }
        String name = entry.name();
        // Object and Instance are the base classes, so they alone list the shared methods in full.
        // Subclasses below only mention them.
        if ("Object".equals(name) || "Instance".equals(name)) {
            return section("Methods", "",
                memberFull(name + ":GetClassName()", "string", "Returns the runtime MLua class name for this object.", flags("shared:Shared"))
                    + memberFull(name + ":IsA(classNameOrClass)", "boolean", "Returns true when the object inherits from the given class name or class table.", flags("shared:Shared"))
                    + memberFull(name + ":ToString()", "string", "Returns a string form of the object's MLua class.", flags("shared:Shared"))
            ) + section("Reference", "",
                "<p>Lua global export: <code>" + escapeHtml(name) + "</code></p>"
                    + "<p>Backed by <code>" + escapeHtml(entry.className()) + "</code>.</p>"
                    + "<p><code>Object</code> is the root MLua class. <code>Instance</code> is the shared base for live wrapper objects such as <code>Player</code>, <code>Entity</code>, <code>Block</code>, and <code>Item</code>.</p>"
            );
        }
        if ("Block".equals(name) || "Entity".equals(name) || "Player".equals(name)) {
            return section("Reference", "",
                "<p>Lua global export: <code>" + escapeHtml(name) + "</code></p>"
                    + "<p>Backed by <code>" + escapeHtml(entry.className()) + "</code>.</p>"
                    + "<p>Shared base methods include <code>:GetClassName()</code>, <code>:IsA(\"" + escapeHtml(name) + "\")</code>, and <code>:ToString()</code>.</p>"
            );
        }
        // Item documents "Item.Class" as its export, because the plain "Item" global stays the
        // constructor and lookup entry point.
        if ("Item".equals(name)) {
            return section("Reference", "",
                "<p>Lua global export: <code>Item.Class</code></p>"
                    + "<p>Item lookup/global constructor remains <code>Item(...)</code> and <code>Item.Find(...)</code>.</p>"
                    + "<p>Backed by <code>" + escapeHtml(entry.className()) + "</code>.</p>"
                    + "<p>Instances support <code>:GetClassName()</code>, <code>:IsA(\"Item\")</code>, and <code>:ToString()</code> through the shared class registry.</p>"
            );
        }
        return section("Reference", "",
            "<p>No Lua exports found.</p><p>Backed by <code>" + escapeHtml(entry.className()) + "</code>.</p>"
        );
    }

    /**
     * Returns the matching file's path relative to dev/alrabex with '/' separators on every platform.
     * The search matches by file name only.
     */
    private static Optional<String> resolveSourcePath(Path sourceRoot, String className) {
        Path devRoot = sourceRoot.resolve("dev").resolve("alrabex");
        if (!Files.isDirectory(devRoot)) return Optional.empty();
        try (Stream<Path> paths = Files.walk(devRoot)) {
            return paths.filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().equals(className + ".java"))
                .map(path -> devRoot.relativize(path).toString().replace(File.separatorChar, '/'))
                .findFirst();
        } catch (IOException ignored) {
            // A failed directory walk is treated the same as no match.
            return Optional.empty();
        }
    }

    /** Resolves a Lua type name to its HTML documentation href, or null when it is not documented. */
    static String typeHref(String type) {
        // A fresh index is built on every call, re-running enum, registry and module discovery. No
        // result is cached between lookups.
        return docHrefIndex().get(normalizeDocAlias(type));
    }

    /**
     * Builds the HTML body of each class documentation page by concatenating fragments returned by the
     * shared helpers. Each content method returns one complete page string.
     */

    /**
     * Escapes only &, < and >, so the result is meant for HTML text content; quote characters pass
     * through unchanged. A null text throws NullPointerException on the first replace call.
     */
    private static String escapeHtml(String text) {
        // Ampersands must be replaced before the angle brackets. If they were replaced afterwards,
        // the "&lt;" and "&gt;" just produced would become "&amp;lt;" and "&amp;gt;". For example,
        // "a<b&c" becomes "a&lt;b&amp;c".
        String partial = text.replace("&", "&amp;").replace("<", "&lt;");
        return partial.replace(">", "&gt;");
    }

    /**
     * Unlike the Entity, Block and Item pages, this page never consults hasSourceDocs(). It is
     * always built from the hand-written list below, so changes to the player API appear here only
     * when edited by hand.
     */
    private static String playerContent() {
        // Members render in concatenation order. The first entry of each section is held in its
        // own variable and the rest are appended to it in the order listed.
        String ctxHtml = ctx("Minecraft:GetService(\"Players\"):GetPlayerByName(\"Notch\")", "player");
        // Every flags argument is written as "id:Label", and the same pairs (read, write, server,
        // client, shared) are reused on all pages. New flags should keep that form.
        String firstProp = member("player.Name", "string", "The player's username.", flags("read:Read"));
        String props = section("Properties", "Read and write properties on player objects.", 
            firstProp
            + member("player.UUID", "string", "The player's UUID as a string.", flags("read:Read"))
            + member("player.Position", "Vector3", "The player's current position in the world.", flags("read:Read", "write:Write"))
            + member("player.Health", "number", "The player's current health (0-20).", flags("read:Read", "write:Write"))
            + member("player.MaxHealth", "number", "The player's maximum health.", flags("read:Read"))
            + member("player.Food", "number", "The player's current food level.", flags("read:Read", "write:Write"))
            + member("player.Saturation", "number", "The player's current saturation.", flags("read:Read", "write:Write"))
            + member("player.Velocity", "Vector3", "The player's current velocity.", flags("read:Read", "write:Write"))
            + member("player.Rotation", "Vector2", "The player's rotation (yaw, pitch).", flags("read:Read", "write:Write"))
            + member("player.ViewMode", "ViewMode", "The local player's camera perspective. Readable and writable from .client.lua scripts.", flags("read:Read", "write:Write", "client:Client"))
            + member("player.GameMode", "GameMode", "The player's game mode.", flags("read:Read", "write:Write"))
            + member("player.Armor", "number", "The player's current armor value.", flags("read:Read"))
            + member("player.IsAlive", "boolean", "Whether the player is alive.", flags("read:Read"))
            + member("player.IsOnGround", "boolean", "Whether the player is on the ground.", flags("read:Read"))
            + member("player.IsInWater", "boolean", "Whether the player is in water.", flags("read:Read"))
            + member("player.IsOnFire", "boolean", "Whether the player is on fire.", flags("read:Read"))
        );
        String firstMethod = memberFull("player:GetName()", "string", "Returns the player's username.", flags("read:Read"));
        // The callout is concatenated between the Properties and Methods sections, so it renders
        // after the property list and before the methods.
        return content("Player", "Represents a player in the game. Provides methods and properties for player manipulation.", ctxHtml,
            props
            + callout("info", "Use <code>player:GetPersistentData()</code> for server-saved per-player data and <code>player:GetSyncedData()</code> for replicated values that clients can read. Both return live NBT-style tables.")
            + section("Methods", "Callable methods on player objects.", 
                firstMethod
                + memberFull("player:GetUUID()", "string", "Returns the player's UUID.", flags("read:Read"))
                + memberFull("player:GetUserId()", "number", "Returns the player's numeric ID.", flags("read:Read"))
                + memberFull("player:GetDisplayName()", "string", "Returns the player's display name.", flags("read:Read"))
                + memberFull("player:SendMessage(msg)", "void", "Sends a chat message to the player.", flags("server:Server"))
                + memberFull("player:SendTitle(text)", "void", "Sends a title to the player's screen.", flags("server:Server"))
                + memberFull("player:SendActionBar(text)", "void", "Sends an action bar message.", flags("server:Server", "client:Client"))
                + memberFull("player:Teleport(position)", "void", "Teleports the player to a position.", flags("server:Server"))
                + memberFull("player:GetCFrame()", "CFrame", "Returns the player body transform.", flags("read:Read"))
                + memberFull("player:SetCFrame(cframe)", "void", "Teleports/moves the player and applies yaw/pitch from LookVector.", flags("server:Server"))
                + memberFull("player:GetEyeCFrame()", "CFrame", "Returns eye position plus view rotation.", flags("read:Read"))
                + memberFull("player:GetLookVector()", "Vector3", "Returns player forward direction.", flags("read:Read"))
                + memberFull("player:LookAt(positionOrEntity)", "void", "Rotates the player to face a Vector3, Entity, or Player.", flags("server:Server"))
                + memberFull("player:GetCameraCFrame()", "CFrame", "Client-side only; server scripts should use Camera service in client scripts.", flags("client:Client"))
                + memberFull("player:GiveItem(itemId, count)", "void", "Gives an item to the player.", flags("server:Server"))
                + memberFull("player:ClearInventory()", "void", "Clears the player's inventory.", flags("server:Server"))
                + memberFull("player:Damage(amount)", "void", "Damages the player.", flags("server:Server"))
                + memberFull("player:Kill()", "void", "Kills the player.", flags("server:Server"))
                + memberFull("player:GiveEffect(effect, duration, amp, particles)", "void", "Applies a potion effect.", flags("server:Server"))
                + memberFull("player:RemoveEffect(effect)", "void", "Removes a potion effect.", flags("server:Server"))
                + memberFull("player:HasEffect(effect)", "boolean", "Checks if a potion effect is active.", flags("read:Read"))
                + memberFull("player:ClearEffects()", "void", "Removes all potion effects.", flags("server:Server"))
                + memberFull("player:PlaySound(name, volume, pitch)", "void", "Plays a sound for the player.", flags("server:Server"))
                + memberFull("player:GetNearbyEntities(radius)", "table", "Returns nearby entities.", flags("read:Read"))
                + memberFull("player:GetNearbyPlayers(radius)", "table", "Returns nearby players.", flags("read:Read"))
                + memberFull("player:GetAbilities()", "table", "Returns the player's abilities wrapper.", flags("read:Read"))
                + memberFull("player:GetPersistentData()", "Nbt", "Returns the player's persistent MLua data table. Server writes are saved across restarts.", flags("read:Read", "server:Server"))
                + memberFull("player:GetSyncedData()", "Nbt", "Returns replicated player data. Server writes sync to MLua clients; client access is read-only.", flags("read:Read", "server:Server", "client:Client"))
                + memberFull("player:SetData(key, value)", "void", "Convenience setter on the player's persistent data table.", flags("write:Write", "server:Server"))
                + memberFull("player:GetData(key)", "any", "Convenience getter from the player's persistent data table.", flags("read:Read"))
                + memberFull("player:RemoveData(key)", "void", "Removes a key from the player's persistent data table.", flags("write:Write", "server:Server"))
                + memberFull("player:HasPermission(node)", "boolean", "Checks if the player has a permission node.", flags("read:Read"))
                + memberFull("player:IsOperator()", "boolean", "Checks if the player is a server operator.", flags("read:Read"))
            )
        );
    }

    private static String entityContent() {
        // When hasSourceDocs() is true, the page comes from the scanned wrapper source and the
        // hand-written list below is never used. That list only shows when scanning is
        // unavailable, so it has to be kept in step with the wrapper by hand.
        if (hasSourceDocs()) {
            // Passes null as the context snippet, whereas the fallback branch below supplies one.
            return scannedContent("Entity", "Represents a living entity.", null,
                "minecraft/service/MLuaEntityWrapper.java", "entity");
        }

        // Lua tables are 1-based, so [1] picks the first entity of the returned list.
        String ctxHtml = ctx("World:GetEntitiesInRadius(position, 10)[1]", "entity");
        String firstProp = member("Entity.Position", "Vector3", "The entity's current position.", flags("read:Read", "write:Write"));
        // The section description is an empty string here, unlike the Player page, which gives
        // each section a sentence.
        String props = section("Properties", "", 
            firstProp
            + member("Entity.Health", "number", "The entity's current health.", flags("read:Read", "write:Write"))
            + member("Entity.MaxHealth", "number", "The entity's maximum health.", flags("read:Read"))
            + member("Entity.Velocity", "Vector3", "The entity's current velocity.", flags("read:Read", "write:Write"))
            + member("Entity.Rotation", "Vector2", "The entity's rotation (yaw, pitch).", flags("read:Read", "write:Write"))
            + member("Entity.Armor", "number", "The entity's armor value.", flags("read:Read"))
            + member("Entity.IsAlive", "boolean", "Whether the entity is alive.", flags("read:Read"))
            + member("Entity.IsOnGround", "boolean", "Whether the entity is on the ground.", flags("read:Read"))
            + member("Entity.IsInWater", "boolean", "Whether the entity is in water.", flags("read:Read"))
            + member("Entity.IsOnFire", "boolean", "Whether the entity is on fire.", flags("read:Read"))
        );
        String firstMethod = memberFull("Entity:GetId()", "number", "Returns the entity's network ID.", flags("read:Read"));
        return content("Entity", "Represents a living entity in the game world. Used for both players and mobs.", ctxHtml,
            props
            + callout("info", "Entity persistent data is stored by MLua per entity UUID. Synced data is a separate replicated table exposed through <code>Entity:GetSyncedData()</code>.")
            + section("Methods", "", 
                firstMethod
                + memberFull("Entity:GetType()", "string", "Returns the entity type ID.", flags("read:Read"))
                + memberFull("Entity:GetName()", "string", "Returns the entity's display name.", flags("read:Read"))
                + memberFull("Entity:Teleport(position)", "void", "Teleports the entity.", flags("server:Server"))
                + memberFull("Entity:GetCFrame()", "CFrame", "Returns position plus rotation.", flags("read:Read"))
                + memberFull("Entity:SetCFrame(cframe)", "void", "Moves the entity and applies orientation when supported.", flags("server:Server"))
                + memberFull("Entity:GetLookVector()", "Vector3", "Returns entity forward direction.", flags("read:Read"))
                + memberFull("Entity:LookAt(positionOrEntity)", "void", "Rotates the entity to face a Vector3, Entity, or Player.", flags("server:Server"))
                + memberFull("Entity:Damage(amount)", "void", "Damages the entity.", flags("server:Server"))
                + memberFull("Entity:Kill()", "void", "Kills the entity.", flags("server:Server"))
                + memberFull("Entity:Remove()", "void", "Removes the entity from the world.", flags("server:Server"))
                + memberFull("Entity:DistanceTo(target)", "number", "Returns the distance to another entity or position.", flags("read:Read"))
                + memberFull("Entity:GetAttribute(name)", "number", "Gets an attribute value (e.g. 'minecraft:generic.movement_speed').", flags("read:Read"))
                + memberFull("Entity:SetAttribute(name, value)", "void", "Sets an attribute value.", flags("write:Write"))
                + memberFull("Entity:GetPersistentData()", "Nbt", "Returns the entity's persistent MLua data table.", flags("read:Read", "server:Server"))
                + memberFull("Entity:GetSyncedData()", "Nbt", "Returns replicated entity data. Server writes sync to MLua clients; client access is read-only.", flags("read:Read", "server:Server", "client:Client"))
                + memberFull("Entity:GetNbt(key?)", "any", "Legacy alias for the entity persistent data table or a single key lookup.", flags("read:Read"))
            )
        );
    }

    private static String blockContent() {
        if (hasSourceDocs()) {
            // The context snippet is identical to the one in the fallback branch, so both versions
            // of the Block page show the same example.
            return scannedContent("Block", "Represents a block in the Minecraft world.", 
                ctx("World:GetBlock(Vector3.new(0, 5, 0))", "block"),
                "minecraft/binding/MLuaBlockWrapper.java", "block");
        }

        String ctxHtml = ctx("World:GetBlock(Vector3.new(0, 5, 0))", "block");
        String firstProp = member("Block.Id", "string", "The block's registry name (e.g. 'minecraft:stone').", flags("read:Read"));
        String props = section("Properties", "", 
            firstProp
            + member("Block.Name", "string", "The block's display name.", flags("read:Read"))
            + member("Block.Position", "Vector3", "The block's position in the world.", flags("read:Read"))
            + member("Block.IsAir", "boolean", "Whether the block is air.", flags("read:Read"))
            + member("Block.IsSolid", "boolean", "Whether the block is solid.", flags("read:Read"))
        );
        String firstMethod = memberFull("Block:Break(dropItems)", "boolean", "Breaks the block as if mined.", flags("server:Server"));
        return content("Block", "Represents a block in the Minecraft world. Obtained via World:GetBlock().", ctxHtml,
            props
            + section("Methods", "", 
                firstMethod
                + memberFull("Block:Set(blockId)", "void", "Sets the block to another block type.", flags("server:Server"))
            )
        );
    }

    private static String itemContent() {
        if (hasSourceDocs()) {
            // The scanned page uses Item.Find for its context and a description naming
            // Player:GetHeldItem(). The fallback below uses a different snippet and description,
            // so what readers see depends on hasSourceDocs().
            return scannedContent("Item", "Represents an item stack in the Minecraft world. Obtain from Player:GetHeldItem(), Player inventory access, or Item.Find(id, count).", 
                ctx("Item.Find(\"minecraft:diamond\", 1)", "item"),
                "minecraft/binding/MLuaItemWrapper.java", "Item");
        }

        // Unlike the other context snippets, this one is a full local assignment rather than a
        // bare expression.
        String ctxHtml = ctx("local held = player:GetHeldItem()", "item");
        String firstProp = member("Item.Id", "string", "The item's registry name (e.g. 'minecraft:diamond').", flags("read:Read"));
        String props = section("Properties", "", 
            firstProp
            + member("Item.Name", "string", "The item's registry name (alias for Id).", flags("read:Read"))
            + member("Item.Count", "number", "The current stack size.", flags("read:Read", "write:Write"))
            + member("Item.MaxCount", "number", "The maximum stack size.", flags("read:Read"))
            + member("Item.MaxDamage", "number", "The maximum damage value before breaking.", flags("read:Read"))
            + member("Item.IsEmpty", "boolean", "Whether the stack is empty.", flags("read:Read"))
            + member("Item.IsDamageable", "boolean", "Whether the item can take damage.", flags("read:Read"))
            + member("Item.HasTag", "boolean", "Whether the stack has NBT data.", flags("read:Read"))
            + member("Item.DisplayName", "string", "The item's display name.", flags("read:Read", "write:Write"))
            + member("Item.Lore", "table", "The item's lore as a table of strings.", flags("read:Read", "write:Write"))
        );
        String firstMethod = memberFull("Item:GetId()", "string", "Returns the registry name.", flags("read:Read"));
        // Each related-class row is {page file, link title, description}. For the links to
        // resolve, the file names have to name existing pages.
        return content("Item", "Represents an item stack in the Minecraft world. Obtain from player inventory, World drops, or Item.Find().", ctxHtml,
            props
            + section("Methods", "", 
                firstMethod
                + memberFull("Item:GetCount()", "number", "Returns the current stack size.", flags("read:Read"))
                + memberFull("Item:SetCount(count)", "void", "Sets the stack size.", flags("write:Write"))
                + memberFull("Item:GetMaxCount()", "number", "Returns the maximum stack size.", flags("read:Read"))
                + memberFull("Item:GetMaxDamage()", "number", "Returns the maximum damage.", flags("read:Read"))
                + memberFull("Item:GetDamage()", "number", "Returns the current damage value.", flags("read:Read"))
                + memberFull("Item:SetDamage(damage)", "void", "Sets the damage value.", flags("write:Write"))
                + memberFull("Item:GetDisplayName()", "string", "Returns the JSON display name.", flags("read:Read"))
                + memberFull("Item:SetDisplayName(json)", "void", "Sets the display name (JSON or plain text).", flags("write:Write"))
                + memberFull("Item:GetLore()", "table", "Returns lore lines as a table.", flags("read:Read"))
                + memberFull("Item:SetLore(lore)", "void", "Sets the lore from a table of strings or single string.", flags("write:Write"))
                + memberFull("Item:GetTag(key)", "string", "Gets an NBT tag value by key.", flags("read:Read"))
                + memberFull("Item:SetTag(key, value)", "void", "Sets an NBT tag value.", flags("write:Write"))
                + memberFull("Item:HasTagKey(key)", "boolean", "Checks if an NBT key exists.", flags("read:Read"))
                + memberFull("Item:Clone()", "Item", "Returns a copy of the item stack.", flags("read:Read"))
                + memberFull("Item:GetItemId()", "string", "Alias for GetId.", flags("read:Read"))
                + memberFull("Item.ToString()", "string", "Returns a string representation.", flags("read:Read"))
            )
            + section("Global API", "", 
                memberFull("Item.Find(id, count)", "Item", "Creates an item stack by registry ID. Count defaults to 1.", flags("shared:Shared"))
                + memberFull("Item(id, count)", "Item", "Callable constructor (same as Find).", flags("shared:Shared"))
            )
            + subclassSection("Related Classes", "Items are closely tied to these types.", new String[][]{
                {"player.html", "Player", "Players have inventories that hold Item objects."},
                {"block.html", "Block", "Blocks can drop items when broken."},
                {"registry-items.html", "Registry.Items", "Register custom items with properties and callbacks."}
            })
        );
    }


    /**
     * Builds the HTML documentation pages for the MLua Lua services as plain strings. Each content
     * method returns one page through content(title, description, intro, body). The body is plain
     * string concatenation, so the order of the pieces is the order they appear on the page.
     */
  /**
   * World service page. Service methods are written as World:..., and methods on a world instance
   * are written as world:..., matching the two names set up by the ctx line.
   */
  private static String worldContent()
  {
    String title = "World";

    String desc = "Service for looking up world instances and interacting with dimensions through world objects.";

    String ctx = ctx("local World = Minecraft:GetService(\"World\")", "world");

    // The closing quotes sit on the last Lua line, so the text block ends without a trailing
    // newline. Moving them to their own line would add an empty last line to the rendered code
    // block.
    String example = codeBlock("""
local current = World:Current()
local overworld = World:Get("minecraft:overworld")
local all = World:GetAll()

local block = current:GetBlock(Vector3.new(0, 64, 0))
current:SpawnEntity("minecraft:zombie", Vector3.new(0, 64, 0))""");

    // Each flags argument is written as key:Label. A member listed with several flags shows all of
    // them, as in GetBlockInventory further down.
    String serviceMethods = section("Service Methods", "",
      memberFull("World:Current()", "World", "Returns the current world instance for the running side.", flags("read:Read"))
        + memberFull("World:Get(id)", "World", "Returns a world instance by dimension id, such as <code>minecraft:overworld</code>.", flags("read:Read"))
        + memberFull("World:GetAll()", "{World}", "Returns all available world instances.", flags("read:Read"))
        + memberFull("World:GetSide()", "string", "Returns CLIENT or SERVER.", flags("read:Read"))
    );

    String contextMethods = section("World Instance Context", "",
      memberFull("world:GetId()", "string", "Returns the dimension id for this world instance.", flags("read:Read"))
        + memberFull("world:GetDimension()", "string", "Alias for GetId.", flags("read:Read"))
        + memberFull("world:GetSide()", "string", "Returns CLIENT or SERVER for this world instance.", flags("read:Read"))
        + memberFull("world:IsClient()", "boolean", "Whether this is a client world.", flags("read:Read"))
        + memberFull("world:IsServer()", "boolean", "Whether this is a server world.", flags("read:Read"))
        + memberFull("world:IsChunkLoaded(position)", "boolean", "Checks whether the chunk at the given position is loaded.", flags("read:Read"))
    );

    String stateMethods = section("Time, Weather, and Difficulty", "",
      memberFull("world:GetTime()", "number", "Returns full day time ticks.", flags("read:Read"))
        + memberFull("world:GetDayTime()", "number", "Returns daytime modulo 24000.", flags("read:Read"))
        + memberFull("world:GetGameTime()", "number", "Returns total game time ticks.", flags("read:Read"))
        + memberFull("world:IsDay()", "boolean", "Whether it is currently day.", flags("read:Read"))
        + memberFull("world:IsNight()", "boolean", "Whether it is currently night.", flags("read:Read"))
        + memberFull("world:SetTime(time)", "void", "Sets day time ticks.", flags("server:Server"))
        + memberFull("world:AddTime(delta)", "void", "Adds ticks to the current time.", flags("server:Server"))
        + memberFull("world:GetWeather()", "string", "Returns <code>clear</code>, <code>rain</code>, or <code>thunder</code>.", flags("read:Read"))
        + memberFull("world:SetWeather(weather, duration?)", "void", "Sets world weather.", flags("server:Server"))
        + memberFull("world:GetDifficulty()", "Difficulty", "Returns the current difficulty.", flags("read:Read"))
        + memberFull("world:SetDifficulty(difficulty)", "void", "Sets server difficulty.", flags("server:Server"))
    );

    String queryMethods = section("Queries", "",
      memberFull("world:GetBlock(position)", "Block", "Returns a block wrapper at the given position.", flags("read:Read"))
        + memberFull("world:GetBlockState(position)", "Block", "Alias for GetBlock.", flags("read:Read"))
        + memberFull("world:GetFluid(position)", "string?", "Returns the fluid id at the given position, or nil if empty.", flags("read:Read"))
        + memberFull("world:GetBiome(position)", "string", "Returns the biome id at the given position.", flags("read:Read"))
        + memberFull("world:GetLightLevel(position)", "number", "Returns local raw brightness.", flags("read:Read"))
        + memberFull("world:GetSkyLight(position)", "number", "Returns sky light level.", flags("read:Read"))
        + memberFull("world:GetBlockLight(position)", "number", "Returns block light level.", flags("read:Read"))
        + memberFull("world:Raycast(origin, direction, maxDist, includeFluids?)", "table?", "Performs a block raycast and returns hit info or nil.", flags("read:Read"))
    );

    String entityMethods = section("Entity and Player Queries", "",
      memberFull("world:GetPlayers()", "{Player}", "Returns players in this world. Currently server-world oriented.", flags("read:Read"))
        + memberFull("world:GetEntities()", "{Entity}", "Returns entities in this world.", flags("read:Read"))
        + memberFull("world:FindEntitiesInRadius(position, radius, filter?)", "{Entity}", "Returns entities within a radius.", flags("read:Read"))
        + memberFull("world:FindEntitiesInBox(min, max, filter?)", "{Entity}", "Returns entities within an axis-aligned box.", flags("read:Read"))
        + memberFull("world:FindPlayersInRadius(position, radius)", "{Player}", "Returns players within a radius.", flags("read:Read"))
        + memberFull("world:FindNearestPlayer(position, radius?)", "Player?", "Returns the nearest player or nil.", flags("read:Read"))
        + memberFull("world:FindNearestEntity(position, radius?, filter?)", "Entity?", "Returns the nearest matching entity or nil.", flags("read:Read"))
    );

    String actionMethods = section("Actions", "",
      memberFull("world:SetBlock(position, blockId)", "boolean", "Sets a block at the given position.", flags("server:Server"))
        + memberFull("world:BreakBlock(position, dropItems?)", "boolean", "Breaks a block, optionally dropping items.", flags("server:Server"))
        + memberFull("world:DestroyBlock(position, dropItems?)", "boolean", "Alias for BreakBlock.", flags("server:Server"))
        + memberFull("world:SpawnEntity(entityId, position, yaw?, pitch?)", "Entity", "Spawns an entity and returns its wrapper.", flags("server:Server"))
        + memberFull("world:DropItem(position, itemId, count?)", "Entity", "Spawns a dropped item entity.", flags("server:Server"))
        + memberFull("world:Explode(position, power?, fire?)", "void", "Creates an explosion.", flags("server:Server"))
        + memberFull("world:PlaySound(position, sound, volume?, pitch?)", "void", "Plays a sound at a position.", flags("server:Server"))
        + memberFull("world:SpawnParticle(position, particleId, count?)", "void", "Spawns particles at a position.", flags("server:Server"))
        + memberFull("world:SpawnLightning(position)", "Entity", "Spawns a lightning bolt entity.", flags("server:Server"))
        + memberFull("world:GetBlockInventory(position)", "Inventory?", "Returns the block inventory wrapper for containers.", flags("read:Read", "server:Server"))
    );

    // The callout is the first piece of the section body, so it renders above the data members it
    // describes.
    String dataMethods = section("Persistent Data", "",
      callout("info", "World persistent data is backed by Minecraft <code>SavedData</code>, so it survives restart. Synced data is replicated to MLua clients.")
        + memberFull("world:GetPersistentData()", "Nbt", "Returns persistent MLua world data.", flags("read:Read", "server:Server"))
        + memberFull("world:GetSyncedData()", "Nbt", "Returns synced MLua world data.", flags("read:Read", "server:Server", "client:Client"))
        + memberFull("world:GetData(key)", "any", "Convenience getter for persistent data.", flags("read:Read"))
        + memberFull("world:SetData(key, value)", "void", "Convenience setter for persistent data.", flags("write:Write", "server:Server"))
        + memberFull("world:RemoveData(key)", "void", "Removes a persistent data key.", flags("write:Write", "server:Server"))
    );

    String gameruleMethods = section("Game Rules", "",
      memberFull("world:ListGameRules()", "table", "Returns all known gamerules with values.", flags("read:Read"))
        + memberFull("world:GetGameRule(name)", "boolean | number | string", "Returns a gamerule value by name.", flags("read:Read"))
        + memberFull("world:SetGameRule(name, value)", "void", "Sets a gamerule value.", flags("server:Server"))
    );

    // Each row is {page, title, description}. The same row shape is used by every subclassSection
    // call in this file, including the rows built for the registry page.
    String relatedClasses = subclassSection("Related Classes", "World instance methods return richer wrapper objects.", new String[][]{
      {"block.html", "Block", "World block wrappers with id, position, and block actions."},
      {"entity.html", "Entity", "Entity wrappers returned by world entity queries and spawn calls."},
      {"player.html", "Player", "Player wrappers returned by player queries."},
    });

    // ctx and example are joined into one intro, so the usage line always comes directly before
    // the sample code. The order of sections below is the order shown on the page.
    return content(title, desc, ctx + example,
      serviceMethods
        + contextMethods
        + stateMethods
        + queryMethods
        + entityMethods
        + actionMethods
        + dataMethods
        + gameruleMethods
        + relatedClasses
    );
  }

  /**
   * Players service page. PlayerAdded and GetPlayers are kept in their own variables before being
   * concatenated. The rest of the page is built inline.
   */
  private static String playersContent()
  {
    String title = "Players";
    String desc = "Service for managing and querying players on the server or client.";
    String introCtx = ctx("Minecraft:GetService(\"Players\")", "players");

    String propertiesSection = section("Properties", "",
      member("Players.LocalPlayer", "Player", "The local player (client-side only).", flags("read:Read", "client:Client"))
    );

    String playerAdded = memberFull("Players.PlayerAdded", "Signal", "Fires when a player joins the game. Passes the Player object.", flags("server:Server", "client:Client"));
    String eventsSection = section("Events", "",
      playerAdded
        + memberFull("Players.PlayerRemoving", "Signal", "Fires when a player leaves the game. Passes the Player object.", flags("server:Server"))
    );

    String getPlayersMethod = memberFull("Players:GetPlayers()", "table", "Returns all connected players.", flags("read:Read"));
    String methodsSection = section("Methods", "",
      getPlayersMethod
        + memberFull("Players:GetPlayerByName(name)", "Player", "Finds a player by username.", flags("read:Read"))
        + memberFull("Players:GetPlayerByUUID(uuid)", "Player", "Finds a player by UUID.", flags("read:Read"))
        + memberFull("Players:GetLocalPlayer()", "Player", "Returns the local player (client-side only).", flags("read:Read", "client:Client"))
    );

    return content(title, desc, introCtx,
      propertiesSection
        + eventsSection
        + methodsSection
        + subclassSection("Related Classes", "The Players service primarily hands you Player instances.", new String[][]{
        {"player.html", "Player", "Movement, inventory, effects, and per-player helpers."},
      })
    );
  }

  /**
   * Registry overview page. It is driven by discoverRegistrySections rather than a fixed list, so
   * a discovered section appears here even without an entry in either map; the maps only replace
   * the fallback text.
   */
  private static String registryContent()
  {
    String title = "Registry Overview";
    String desc = "Registry is split into focused child registries. Use the nested tables under Registry rather than a flat method list.";
    String intro = ctx("local Registry = Minecraft:GetService(\"Registry\")", "registry")
      + callout("info", "Registry services are only available during the registry phase in <code>.registry.lua</code> scripts.");

    // Both the details table and the final-shape block iterate this one list, so they always list
    // the sections in the same order.
    List<NestedSectionInfo> sections = discoverRegistrySections();

    // A section missing from REGISTRY_SECTION_DESCRIPTIONS falls back to generated text. For
    // example, a section named Sounds with slug sounds gives the row {"sounds.html",
    // "Registry.Sounds", "Registry.Sounds registrations."}.
    String[][] registryDetails = sections.stream()
      .map(s -> new String[]{
        s.slug + ".html",
        "Registry." + s.name,
        REGISTRY_SECTION_DESCRIPTIONS.getOrDefault(s.name, "Registry." + s.name + " registrations.")
      })
      .toArray(String[][]::new);

    // One line per section, joined with newlines. A section without a shape entry gets
    // "Registry.<name>:Register(...)". If no sections are found, String.join returns an empty
    // string and the code block is empty.
    String finalShape = String.join("\n", sections.stream()
      .map(s -> REGISTRY_SECTION_SHAPES.getOrDefault(s.name, "Registry." + s.name + ":Register(...)"))
      .toList());

    return content(title, desc, intro,
      subclassSection("Registry Details", "Each Registry subsection has its own methods, examples, and property tables.", registryDetails)
        + section("Final Shape", "Use nested registries directly.", codeBlock(finalShape))
        + section("Example", "", codeBlock("""
Registry.Items:Register("ruby", {
    maxStackSize = 64,
    Texture = "yourmod:item/ruby"
})

Registry.Blocks:Register("ruby_block", {
    copy = "minecraft:iron_block",
    Texture = "yourmod:block/ruby_block"
})

Registry.Projectiles:Register("bullet", {
    Speed = 90,
    Damage = 8,
    DamageSource = "bullet"
})

Registry.DamageSource:Register("bullet", {
    isProjectile = true
})"""))
    );
  }

  /**
   * Item registration page. The property table is literal HTML, so a new item option has to be
   * added here as a row by hand to appear in the docs.
   */
  private static String registryItemsContent()
  {
    String title = "Registry Items";
    String desc = "Item registration options split out from the main Registry page.";
    String introCtx = ctx("Registry.Items:Register(\"ruby\", { Texture = Texture.Item.Emerald })", "registry");

    String methodsSection = section("Methods", "",
      memberFull("Registry.Items:Register(name, properties)", "void", "Registers a new item.", flags("registry:Registry"))
        + memberFull("Registry.Items:GetId(name)", "string", "Returns the registry ID of a registered item.", flags("read:Read"))
        + memberFull("Registry.Items:Exists(id)", "boolean", "Checks if an item ID exists.", flags("read:Read"))
    );

    // Cells are raw HTML and are not escaped here. Any < or & in a description must be written as
    // an entity, as the asset path tables below do.
    String propsTable = "<table>"
      + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
      + "<tr><td>copy</td><td>string</td><td>Copies gameplay properties from an existing item. Use CopyModel = true if you also want visual reuse.</td></tr>"
      + "<tr><td>CopyModel</td><td>boolean</td><td>When true, the generated visual model may reuse the source model if Texture and Model are omitted.</td></tr>"
      + "<tr><td>maxStackSize</td><td>number</td><td>Stack size, clamped to 1-64</td></tr>"
      + "<tr><td>durability</td><td>number</td><td>Damageable item durability</td></tr>"
      + "<tr><td>fireResistant</td><td>boolean</td><td>Resists fire/lava destruction</td></tr>"
      + "<tr><td>rarity</td><td>string</td><td>common, uncommon, rare, epic</td></tr>"
      + "<tr><td>craftRemainder</td><td>string</td><td>Item id returned after crafting</td></tr>"
      + "<tr><td>food</td><td>table</td><td>{nutrition, saturation, meat, alwaysEat, fast}</td></tr>"
      + "<tr><td>kind</td><td>string</td><td>item, sword, pickaxe, axe, shovel, hoe. Defaults to item.</td></tr>"
      + "<tr><td>tier</td><td>string</td><td>wood, stone, iron, gold, diamond, netherite. Used by tools/weapons.</td></tr>"
      + "<tr><td>attackDamage / attackSpeed</td><td>number</td><td>Override tool/weapon combat stats. Defaults depend on kind.</td></tr>"
      + "<tr><td>itemTexture / texture / Texture</td><td>string or table</td><td>Texture metadata. Relative values like 'item/ruby' resolve against the owner mod id.</td></tr>"
      + "<tr><td>model / itemModel / Model</td><td>string</td><td>Existing baked model id. If present, wins over generated fallback.</td></tr>"
      + "<tr><td>description / tooltip</td><td>string or table</td><td>Tooltip lines shown on hover.</td></tr>"
      + "<tr><td>onUse / onUseOnBlock / onInventoryTick / onCrafted / onConsume</td><td>function</td><td>Item callbacks</td></tr>"
      + "</table>";

    // The asset paragraphs and table are appended after the section output, not passed into
    // section. They render as loose HTML following that section.
    String customAssetsSection = section(
      "Custom Item Models",
      "MLua can reference a custom item model JSON that you ship in your assets.",
      codeBlock("""
Registry.Items:Register("ruby_hammer", {
    Texture = "yourmod:item/ruby_hammer",
    Model = "yourmod:item/ruby_hammer"
})""")
    ) + "<p>Ship the files using normal Minecraft asset paths:</p>"
      + "<table><tr><th>Asset</th><th>Path</th></tr>"
      + "<tr><td>Item model JSON</td><td><code>assets/&lt;modid&gt;/models/item/&lt;name&gt;.json</code></td></tr>"
      + "<tr><td>Item texture PNG</td><td><code>assets/&lt;modid&gt;/textures/item/&lt;name&gt;.png</code></td></tr>"
      + "</table>"
      + "<p>If <code>Model</code> is omitted, MLua generates a simple fallback item model.</p>";

    return content(title, desc, introCtx,
      methodsSection
        + section("Properties", "Undefined fields use normal Minecraft item defaults.", propsTable)
        + customAssetsSection
    );
  }

  /**
   * Block registration page. It mirrors the items page and adds blockstate registration and
   * face-specific textures.
   */
  private static String registryBlocksContent()
  {
    String title = "Registry Blocks";
    String desc = "Block registration options split out from the main Registry page.";
    String introCtx = ctx("Registry.Blocks:Register(\"magic\", { copy = Blocks.Stone, Texture = Texture.Block.Stone })", "registry");

    String methodsSection = section("Methods", "",
      memberFull("Registry.Blocks:Register(name, properties)", "void", "Registers a new block.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:RegisterItem(blockName, propsTable?)", "void", "Registers an item for a block. Optional props table accepts same item properties and callbacks as Registry.Items:Register.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:RegisterState(name, definition)", "void", "Registers a raw blockstate JSON table.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:GetId(name)", "string", "Returns the registry ID of a registered block.", flags("read:Read"))
        + memberFull("Registry.Blocks:Exists(id)", "boolean", "Checks if a block ID exists.", flags("read:Read"))
    );

    // The sample mixes string ids and Texture.Block constants on different faces to show that both
    // forms are accepted per face.
    String texturesSection = section("Textures", "Use a string for all faces or Texture.new() for face-specific textures.",
      codeBlock("""
local t = Texture.new()
t.Front = "mlua:block/front"
t.Back = "mlua:block/back"
t.Top = Texture.Block.DiamondBlock
t.Bottom = Texture.Block.Stone
Registry.Blocks:Register("faced_block", { Texture = t })""")
    );

    // Rows that list several names separated by " / " document aliases in a single row. The names
    // are plain text in this table.
    String propsTable = "<table>"
      + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
      + "<tr><td>copy</td><td>string</td><td>Base block to copy gameplay properties from</td></tr>"
      + "<tr><td>CopyModel</td><td>boolean</td><td>Reuse source model if Texture and Model omitted</td></tr>"
      + "<tr><td>strength / explosionResistance</td><td>number</td><td>Hardness and blast resistance</td></tr>"
      + "<tr><td>requiresCorrectTool / noCollision / noOcclusion / randomTicks</td><td>boolean</td><td>Common block behavior flags</td></tr>"
      + "<tr><td>lightLevel</td><td>number</td><td>Light emitted, 0-15</td></tr>"
      + "<tr><td>friction / speedFactor / jumpFactor</td><td>number</td><td>Movement tuning</td></tr>"
      + "<tr><td>sound / mapColor</td><td>string</td><td>Sound group and map color</td></tr>"
      + "<tr><td>mineableWith / toolType</td><td>string</td><td>Automatic mining tag (pickaxe, axe, shovel, hoe)</td></tr>"
      + "<tr><td>requiredToolTier / minToolTier</td><td>string</td><td>Required tool tier tag (wood, stone, iron, diamond)</td></tr>"
      + "<tr><td>textures / texture / Texture</td><td>string or table</td><td>Block texture metadata</td></tr>"
      + "<tr><td>model / blockModel / Model</td><td>string</td><td>Existing baked model id</td></tr>"
      + "<tr><td>blockState / BlockState</td><td>table</td><td>Optional raw blockstate JSON. Omits fallback generation.</td></tr>"
      + "<tr><td>description / tooltip</td><td>string or table</td><td>Tooltip lines</td></tr>"
      + "<tr><td>onRightClick / onPlace / onBreak / onStepOn / onEntityInside / onRandomTick / onFallOn / onProjectileHit</td><td>function</td><td>Block callbacks</td></tr>"
      + "</table>";

    // The Lua sample passes BlockState as a nested table, matching the blockState / BlockState row
    // in the property table above.
    String blockAssetsSection = section(
      "Custom Block Models",
      "MLua can reference a custom block model JSON that you ship in your assets, and can also take a custom raw blockstate definition.",
      codeBlock("""
Registry.Blocks:Register("ruby_machine", {
    Texture = "yourmod:block/ruby_machine",
    Model = "yourmod:block/ruby_machine",
    BlockState = {
        variants = {
            [""] = { model = "yourmod:block/ruby_machine" }
        }
    }
})""")
    ) + "<p>Ship the files using normal Minecraft asset paths:</p>"
      + "<table><tr><th>Asset</th><th>Path</th></tr>"
      + "<tr><td>Block model JSON</td><td><code>assets/&lt;modid&gt;/models/block/&lt;name&gt;.json</code></td></tr>"
      + "<tr><td>Block texture PNG</td><td><code>assets/&lt;modid&gt;/textures/block/&lt;name&gt;.png</code></td></tr>"
      + "<tr><td>Blockstate JSON</td><td><code>assets/&lt;modid&gt;/blockstates/&lt;name&gt;.json</code> or a Lua <code>BlockState</code></td></tr>"
      + "</table>";

    return content(title, desc, introCtx,
      methodsSection
        + texturesSection
        + section("Properties", "", propsTable)
        + blockAssetsSection
    );
  }

    /**
     * Builds the HTML for the registry reference pages. Every page is assembled from plain string
     * concatenation, so page order and wording come straight from the literals below.
     */

    /**
     * Builds the entities page from three parts: the methods list, a properties table and an AI
     * callback section.
     */
    private static String registryEntitiesContent() {
        // The usage line shown at the top of the page. Every registry page here passes "registry"
        // as the second argument.
        String ctxHtml = ctx("Registry.Entities:Register(\"custom_mob\", { attributes = { maxHealth = 40 } })", "registry");
        // Registration methods carry the "registry:Registry" flag, while the lookup method Exists
        // carries "read:Read". Keep that split when adding members.
        String firstMember = memberFull("Registry.Entities:Register(name, properties)", "void", "Registers a custom mob entity.", flags("registry:Registry"));
        String methods = section("Methods", "",
                firstMember +
                memberFull("Registry.Entities:RegisterSpawnEgg(name, properties)", "void", "Registers a spawn egg item.", flags("registry:Registry")) +
                memberFull("Registry.Entities:Exists(id)", "boolean", "Checks if an entity type ID exists.", flags("read:Read")));

        // The table is raw HTML, written without escaping. Any '<' or '&' added to a cell must be
        // written as an entity or it will break the markup. Cells such as "model / Model" list
        // alternative key spellings side by side.
        String entityPropsTable = "<table>"
                + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
                + "<tr><td>width / height</td><td>number</td><td>Hitbox size</td></tr>"
                + "<tr><td>trackingRange / updateInterval</td><td>number</td><td>Network tracking</td></tr>"
                + "<tr><td>attributes</td><td>table</td><td>maxHealth, movementSpeed, attackDamage</td></tr>"
                + "<tr><td>category</td><td>string</td><td>creature, monster, ambient, water_creature, misc (default: creature)</td></tr>"
                + "<tr><td>model / Model</td><td>string</td><td>Model type hint (default: zombie)</td></tr>"
                + "<tr><td>texture / Texture / entityTexture</td><td>string</td><td>Texture path. Relative values resolve against owner mod id.</td></tr>"
                + "<tr><td>shadowRadius</td><td>number</td><td>Shadow size (default: 0.5)</td></tr>"
                + "<tr><td>AI</td><td>function(entity)</td><td>Pure Lua AI callback: receives the entity table every tick. Use entity methods to control movement, targeting, and actions.</td></tr>"
                + "<tr><td>onTick / onHurt / onDeath</td><td>function</td><td>Entity callbacks</td></tr>"
                + "</table>";

        // The paragraph and the method table below are concatenated into the third argument of
        // this section call, so they render inside the AI Callback section rather than after it.
        // Moving the closing parenthesis would move them out.
        String aiSection = section("AI Callback",
                "Replace the old configurable goals system with a pure Lua AI callback. The AI function receives the entity table every tick and can use built-in methods to control movement, targeting, world interaction, and persistent data.",
                codeBlock("Registry.Entities:Register(\"custom_mob\", {\n"
                        + "    AI = function(self)\n"
                        + "        local player = self:FindNearestPlayer(16)\n"
                        + "        if player then\n"
                        + "            self:AttackTarget(player)\n"
                        + "            self:MoveTo(player.PositionX, player.PositionY, player.PositionZ, 1.2)\n"
                        + "        end\n"
                        + "    end\n"
                        + "})")
            + "<p>Entity methods available inside the AI callback:</p>"
            + "<table>"
            + "<tr><th>Method</th><th>Arguments</th><th>Description</th></tr>"
            + "<tr><td>MoveTo</td><td>x, y, z, speed?</td><td>Navigate to coordinates. Returns boolean success.</td></tr>"
            + "<tr><td>LookAt</td><td>x, y, z</td><td>Rotate entity head toward coordinates.</td></tr>"
            + "<tr><td>AttackTarget</td><td>entityTable or nil</td><td>Set or clear the attack target.</td></tr>"
            + "<tr><td>GetTarget</td><td>-</td><td>Returns current target entity table or nil.</td></tr>"
            + "<tr><td>FindNearestPlayer</td><td>distance?</td><td>Returns nearest player entity table or nil (default 16).</td></tr>"
            + "<tr><td>FindNearestEntity</td><td>entityType?, distance?</td><td>Returns nearest living entity, optionally filtered by entity type id.</td></tr>"
            + "<tr><td>FindNearestBlock</td><td>blockId, radius?</td><td>Returns {X, Y, Z, Block} of nearest matching block or nil.</td></tr>"
            + "<tr><td>NavigateTo</td><td>x, y, z, speed?</td><td>Alias for MoveTo.</td></tr>"
            + "<tr><td>OpenDoor</td><td>x, y, z</td><td>Toggle a door block at position. Returns boolean.</td></tr>"
            + "<tr><td>CloseDoor</td><td>x, y, z</td><td>Closes a door block if it is open. Returns boolean.</td></tr>"
            + "<tr><td>IsDoorOpen</td><td>x, y, z</td><td>Returns whether a door block is open.</td></tr>"
            + "<tr><td>SetDoorBreakProgress</td><td>x, y, z, progress</td><td>Sets vanilla-style door breaking overlay progress (-1 to clear, 0-10 to show cracking).</td></tr>"
            + "<tr><td>BreakDoor</td><td>x, y, z</td><td>Breaks a wooden door like zombie AI. Returns boolean.</td></tr>"
            + "<tr><td>SetCanOpenDoors</td><td>enabled?</td><td>Enable or disable villager-style door opening for ground navigation.</td></tr>"
            + "<tr><td>SetCanPassDoors</td><td>enabled?</td><td>Enable or disable pathfinding through doors.</td></tr>"
            + "<tr><td>GetData</td><td>-</td><td>Returns persistent entity data table (saved across reloads).</td></tr>"
            + "<tr><td>SetData</td><td>table</td><td>Sets persistent entity data table.</td></tr>"
            + "<tr><td>RandomStroll</td><td>speed?</td><td>Wander to a random nearby position. Returns boolean.</td></tr>"
            + "<tr><td>Panic</td><td>speed?</td><td>Flee from last attacker or random direction. Returns boolean.</td></tr>"
            + "<tr><td>DistanceTo</td><td>entityTable</td><td>Returns Euclidean distance to another entity table.</td></tr>"
            + "<tr><td>CanSee</td><td>entityTable</td><td>Returns whether this entity has line of sight to another living entity.</td></tr>"
            + "<tr><td>MeleeAttack</td><td>entityTable</td><td>Performs an immediate melee hit if the target is in range.</td></tr>"
            + "<tr><td>IsInWater</td><td>-</td><td>Returns boolean.</td></tr>"
            + "</table>");

        // The body order is methods, then properties, then the AI section. Reordering the
        // concatenation reorders the page.
        return content("Registry Entities", "Entity and spawn egg registration options. Scripted entities now use a pure Lua AI callback instead of configurable goals. Supports MoveTo, FindNearestPlayer, AttackTarget, persistent data via GetData/SetData, and full world interaction.",
            ctxHtml, methods + section("Properties", "", entityPropsTable) + aiSection);
    }

    /**
     * The property table is appended inside the Methods section body, directly after the Register
     * member, rather than given its own Properties section as the other pages do. The color value
     * 0x4fd1ff is Lua source text inside a Java string, not a Java integer.
     */
    private static String registryEffectsContent() { return content("Registry Effects", "Scripted mob effect registration.", ctx("Registry.Effects:Register(\"charged\", { color = 0x4fd1ff })", "registry"), section("Methods", "", memberFull("Registry.Effects:Register(name, properties)", "void", "Registers a scripted mob effect.", flags("registry:Registry")) + "<table><tr><th>Property</th><th>Type</th><th>Meaning</th></tr><tr><td><code>category</code></td><td>string</td><td><code>beneficial</code>, <code>harmful</code>, or <code>neutral</code>.</td></tr><tr><td><code>color</code></td><td>number or hex string</td><td>ARGB/RGB color used by the effect.</td></tr><tr><td><code>name</code> / <code>translation</code></td><td>string</td><td>Translation key used as the effect name.</td></tr><tr><td><code>icon</code></td><td>string</td><td>Resource-pack texture path resolved like item/block textures.</td></tr><tr><td><code>tickInterval</code></td><td>number</td><td>How often <code>onTick</code> fires. Default: <code>1</code>.</td></tr><tr><td><code>onApplied</code></td><td>function(ctx)</td><td>Called when the effect is applied.</td></tr><tr><td><code>onTick</code></td><td>function(ctx)</td><td>Called while the effect is active.</td></tr><tr><td><code>onEnding</code></td><td>function(ctx)</td><td>Called when the effect is removed or expires.</td></tr></table>" + codeBlock("Registry.Effects:Register(\"charged\", {\n    category = \"beneficial\",\n    color = 0x4fd1ff,\n    name = \"effect.mlua.charged\",\n    icon = \"mlua:mob_effect/charged\"\n})")));}
    /**
     * The one-line ctx example and the code block below describe the same "long_glow" potion. Keep
     * both in step when the effect entry fields change.
     */
    private static String registryPotionsContent() { return content("Registry Potions", "Potion registrations built from effect entries.", ctx("Registry.Potions:Register(\"long_glow\", { effects = { { effect = \"minecraft:glowing\", duration = 1200, amplifier = 0 } } })", "registry"), section("Methods", "", memberFull("Registry.Potions:Register(name, properties)", "void", "Registers a potion from effect entries.", flags("registry:Registry"))) + section("Definition", "", codeBlock("Registry.Potions:Register(\"long_glow\", {\n    effects = {\n        { effect = \"minecraft:glowing\", duration = 1200, amplifier = 0 }\n    }\n})") )); }
    private static String registryParticlesContent() { return content("Registry Particles", "Simple particle registrations.", ctx("Registry.Particles:Register(\"sparkle\", { overrideLimiter = false })", "registry"), section("Methods", "", memberFull("Registry.Particles:Register(name, properties)", "void", "Registers a SimpleParticleType. Properties: overrideLimiter.", flags("registry:Registry")))); }
    /**
     * The ctx example builds a shaped recipe from a three-row pattern whose letters R and S are
     * mapped in the key table. The member list documents five registration methods, all with the
     * "registry:Registry" flag.
     */
    private static String registryRecipesContent() { return content("Registry Recipes", "Raw and helper recipe registrations.", ctx("Registry.Recipes:RegisterShaped(\"ruby_pickaxe\", { pattern = { \"RRR\", \" S \", \" S \" }, key = { R = { item = \"yourmod:ruby\" }, S = { item = \"minecraft:stick\" } }, result = { item = \"yourmod:ruby_pickaxe\" } })", "registry"), section("Methods", "", memberFull("Registry.Recipes:Register(name, definition)", "void", "Registers raw recipe JSON.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterShaped(name, definition)", "void", "Registers a shaped crafting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterShapeless(name, definition)", "void", "Registers a shapeless crafting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterSmelting(name, definition)", "void", "Registers a smelting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterStonecutting(name, definition)", "void", "Registers a stonecutting recipe.", flags("registry:Registry")))); }
    private static String registryLootContent() { return content("Registry Loot", "Raw and helper loot registrations.", ctx("Registry.Loot:RegisterSelfBlock(\"ruby_block\")", "registry"), section("Methods", "", memberFull("Registry.Loot:Register(name, definition)", "void", "Registers raw loot table JSON.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterEntity(entityName, definition)", "void", "Registers an entity loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSimpleBlock(blockName, dropId?)", "void", "Registers a simple block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSelfBlock(blockName)", "void", "Registers a self-drop block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSilkTouchBlock(blockName, normalDropId, count?)", "void", "Registers a Silk Touch aware block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterOreBlock(blockName, dropId, minCount?, maxCount?)", "void", "Registers an ore-style block loot table.", flags("registry:Registry")))); }
    private static String registryTagsContent() { return content("Registry Tags", "Item, block, and entity tag registrations.", ctx("Registry.Tags:RegisterItem(\"gems\", { \"yourmod:ruby\" })", "registry"), section("Methods", "", memberFull("Registry.Tags:Register(kind, name, definition)", "void", "Registers a tag by kind.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterItem(name, definition)", "void", "Registers an item tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToItem(name, values)", "void", "Appends values to an item tag.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterBlock(name, definition)", "void", "Registers a block tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToBlock(name, values)", "void", "Appends values to a block tag.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterEntity(name, definition)", "void", "Registers an entity type tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToEntity(name, values)", "void", "Appends values to an entity type tag.", flags("registry:Registry")))); }
    /**
     * This is the only registration member here whose stated return type is not void: Register
     * documents a ProjectileType wrapper. The "bullet" damage source in the example matches the
     * name registered on the DamageSource page.
     */
    private static String registryProjectilesContent() { return content("Registry Projectiles", "Projectile definitions and runtime projectile type wrappers.", ctx("Registry.Projectiles:Register(\"bullet\", { Speed = 90, Damage = 8, DamageSource = \"bullet\" })", "registry"), section("Methods", "", memberFull("Registry.Projectiles:Register(name, properties)", "ProjectileType", "Registers a projectile definition and returns the projectile type wrapper.", flags("registry:Registry"))) + section("Properties", "", "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr><tr><td>Speed</td><td>number</td><td>Projectile speed.</td></tr><tr><td>Damage</td><td>number</td><td>Base hit damage.</td></tr><tr><td>Gravity</td><td>boolean</td><td>Whether gravity affects the projectile.</td></tr><tr><td>Piercing</td><td>boolean</td><td>Whether the projectile continues after impact.</td></tr><tr><td>DamageSource</td><td>string</td><td>Damage source id used on hit.</td></tr><tr><td>FireTicks</td><td>number</td><td>Sets targets on fire when greater than zero.</td></tr><tr><td>Knockback</td><td>number</td><td>Horizontal knockback strength.</td></tr><tr><td>OnTick / OnHitEntity / OnHitBlock / OnExpired</td><td>function</td><td>Projectile callbacks.</td></tr></table>")); }

    /**
     * Builds the creative tab page in four sections: methods, properties, behavior and examples.
     */
    private static String registryTabsContent() {
        // GetId is a lookup and takes the read flag, unlike Register.
        String methods = section("Methods", "",
            memberFull("Registry.Tabs:Register(name, properties)", "void", "Registers a creative tab for the current mod id.", flags("registry:Registry")) +
            memberFull("Registry.Tabs:GetId(name)", "string", "Returns the fully-qualified creative tab id, using the current owner mod id as the namespace.", flags("read:Read")));
        // The defaults named here (title MLua, icon minecraft:stone) are text only. Nothing in
        // this class applies them.
        String properties = section("Properties",
            "Creative tabs currently accept a small table of display-focused fields.",
            "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr>"
            + "<tr><td>title</td><td>string</td><td>Tab label shown in the creative inventory. Defaults to <code>MLua</code>.</td></tr>"
            + "<tr><td>icon</td><td>string</td><td>Item id used as the tab icon. Defaults to <code>minecraft:stone</code>.</td></tr>"
            + "<tr><td>items</td><td>table</td><td>Array of item ids to show in the tab contents, in order.</td></tr>"
            + "</table>");
        // These rows describe how tab registration behaves: namespacing, unresolved ids being
        // skipped and the empty tab. This class only renders the description and enforces none of
        // it. The namespace value in the first row is passed through escapeHtml, while the other
        // cells are literal HTML.
        String behavior = section("Behavior", "",
            "<table><tr><th>Behavior</th><th>Details</th></tr>"
            + "<tr><td>Namespace</td><td><code>Registry.Tabs:Register(\"ruby\", ...)</code> registers the tab as <code>" + escapeHtml("yourmod:ruby") + "</code> for the current script owner mod id.</td></tr>"
            + "<tr><td>Items list</td><td>Entries in <code>items</code> should be item id strings such as <code>yourmod:ruby</code> or <code>minecraft:diamond</code>.</td></tr>"
            + "<tr><td>Missing items</td><td>If an item id in <code>items</code> cannot be resolved, it is skipped and does not appear in the tab.</td></tr>"
            + "<tr><td>Empty tab</td><td>If <code>items</code> is omitted, the tab is still created, but it has no displayed contents.</td></tr>"
            + "<tr><td>Current scope</td><td>This API currently exposes title, icon, and explicit item contents only. It does not currently document ordering relative to vanilla tabs or advanced creative-tab flags.</td></tr>"
            + "</table>");
        // The printed result in the second example, yourmod:ruby, must agree with the namespace
        // row above. Both assume the owner mod id yourmod.
        String examples = section("Examples", "",
            codeBlock("Registry.Tabs:Register(\"ruby\", {\n"
                + "    title = \"Ruby\",\n"
                + "    icon = \"yourmod:ruby\",\n"
                + "    items = {\n"
                + "        \"yourmod:ruby\",\n"
                + "        \"yourmod:ruby_block\",\n"
                + "        \"yourmod:ruby_pickaxe\"\n"
                + "    }\n"
                + "})")
            + "<p>Use <code>GetId</code> when another registry definition needs the full tab id:</p>"
            + codeBlock("local rubyTabId = Registry.Tabs:GetId(\"ruby\")\nprint(rubyTabId) -- yourmod:ruby"));
        return content(
            "Registry Tabs",
            "Creative tab registrations for your mod's items.",
            ctx("Registry.Tabs:Register(\"ruby\", { title = \"Ruby\", icon = \"yourmod:ruby\" })", "registry"),
            methods + properties + behavior + examples);
    }

    /**
     * The scope strings client, common and server in the summary correspond to the three shorthand
     * Register methods listed after the general one.
     */
    private static String registryConfigContent() { return content("Registry Config", "Client/common/server config registrations.", ctx("Registry.Config:Register(\"server\", \"weapons\", schema)", "registry"), section("Methods", "", memberFull("Registry.Config:Register(scope, name, schema)", "void", "Registers a config schema for a given scope.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterCommon(name, schema)", "void", "Registers a common config schema.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterClient(name, schema)", "void", "Registers a client config schema.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterServer(name, schema)", "void", "Registers a server config schema.", flags("registry:Registry")))); }

    /**
     * The example registers a "bullet" damage source and then a projectile that refers to it by
     * the same name. The ctx line repeats that name, so all three must change together.
     */
    private static String registryDamageSourceContent() {
        // Each property row lists a lower-case key and a capitalised key as alternatives, in the
        // same style as the entity properties table.
        return content("Registry.DamageSource", "Damage source registrations that runtime combat and projectile systems can reference by name.", ctx("Registry.DamageSource:Register(\"bullet\", { isProjectile = true })", "registry"),
            section("Methods", "", memberFull("Registry.DamageSource:Register(name, properties)", "void", "Registers a named damage source definition during the registry phase.", flags("registry:Registry")))
            + section("Properties", "", "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr><tr><td>bypassesArmor / BypassesArmor</td><td>boolean</td><td>Damage ignores armor mitigation.</td></tr><tr><td>isFire / IsFire</td><td>boolean</td><td>Marks the damage as fire damage.</td></tr><tr><td>isExplosion / IsExplosion</td><td>boolean</td><td>Marks the damage as explosion damage.</td></tr><tr><td>isMagic / IsMagic</td><td>boolean</td><td>Marks the damage as magic damage.</td></tr><tr><td>isProjectile / IsProjectile</td><td>boolean</td><td>Marks the damage as projectile damage.</td></tr><tr><td>isFall / IsFall</td><td>boolean</td><td>Marks the damage as fall damage.</td></tr><tr><td>isLightning / IsLightning</td><td>boolean</td><td>Marks the damage as lightning damage.</td></tr></table>")
            + section("Example", "", codeBlock("Registry.DamageSource:Register(\"bullet\", {\n    isProjectile = true\n})\n\nRegistry.Projectiles:Register(\"bullet\", {\n    Speed = 90,\n    Damage = 8,\n    DamageSource = \"bullet\"\n})")));
    }


    /**
     * When source docs are available, the scanned page is returned and the hand-written fallback
     * below is never built. Edits to the fallback therefore only show up when hasSourceDocs() is
     * false.
     */
    private static String cameraContent() {
        // Prefer documentation scanned from the service source when it is available.
        if (hasSourceDocs()) {
            // scannedContent takes no separate body here, so the client-side warning is appended
            // to the context string to keep it on the scanned page as well.
            return scannedContent("Camera", "Client-side camera service.",
                    ctx("Minecraft:GetService(\"Camera\")", "camera") + callout("warn",
                    "Camera is client-side. Server camera control requires a future networked player.Camera API."),
                    "minecraft/service/MLuaCameraService.java", "Camera");
        }
        // Each flag string has the form "id:Label". Every Camera member uses the client flag
        // because the service is client-side.
        String context = ctx("Minecraft:GetService(\"Camera\")", "camera");
        String warning = callout("warn",
                "Camera is client-side. Server camera control is planned for a future networked player.Camera API.");
        String getCFrame = memberFull("Camera:GetCFrame()", "CFrame", "Returns the current client camera transform.",
                flags("client:Client"));
        // In the example, SetMode(CameraMode.Scriptable) comes before the RenderStepped handler so
        // that the SetCFrame calls act on the scriptable camera. The handler returns early while
        // no local player exists.
        return content("Camera",
                "Client-side camera service. Server scripts cannot directly control a player's camera.", context,
                warning + section("Methods", "",
                getCFrame + memberFull("Camera:SetCFrame(cframe)", "void",
                "Sets the scriptable camera orientation/FOV target. Position override needs a deeper camera hook.",
                flags("client:Client"))
                + memberFull("Camera:GetPosition()", "Vector3", "Returns camera position.", flags("client:Client"))
                + memberFull("Camera:SetPosition(position)", "void",
                "Stores scriptable target position; full render position override is limited.", flags("client:Client"))
                + memberFull("Camera:GetLookVector()", "Vector3", "Returns camera forward direction.",
                flags("client:Client")) + memberFull("Camera:LookAt(positionOrEntity)", "void",
                "Rotates the scriptable camera toward a Vector3, Player, or Entity.", flags("client:Client"))
                + memberFull("Camera:GetFOV()", "number", "Returns FOV.", flags("client:Client"))
                + memberFull("Camera:SetFOV(value)", "void", "Sets FOV.", flags("client:Client"))
                + memberFull("Camera:GetSubject()", "Entity|Player|nil", "Returns the camera entity when available.",
                flags("client:Client")) + memberFull("Camera:SetSubject(entityOrPlayer)", "void",
                "Sets Minecraft's camera entity.", flags("client:Client")) + memberFull("Camera:SetMode(mode)", "void",
                "CameraMode.Custom, Scriptable, FirstPerson, SecondPerson, or ThirdPerson.", flags("client:Client"))
                + memberFull("Camera:Reset()", "void", "Clears MLua camera overrides.", flags("client:Client")))
                + section("Follow Player Example",
                "Use RenderStepped and CFrame.lookAlong to follow the local player's eye position.",
                codeBlock("local Camera = Minecraft:GetService(\"Camera\")\nlocal RunService = Minecraft:GetService(\"RunService\")\nlocal Players = Minecraft:GetService(\"Players\")\n\nCamera:SetMode(CameraMode.Scriptable)\n\nRunService.RenderStepped:Connect(function(deltaTime)\n    local player = Players:GetLocalPlayer()\n    if not player then return end\n\n    local eye = player:GetEyeCFrame()\n    Camera:SetCFrame(CFrame.lookAlong(eye.Position, player.LookVector))\nend)")));
    }

    /**
     * This uses the same pattern as the Camera page. The scanned branch names the Java source file
     * and repeats the page title as its last argument.
     */
    private static String networkServiceContent() {
        if (hasSourceDocs()) {
            return scannedContent("Network", "RemoteEvent service for client-server communication.",
                    ctx("Minecraft:GetService(\"Network\")", "network"), "minecraft/service/MLuaNetworkService.java",
                    "Network");
        }
        String context = ctx("Minecraft:GetService(\"Network\")", "network");
        String getRemote = memberFull("Network:GetRemote(name)", "Remote", "Gets or creates a RemoteEvent by name.",
                flags("shared:Shared"));
        String remoteEvents = section("RemoteEvents", "Roblox-style RemoteEvents over Forge networking.",
                getRemote + memberFull("Remote:FireServer(...)", "void",
                "Fires an event to the server (client-side only).", flags("client:Client"))
                + memberFull("Remote:FireClient(player, ...)", "void",
                "Fires an event to a specific client (server-side only).", flags("server:Server"))
                + memberFull("Remote:FireAllClients(...)", "void", "Fires an event to all clients (server-side only).",
                flags("server:Server")) + memberFull("Remote.OnServerEvent", "Signal",
                "Fires on the server when a client sends an event. Passes (player, ...).", flags("server:Server"))
                + memberFull("Remote.OnClientEvent", "Signal",
                "Fires on the client when the server sends an event. Passes (...).", flags("client:Client")));
        // The return type "boolean, string" means two Lua return values, not a single one.
        String httpGet = memberFull("Network:HttpGet(url)", "boolean, string",
                "Performs a synchronous HTTP GET request.", flags("shared:Shared"));
        String httpHelpers = section("HTTP Helpers", "",
                httpGet + memberFull("Network:HttpPost(url, body)", "boolean, string",
                "Performs a synchronous HTTP POST request.", flags("shared:Shared"))
                + memberFull("Network:HttpGetAsync(url, callback)", "void",
                "Performs an asynchronous HTTP GET request.", flags("shared:Shared"))
                + memberFull("Network:HttpPostAsync(url, body, callback)", "void",
                "Performs an asynchronous HTTP POST request.", flags("shared:Shared")));
        String jsonEncode = memberFull("Network:JSONEncode(value)", "string", "Encodes a Lua table to a JSON string.",
                flags("shared:Shared"));
        return content("Network",
                "Service for creating RemoteEvents for client-server communication, plus HTTP and JSON utilities.",
                context,
                remoteEvents + httpHelpers + section("JSON Helpers", "",
                jsonEncode + memberFull("Network:JSONDecode(string)", "table", "Decodes a JSON string to a Lua table.",
                flags("shared:Shared"))));
    }

    /**
     * Unlike the service pages around it, this page has no scanned branch. It is always built from
     * the hand-written text below.
     */
    private static String javaServiceContent() {
        String ctx = ctx("Minecraft:GetService(\"Java\")", "java");
        String methods = memberFull("Java:LoadClass(className)", "JavaClass|JavaPackage",
                "Loads a JVM class by fully-qualified name. If the name resolves only to a package prefix, returns a package proxy that can be chained deeper.",
                flags("shared:Shared")) + memberFull("Java:New(classNameOrClass, ...)", "JavaObject",
                "Constructs a new Java object using a public constructor.", flags("shared:Shared"))
                + memberFull("Java:Proxy(interface1, ..., implementationTable)", "JavaObject",
                "Creates a Java proxy implementing one or more interfaces with Lua callbacks.", flags("shared:Shared"))
                + memberFull("Java:IsInstance(value, classNameOrClass)", "boolean",
                "Returns whether a proxied Java object is an instance of the given class.", flags("shared:Shared"))
                + memberFull("Java:Cast(value, classNameOrClass)", "JavaObject",
                "Validates a cast and returns the same live Java proxy when successful.", flags("shared:Shared"))
                + memberFull("Java:TypeOf(value)", "string?",
                "Returns the runtime Java class name for a proxied object or class. Returns nil for nil.",
                flags("shared:Shared")) + memberFull("Java:GetMethods(classOrObject)", "table",
                "Returns reflective method metadata entries with Name, Static, ParameterCount, ReturnType, and Descriptor.",
                flags("shared:Shared")) + memberFull("Java:GetFields(classOrObject)", "table",
                "Returns reflective field metadata entries with Name, Static, Final, and Type.", flags("shared:Shared"))
                + memberFull("Java:GetEnumConstants(enumClass)", "table",
                "Returns all constants from a Java enum class as live proxies.", flags("shared:Shared"))
                + memberFull("Java:ToTable(value)", "table",
                "Converts Java arrays, collections, and maps into Lua tables.", flags("shared:Shared"));
        String classExamples = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal MinecraftClass = Java:LoadClass(\"net.minecraft.client.Minecraft\")\nlocal mc = MinecraftClass:getInstance()\nlocal screen = mc.screen\n\nif screen then\n    local screenClass = screen:getClass()\n    print(screenClass:getName())\nend");
        // LoadClass("java") only resolves to a package prefix, so it returns a package proxy. The
        // chain .util.Map.Entry is then resolved step by step from it.
        String packageExamples = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal EntryClass = Java:LoadClass(\"java\").util.Map.Entry\nlocal HashMap = Java:LoadClass(\"java.util.HashMap\")\nlocal map = HashMap:new()\nmap:put(\"hello\", \"world\")");
        // ToTable returns a Lua table, so [2] is the second element, "b", not the third.
        String introspectionExample = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal ArrayList = Java:LoadClass(\"java.util.ArrayList\")\nlocal list = ArrayList:new()\nlist:add(\"a\")\nlist:add(\"b\")\n\nprint(Java:TypeOf(list))\nprint(Java:GetMethods(list)[1].Name)\nprint(Java:ToTable(list)[2])");
        // The trailing Lua comments must match the sugar rules below. After adding "a" and "b",
        // list[2] is the second element, read through get(1), so it prints b. The assignment
        // list[2] = "c" goes through set and replaces that element, so #list stays 2.
        String sugarExample = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal ArrayList = Java:LoadClass(\"java.util.ArrayList\")\nlocal HashMap = Java:LoadClass(\"java.util.HashMap\")\n\nlocal list = ArrayList:new()\nlist:add(\"a\")\nlist:add(\"b\")\nprint(list[2])   -- b\nlist[2] = \"c\"\nprint(#list)     -- 2\n\nlocal map = HashMap:new()\nmap[\"name\"] = \"ExampleUser\"\nprint(map[\"name\"])");
        // This table is raw HTML, not built by a helper, so its markup must be complete on its
        // own. Lua indexes are 1-based and list indexes are shifted by one (list[1] reads get(0),
        // list[3] reads get(2)). Map keys are passed through unchanged.
        String sugarRules = "<table><tr><th>Java value</th><th>Lua behavior</th></tr><tr><td>Array</td><td><code>array[1]</code> is the first element, <code>array[i] = value</code> writes, and <code>#array</code> returns the array length.</td></tr><tr><td><code>java.util.List</code></td><td><code>list[1]</code> maps to <code>get(0)</code>, writes map to <code>set(index, value)</code>, and <code>#list</code> returns <code>size()</code>.</td></tr><tr><td><code>java.util.Map</code></td><td><code>map[key]</code> maps to <code>get(key)</code>, <code>map[key] = value</code> maps to <code>put(key, value)</code>, and <code>#map</code> returns <code>size()</code>.</td></tr><tr><td>Anything else</td><td>Normal Java method, field, and property lookup is used.</td></tr></table>";
        // This is raw HTML like sugarRules. Its live-proxy claims have to agree with sugarNotes,
        // which points readers to ToTable for a detached copy.
        String liveBehavior = "<table><tr><th>Behavior</th><th>Meaning</th></tr><tr><td>Class proxies are live</td><td>Method and field lookup happens when you access them, not when the script first loads.</td></tr><tr><td>Object proxies are live</td><td>Reading <code>mc.screen</code> or calling a Java method uses the current underlying JVM object state.</td></tr><tr><td>Reload-safe by reference</td><td>Reloading a Lua script drops its Lua references, but newly loaded proxies still target the same JVM classes/objects when those still exist.</td></tr><tr><td>Generic fallback lookup</td><td>MLua first tries exact method/field names, then normalized-name reflective fallback for remapped environments such as Minecraft runtime classes.</td></tr></table>";
        String notes = callout("info",
                "Use colon calls for Java instance/static methods from Lua, for example <code>MinecraftClass:getInstance()</code> and <code>screen:getClass():getName()</code>. Static fields and instance fields are exposed as normal property reads, for example <code>mc.screen</code>.");
        String warning = callout("warn",
                "Java reflection works against the runtime environment, not just development names. Some Minecraft internals may use remapped names at runtime, so exact member names are tried first and reflective fallback is used when possible.");
        // This is the only place on the page that contrasts live indexing with the detached copy
        // from Java:ToTable.
        String sugarNotes = callout("info",
                "MLua keeps raw Java interop available while adding Lua-friendly sugar for arrays, <code>List</code>, and <code>Map</code>. Use direct indexing when you want live access, and use <code>Java:ToTable(...)</code> when you want a detached Lua copy.");
        // The argument order here fixes the page layout: the three callouts come first, then
        // Methods, then the examples in the order listed.
        return content("Java",
                "Direct JVM interop service for loading classes, calling methods, reading fields, and bridging Lua to Java interfaces.",
                ctx,
                notes + warning + sugarNotes + section("Methods", "", methods) + section("Direct Class Example",
                "Load a Minecraft class and read a live field from the client instance.", classExamples)
                + section("Package Chain Example", "Package proxies can be chained before reaching a final class.",
                packageExamples) + section("Introspection Example",
                "Use reflective helpers when exploring unfamiliar classes.", introspectionExample)
                + section("Lua Collection Sugar",
                "Arrays, lists, and maps can be used with Lua indexing while staying connected to the live Java object.",
                sugarExample + sugarRules) + section("Live Proxy Behavior",
                "Java values returned to Lua stay connected to the live underlying JVM object.", liveBehavior));
    }

    private static String commandsServiceContent() {
        if (hasSourceDocs()) {
            return scannedContent("Commands", "Command registration service.",
                    ctx("Minecraft:GetService(\"Commands\")", "commands"), "minecraft/service/MLuaCommandsService.java",
                    "Commands");
        }
        String context = ctx("Minecraft:GetService(\"Commands\")", "commands");
        // Registration is only valid during the Forge RegisterCommandsEvent phase, so this note
        // must stay ahead of the Methods section that documents Register.
        String registrationNote = callout("info",
                "Commands must be registered from .commands.lua scripts during the Forge RegisterCommandsEvent phase. Runtime scripts cannot register commands.");
        String register = memberFull("Commands:Register(name, definition)", "void",
                "Registers a new command with a handler function.", flags("registry:Registry"));
        String methods = section("Methods", "",
                register + memberFull("Commands:GetRegisteredCommands()", "table",
                "Returns a table of all registered command names.", flags("read:Read"))
                + memberFull("Commands:Execute(command)", "void", "Executes a Minecraft command as the server.",
                flags("server:Server")));
        // The example shows both handler keys. run is the server handler and run_client is the
        // client handler, and each replies separately.
        String definition = section("Command Definition", "",
                codeBlock("Commands:Register(\"mlua_ping\", {\n    description = \"Test MLua commands\",\n    permission = 0,\n    run = function(ctx)\n        ctx:Reply(\"pong from server\")\n    end,\n    run_client = function(ctx)\n        ctx:Reply(\"pong on client\")\n    end\n})"));
        // greedy_string must stay documented as last because a greedy string consumes the rest of
        // the command input, so no argument after it could ever be parsed.
        String argumentTypes = section("Argument Types", "",
                "<table><tr><th>Type</th><th>Description</th></tr><tr><td>string</td><td>A single word string</td></tr><tr><td>greedy_string</td><td>Multi-word string (must be last argument)</td></tr><tr><td>integer</td><td>Whole number</td></tr><tr><td>number</td><td>Floating point number</td></tr><tr><td>boolean</td><td>True or false</td></tr><tr><td>player</td><td>A player selector or name</td></tr></table>");
        // Properties are built with member and callable methods with memberFull, which keeps the
        // two kinds apart on the page.
        String source = member("CommandContext.Source", "CommandSourceStack", "The Forge command source.",
                flags("read:Read"));
        return content("Commands", "Service for registering and executing Minecraft commands from Lua.", context,
                registrationNote + methods + definition + argumentTypes + section("Command Context", "",
                source + member("CommandContext.Player", "Player", "The executing player or nil.", flags("read:Read"))
                + member("CommandContext.IsPlayer", "boolean", "Whether the source is a player.", flags("read:Read"))
                + member("CommandContext.Position", "Vector3", "The source's position.", flags("read:Read"))
                + memberFull("CommandContext:Reply(message)", "void", "Replies to the command source.",
                flags("server:Server")) + memberFull("CommandContext:Broadcast(message)", "void",
                "Broadcasts a message to all players.", flags("server:Server"))
                + memberFull("CommandContext:Error(message)", "void", "Sends an error message.", flags("server:Server"))));
    }

    /**
     * This repeats the Command Context section of commandsServiceContent with slightly different
     * wording. A member added to one page should also be added to the other.
     */
    private static String commandContextContent() {
        // The second argument is null because this context is a usage expression inside a handler,
        // not a GetService lookup with a variable name.
        String ctxUsage = ctx("Commands:Register(\"ping\", { run = function(ctx) ctx:Reply(\"pong\") end, run_client = function(ctx) ctx:Reply(\"pong client\") end })",
                null);
        String properties = member("CommandContext.Source", "CommandSourceStack", "The Forge command source stack.",
                flags("read:Read")) + member("CommandContext.Player", "Player",
                "The executing player, or nil if console.", flags("read:Read"))
                + member("CommandContext.IsPlayer", "boolean", "Whether the source is a player.", flags("read:Read"))
                + member("CommandContext.Position", "Vector3", "The source's position.", flags("read:Read"));
        String methods = memberFull("CommandContext:Reply(message)", "void",
                "Sends a chat reply to the command source.", flags("server:Server"))
                + memberFull("CommandContext:Broadcast(message)", "void", "Broadcasts a message to all players.",
                flags("server:Server")) + memberFull("CommandContext:Error(message)", "void",
                "Sends an error message to the source.", flags("server:Server"));
        return content("CommandContext",
                "An object passed to command handlers providing access to the command source, player, and reply utilities.",
                ctxUsage, section("Properties", "", properties) + section("Methods", "", methods));
    }

    private static String containerContent() {
        // GetSlot uses 0-based indexes, the same as Slot:GetIndex. That is unlike the 1-based Lua
        // collection sugar on the Java page, so the two conventions must not be mixed up in these
        // descriptions.
        String methods = memberFull("Container:GetSize()", "number", "Returns the number of slots.", flags("read:Read"))
                + memberFull("Container:IsEmpty()", "boolean", "Whether the container is empty.", flags("read:Read"))
                + memberFull("Container:Clear()", "void", "Clears all slots.", flags("write:Write"))
                + memberFull("Container:GetSlot(index)", "Slot", "Gets a slot by index (0-based).", flags("read:Read"))
                + memberFull("Container:GetTitle()", "string", "Returns the container title.", flags("read:Read"))
                + memberFull("Container:GetAll()", "{Slot}", "Returns all slots as an array.", flags("read:Read"));
        // Container and Slot pass an empty context because they are not obtained through
        // Minecraft:GetService.
        return content("Container",
                "A typed container wrapper providing structured access to inventories, chests, hoppers, and other slot-based storage containers.",
                "", section("Methods", "", methods));
    }

    private static String slotContent() {
        String methods = memberFull("Slot:GetItem()", "Item", "The item in this slot, or nil if empty.",
                flags("read:Read"))
                + memberFull("Slot:GetIndex()", "number", "The slot index (0-based).", flags("read:Read"))
                + memberFull("Slot:IsEmpty()", "boolean", "Whether this slot is empty.", flags("read:Read"))
                + memberFull("Slot:GetCount()", "number", "The item count.", flags("read:Read"))
                + memberFull("Slot:GetMaxCount()", "number", "The maximum item stack size.", flags("read:Read"))
                + memberFull("Slot:GetDisplayName()", "string", "The item display name, or nil if empty.",
                flags("read:Read"))
                + memberFull("Slot:GetItemId()", "string", "The item registry id, or nil if empty.", flags("read:Read"))
                + memberFull("Slot:GetLore()", "{string}", "The item lore lines.", flags("read:Read"))
                + memberFull("Slot:GetEnchantments()", "table", "The enchantments on the item.", flags("read:Read"))
                + memberFull("Slot:AddEnchantment(id, level)", "void", "Adds an enchantment.", flags("write:Write"))
                + memberFull("Slot:RemoveEnchantment(id)", "void", "Removes an enchantment.", flags("write:Write"))
                + memberFull("Slot:GetDamage()", "number", "The item damage value.", flags("read:Read"))
                + memberFull("Slot:GetMaxDamage()", "number", "The max item damage.", flags("read:Read"))
                + memberFull("Slot:HasTag()", "boolean", "Whether the item has NBT data.", flags("read:Read"))
                + memberFull("Slot:HasTagKey(key)", "boolean", "Whether the item has a specific NBT key.",
                flags("read:Read"))
                + memberFull("Slot:GetTag(key)", "any", "Gets an NBT value by key.", flags("read:Read"));
        return content("Slot",
                "A typed slot wrapper providing structured access to a single inventory slot, including item details and NBT data.",
                "", section("Methods", "", methods));
    }

    private static String eventsContent() {
        if (hasSourceDocs()) {
            return scannedContent("Events", "Common event signals.", ctx("Minecraft:GetService(\"Events\")", "events"),
                    "minecraft/service/MLuaEventsService.java", "Events");
        }
        String context = ctx("Minecraft:GetService(\"Events\")", "events");
        // 20 ticks per second is Minecraft's standard server tick rate.
        String serverTick = memberFull("Events.ServerTick", "Signal", "Fires every server tick (20 times per second).",
                flags("server:Server"));
        return content("Events", "Service for subscribing to game lifecycle events using Signals.", context,
                section("Events", "",
                serverTick + memberFull("Events.ClientTick", "Signal", "Fires every client tick.", flags("client:Client"))
                + memberFull("Events.PlayerAdded", "Signal", "Fires when a player joins. Passes the Player object.",
                flags("server:Server", "client:Client")) + memberFull("Events.PlayerRemoving", "Signal",
                "Fires when a player leaves. Passes the Player object.", flags("server:Server"))));
    }

    /**
     * The scanned branch replaces the hand-written warning below, so the path-scoping rule appears
     * only in the fallback.
     */
    private static String filesContent() {
        if (hasSourceDocs()) {
            return scannedContent("Files", "Sandboxed file service.", ctx("Minecraft:GetService(\"Files\")", "files"),
                    "minecraft/service/MLuaFilesService.java", "Files");
        }
        String context = ctx("Minecraft:GetService(\"Files\")", "files");
        // The placeholder is written as &lt;modid&gt; because a bare <modid> would be parsed as an
        // HTML tag and disappear from the rendered page.
        String warning = callout("warn",
                "The Files service rejects absolute paths and traversal attempts. All paths are scoped to run/mlua/data/&lt;modid&gt;/.");
        String readText = memberFull("Files:ReadText(path)", "string", "Reads a text file from the data directory.",
                flags("read:Read"));
        return content("Files",
                "Service for reading and writing text files. Paths are scoped to the mod's data directory.", context,
                warning + section("Methods", "",
                readText + memberFull("Files:WriteText(path, text)", "void",
                "Writes text to a file in the data directory.", flags("write:Write"))));
    }

    private static String potionEffectsContent() {
        // With source docs available, the page is built by scanning the service source. Otherwise
        // the hand-written fallback below is used.
        if (hasSourceDocs()) {
            return scannedContent("PotionEffects", "Potion and mob effect helpers.",
                    ctx("Minecraft:GetService(\"PotionEffects\")", "potion-effects"),
                    "minecraft/service/MLuaPotionEffectsService.java", "PotionEffects");
        }
        return content(
                "PotionEffects",
                "Service for looking up Minecraft potion effects by registry ID.",
                ctx("Minecraft:GetService(\"PotionEffects\")", "potioneffects"),

                section("Methods", "",
                        memberFull("PotionEffects:Get(id)", "table",
                                "Resolves a potion effect ID (e.g. 'minecraft:speed'). Returns Id, Name, TranslationKey, Color, and more.",
                                flags("read:Read"))
                                + memberFull("PotionEffects:Exists(id)", "boolean", "Checks if a potion effect ID exists.", flags("read:Read"))
                                + memberFull("PotionEffects:GetAll()", "table", "Returns a table of all registered potion effects.", flags("read:Read"))
                )
                        + section("Returned Effect Shape", "",
                        "<table><tr><th>Field</th><th>Type</th><th>Meaning</th></tr>"
                                + "<tr><td><code>Id</code></td><td>string</td><td>Registry id.</td></tr>"
                                + "<tr><td><code>Name</code></td><td>string</td><td>Translated display name.</td></tr>"
                                + "<tr><td><code>TranslationKey</code></td><td>string</td><td>Translation key used by the effect.</td></tr>"
                                + "<tr><td><code>DescriptionId</code></td><td>string</td><td>Alias of the translation key.</td></tr>"
                                + "<tr><td><code>Color</code></td><td>number</td><td>Effect color.</td></tr>"
                                + "<tr><td><code>Icon</code></td><td>string?</td><td>Custom icon texture path for scripted MLua effects.</td></tr>"
                                + "</table>"
                )
        );
    }

    private static String runServiceContent() {
        // Same pattern as potionEffectsContent: scanned content when source docs exist,
        // hand-written fallback otherwise.
        if (hasSourceDocs()) {
            return scannedContent("RunService", "Frame and tick signals.",
                    ctx("Minecraft:GetService(\"RunService\")", "run-service"), "minecraft/service/MLuaRunService.java",
                    "RunService");
        }
        return content(
                "RunService",
                "Service for checking the current execution environment and subscribing to frame events.",
                ctx("Minecraft:GetService(\"RunService\")", "runservice"),

                section("Methods", "",
                        memberFull("RunService:IsServer()", "boolean", "Returns true if running on the server.", flags("read:Read"))
                                + memberFull("RunService:IsClient()", "boolean", "Returns true if running on the client.", flags("read:Read"))
                                + memberFull("RunService:GetSide()", "string", "Returns 'Server' or 'Client'.", flags("read:Read"))
                )
                        + section("Events", "",
                        memberFull("RunService.Heartbeat", "Signal", "Fires every game tick.", flags("shared:Shared"))
                                + memberFull("RunService.Stepped", "Signal", "Fires every physics step.", flags("shared:Shared"))
                                + memberFull("RunService.RenderStepped(deltaTime)", "Signal",
                                "Fires every render frame with deltaTime in seconds (client-side only).", flags("client:Client"))
                )
        );
    }

    /**
     * Both constructions pass the enum name as title and the slug as fileName, so fileName is a
     * page slug such as "game-mode", not "GameMode.java".
     */
    private record EnumInfo(
            String name,
            String title,
            String fileName,
            String[][] constants,
            String description
    ) {
        /**
         * Every enum page is flagged "shared:Shared" in addition to the read/write flags that
         * enumContent adds.
         */
        String toContent() {
            return enumContent(name, description, constants, example(), relatedClass(), "shared:Shared");
        }

        /**
         * Falls back to the key itself when the enum has no override map or the key is not in it.
         */
        String luaValueOf(String key) {
            Map<String, String> values = GAME_ENUM_LUA_VALUES.get(name);
            if (values != null) {
                String v = values.get(key);
                if (v != null) return v;
            }
            return key;
        }

        /**
         * Inserts a hyphen only at a lowercase-to-uppercase boundary, e.g. "SoundCategory" becomes
         * "sound-category" and "CoreGuiType" becomes "core-gui-type". Adjacent capitals are not
         * split.
         */
        private static String toSlug(String camel) {
            return camel.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
        }

        /**
         * A null result means enumContent renders no Usage section for that enum.
         */
        private String example() {
            return switch (name) {
                case "GameMode" -> "player:SetGameMode(Enum.GameMode.Creative)";
                case "Difficulty" -> "World:SetDifficulty(Enum.Difficulty.Normal)";
                case "Weather" -> "World:SetWeather(Enum.Weather.Clear)";
                case "Direction" -> "Enum.Direction.North";
                case "Hand" -> "Enum.Hand.MainHand";
                case "SoundCategory" -> "Enum.SoundCategory.Master";
                case "EquipmentSlot" -> "Enum.EquipmentSlot.Head";
                case "CoreGuiType" -> "StarterGui:SetCoreGuiEnabled(Enum.CoreGuiType.Chat, false)";
                default -> null;
            };
        }

        /**
         * The returned name must be non-empty and lowercase. enumContent uses it as the page file
         * name and capitalises its first letter for the link text.
         */
        private String relatedClass() {
            return switch (name) {
                case "GameMode" -> "player";
                case "Difficulty", "Weather" -> "world";
                default -> null;
            };
        }
    }

    /**
     * Collects the built-in game enums plus the enums parsed from the Java files
     * in dev/alrabex/common/enums under the source root.
     */
    private static List<EnumInfo> discoverEnums() {
        List<EnumInfo> result = new ArrayList<>();

        // Start with game enums so they always appear, even without source root
        for (Map.Entry<String, String[][]> entry : GAME_ENUM_CONSTANTS.entrySet()) {
            String name = entry.getKey();
            String desc = ENUM_DESCRIPTIONS.getOrDefault(name, "Represents a " + name + " value.");
            result.add(new EnumInfo(name, name, EnumInfo.toSlug(name), entry.getValue(), desc));
        }

        // No source root: only the game enums.
        if (sourceRoot == null) return result;

        Path enumDir = sourceRoot.resolve("dev/alrabex/common/enums");
        // A missing enum directory is not an error. The game enums are still returned.
        if (!Files.isDirectory(enumDir)) return result;

        // try-with-resources closes the directory stream. If listing fails midway, the entries
        // gathered so far are still returned.
        try (Stream<Path> stream = Files.list(enumDir)) {
            stream
                    .filter(f -> f.toString().endsWith(".java"))
                    .forEach(f -> {
                        String fileName = f.getFileName().toString();
                        // Safe because the filter above guarantees the ".java" suffix, e.g.
                        // "GameMode.java" becomes "GameMode".
                        String enumName = fileName.substring(0, fileName.length() - 5); // strip .java
                        // INTERNAL_ENUMS is matched against the file name, not the declared enum
                        // name.
                        if (INTERNAL_ENUMS.contains(enumName)) return;

                        try {
                            String source = Files.readString(f);
                            Matcher declMatch = ENUM_DECL.matcher(source);
                            // Files without a "public enum" declaration are skipped. The declared
                            // name is not used; the file name decides the enum name.
                            if (!declMatch.find()) return;

                            String[][] constants = parseEnumConstants(enumName, source);
                            // Enums with no recognised constants produce no page entry.
                            if (constants.length == 0) return;

                            String desc = ENUM_DESCRIPTIONS.getOrDefault(enumName, "Represents a " + enumName + " value.");
                            String slug = EnumInfo.toSlug(enumName);

                            result.add(new EnumInfo(enumName, enumName, slug, constants, desc));
                        } catch (IOException e) {
                            // A read failure skips only this file; the rest of the directory is
                            // still processed.
                            MLuaLogger.LOGGER.warn("Failed to read enum file: {}", f, e);
                        }
                    });
        } catch (IOException e) {
            MLuaLogger.LOGGER.warn("Failed to list enum directory: {}", enumDir, e);
        }

        return result;
    }

    private static String[][] parseEnumConstants(String enumName, String source) {
        List<String[]> result = new ArrayList<>();
        Matcher m = ENUM_CONSTANT.matcher(source);
        while (m.find()) {
            String constName = m.group(1);
            // Skip Java keywords that the pattern can pick up
            if (constName.equals("public") || constName.equals("enum") ||
                    constName.equals("class") || constName.equals("private") ||
                    constName.equals("interface")) continue;
            // e.g. enumName "GameMode" and constant "Survival" give "Enum.GameMode.Survival". The
            // description is just the constant name.
            String luaValue = "Enum." + enumName + "." + constName;
            String desc = constName;
            result.add(new String[]{luaValue, desc});
        }
        return result.toArray(new String[0][]);
    }

    private static String enumContent(String name, String desc, String[][] values,
                                      String example, String relatedClass, String... sideFlags) {
        StringBuilder rows = new StringBuilder();
        // When typeHref returns null, each row falls back to "../enums/<lowercased enum
        // name>.html".
        String enumHref = typeHref(name.toLowerCase());
        for (int i = 0; i < values.length; i++) {
            String[] v = values[i];
            // Linkify parts:
            // "Enum.GameMode.Survival" → Enum (link), GameMode (link), Survival (link to EnumValue)
            String[] parts = v[0].split("\\.");
            StringBuilder memberName = new StringBuilder();
            if (parts.length >= 3) {
                // Enum.<EnumName>.<Variant>
                memberName.append("<a href=\"../enums/enum.html\">Enum</a>.");
                memberName.append("<a href=\"")
                        .append(enumHref != null ? enumHref : "../enums/" + parts[1].toLowerCase(Locale.ROOT) + ".html")
                        .append("\">").append(parts[1]).append("</a>.");
                memberName.append("<a href=\"../libraries/enum-value.html\">").append(parts[2]).append("</a>");
            } else if (parts.length >= 2) {
                // Enum.<EnumName>
                memberName.append("<a href=\"../enums/enum.html\">Enum</a>.");
                memberName.append("<a href=\"")
                        .append(enumHref != null ? enumHref : "../enums/" + parts[1].toLowerCase(Locale.ROOT) + ".html")
                        .append("\">").append(parts[1]).append("</a>");
            } else {
                memberName.append(v[0]);
            }
            // Read and Write always come first, then the caller's side flags. For example,
            // sideFlags {"shared:Shared"} gives a three-element array.
            String[] allFlags = new String[2 + sideFlags.length];
            allFlags[0] = "read:Read";
            allFlags[1] = "write:Write";
            System.arraycopy(sideFlags, 0, allFlags, 2, sideFlags.length);
            rows.append(member(memberName.toString(), null, v[1], flags(allFlags)));
        }
        String ex = "";
        // Both null and an empty example suppress the Usage heading.
        if (example != null && !example.isEmpty()) {
            ex = "<h2>Usage</h2>" + codeBlock(example);
        }
        String related = "";
        if (relatedClass != null) {
            // "world" becomes the link text "World". An empty relatedClass would throw here.
            related = "<p>See also: <a href=\"../classes/" + relatedClass + ".html\">" +
                    relatedClass.substring(0, 1).toUpperCase() + relatedClass.substring(1) + "</a></p>";
        }
        return content(name, desc, (String) null, rows + ex + related);
    }

    /**
     * Overview index page listing all discovered enums plus a few special enum pages.
     * Entries link to their documentation page when one is known.
     */
    private static String enumOverviewContent() {
        StringBuilder body = new StringBuilder();

        StringBuilder members = new StringBuilder();
        // Rescans the enum directory on every call.
        for (EnumInfo ei : discoverEnums()) {
            // The lookup uses the slug. Without a known page, the name is shown as plain text.
            String href = typeHref(ei.fileName);
            String link = href != null ? "<a href=\"" + href + "\">" + ei.name + "</a>" : ei.name;
            members.append(member(
                    "Enum." + link,
                    null,
                    ei.description,
                    flags("read:Read", "write:Write")
            ));
        }

        // Special overviews (not code enums)
        members.append(member(
                "Enum.<a href=\"camera-mode.html\">CameraMode</a>", null,
                "Custom, Scriptable, FirstPerson, SecondPerson, ThirdPerson",
                flags("read:Read", "write:Write")
        ));
        members.append(member(
                "Enum.<a href=\"viewmode.html\">ViewMode</a>", null,
                "FirstPerson, SecondPerson, ThirdPerson",
                flags("read:Read", "write:Write")
        ));
        members.append(member(
                "Enum.<a href=\"keys.html\">Keys</a>", null,
                "Keyboard key constants for keybind registration",
                flags("read:Read", "write:Write")
        ));
        members.append(member(
                "Enum.<a href=\"animation-priority.html\">AnimationPriority</a>", null,
                "Idle, Movement, Action, Emote, Core, Forced",
                flags("read:Read", "write:Write")
        ));
        members.append(member(
                "Enum.<a href=\"easing-style.html\">EasingStyle</a>", null,
                "Linear, Sine, Quad, Cubic, Quart, Quint, Expo, Circ, Back, Elastic, Bounce",
                flags("read:Read", "write:Write")
        ));
        members.append(member(
                "Enum.<a href=\"easing-direction.html\">EasingDirection</a>", null,
                "In, Out, InOut",
                flags("read:Read", "write:Write")
        ));

        body.append(section("All Enums", "", members.toString()));

        return content(
                "Enum",
                "Enum types provide named constant values that can be read and written. "
                        + "Each enum entry is a value with a Name property and can be compared by identity.",
                null,
                body.toString()
        );
    }

    /**
     * Documentation page for enum values. Describes Name property and example usage.
     */
    private static String enumValueContent() {
        return content(
                "EnumValue",
                "An EnumValue represents a single named constant within an Enum type. "
                        + "Each enum value has a read-only Name property and can be compared by reference using ==. "
                        + "Enum values are obtained through dot notation, e.g. Enum.GameMode.Survival, and behave "
                        + "as first-class values that can be passed to functions, stored in variables, and compared "
                        + "with other enum values of the same type.",
                null,
                section("Properties", "",
                        member("value.Name", "string",
                                "The name of the enum value, e.g. \"Survival\" for Enum.GameMode.Survival.",
                                flags("read:Read"))
                ) + section("Usage", "Comparing enum values:",
                        codeBlock(
                                "if player.GameMode == Enum.GameMode.Creative then\n" +
                                        "    player.GameMode = Enum.GameMode.Survival\n" +
                                        "end\n\n" +
                                        "-- Enum values can be stored and compared\n" +
                                        "local mode = Enum.GameMode.Adventure\n" +
                                        "print(mode.Name) -- \"Adventure\""
                        )
                )
        );
    }

    /**
     * Keys page; the catalog table is generated from MLuaKeyCatalog.
     */
    private static String keysContent() {
        // Stays empty when the catalog cannot be built, so the page then has no Catalog section.
        String cat = "";
        // Throwable is caught, so errors such as failed class initialisation of MLuaKeyCatalog
        // also leave the rest of the Keys page intact.
        try {
            List<MLuaKeyCatalog.KeyEntry> entries = MLuaKeyCatalog.entries();
            StringBuilder rows = new StringBuilder("<table><tr><th>Name</th><th>Value</th><th>Type</th><th>Code</th></tr>");
            for (MLuaKeyCatalog.KeyEntry entry : entries) {
                rows.append("<tr><td><code>").append(entry.name())
                        .append("</code></td><td><code>").append(entry.value())
                        .append("</code></td><td>").append(entry.type())
                        .append("</td><td>").append(entry.code())
                        .append("</td></tr>");
            }
            rows.append("</table>");
            // The table is only added once every row has been built. A failure partway through
            // drops the whole table rather than leaving a partial one.
            cat = section("Catalog", "Auto-generated from the current input catalog.", rows.toString());
        } catch (Throwable ignored) {
            // Catalog unavailable
        }

        return content(
                "Keys",
                "Key constants for defaults, rebinding, and input checks.",
                ctx("local jump = Enum.Keys.Space", null),

                callout("info", "Use <code>defaultKey = Enum.Keys.Space</code> or any other <code>Enum.Keys.*</code> entry "
                        + "when registering a keybind. You can also pass the raw key string like "
                        + "<code>key.keyboard.space</code>.")
                        + section("Usage", "Keys are first-class values for keybind defaults and runtime key changes.",
                        codeBlock(
                                "local InputService = Minecraft:GetService(\"InputService\")\n\n"
                                        + "InputService:RegisterKeybind(\"jump\", {\n"
                                        + "    label = \"Jump\",\n"
                                        + "    category = \"key.categories.mlua\",\n"
                                        + "    defaultKey = Enum.Keys.Space\n"
                                        + "})\n\n"
                                        + "if InputService:IsKeyDown(\"jump\") then\n"
                                        + "    print(\"Jump pressed\")\n"
                                        + "end"
                        ))
                        + cat
        );
    }

    /**
     * Vector3
     */
    private static String vector3Content() {
        return content(
                "Vector3",
                "A 3D vector representing a position or direction in the Minecraft world.",
                ctx("Vector3.new(1, 2, 3)", null),

                section("Properties", "",
                        member("Vector3.X", "number", "The X component.", flags("read:Read"))
                                + member("Vector3.Y", "number", "The Y component.", flags("read:Read"))
                                + member("Vector3.Z", "number", "The Z component.", flags("read:Read"))
                                + member("Vector3.Magnitude", "number", "The length of the vector.", flags("read:Read"))
                                + member("Vector3.Unit", "Vector3", "A normalized copy of the vector.", flags("read:Read"))
                )
                        + section("Constructors", "",
                        memberFull("Vector3.new(x, y, z)", "Vector3", "Creates a new Vector3.", flags("shared:Shared"))
                                + memberFull("Vector3.zero", "Vector3", "Returns Vector3.new(0, 0, 0).", flags("shared:Shared"))
                                + memberFull("Vector3.one", "Vector3", "Returns Vector3.new(1, 1, 1).", flags("shared:Shared"))
                )
                        + section("Methods", "",
                        memberFull("Vector3 + other", "Vector3", "Adds two vectors.", flags("shared:Shared"))
                                + memberFull("Vector3 - other", "Vector3", "Subtracts two vectors.", flags("shared:Shared"))
                                + memberFull("Vector3 * scalar", "Vector3", "Multiplies by a scalar.", flags("shared:Shared"))
                                + memberFull("Vector3 / scalar", "Vector3", "Divides by a scalar.", flags("shared:Shared"))
                                + memberFull("Vector3:Dot(other)", "number", "Returns the dot product.", flags("shared:Shared"))
                                + memberFull("Vector3:Cross(other)", "Vector3", "Returns the cross product.", flags("shared:Shared"))
                                + memberFull("Vector3:Lerp(other, t)", "Vector3", "Linearly interpolates to another vector.", flags("shared:Shared"))
                                + memberFull("Vector3:Distance(other)", "number", "Returns the distance to another vector.", flags("shared:Shared"))
                                + memberFull("Vector3:Floor()", "Vector3", "Returns a copy with each component floored.", flags("shared:Shared"))
                                + memberFull("Vector3:Ceil()", "Vector3", "Returns a copy with each component ceiled.", flags("shared:Shared"))
                                + memberFull("Vector3:Abs()", "Vector3", "Returns a copy with each component absolute.", flags("shared:Shared"))
                )
        );
    }


    /**
     * Builds the documentation pages for the scripting API as strings, one private static method per
     * page. Each page is put together from the same helpers, and the order in which section strings
     * are concatenated is the order they appear on the page.
     */

    private static String cframeContent() {
        // When source docs are available, this page is generated by scanning the "CFrame" entries
        // in math/MLuaCFrame.java and the hand-written lists below are skipped. Any member added
        // to the scripting type must also be added to the fallback lists, or it will only appear
        // when scanning runs. The title passed here must stay equal to the one passed to content()
        // at the end, so the page has the same name in both branches.
        if (hasSourceDocs()) return scannedContent("CFrame", "A first-class Luau-style transform object. CFrame.Angles and fromYawPitchRadians use radians.", ctx("CFrame.lookAt(Vector3.new(0, 80, 0), Vector3.new(10, 80, 10))", null), "math/MLuaCFrame.java", "CFrame");
        // This usage expression repeats the one in the scanned branch above. Edit both together so
        // the example does not depend on which branch runs.
        String usage = ctx("CFrame.lookAt(Vector3.new(0, 80, 0), Vector3.new(10, 80, 10))", null);

        String consMembers = memberFull("CFrame.new(x, y, z)", "CFrame", "Creates a transform at a position with identity rotation.", flags("shared:Shared"))
            + memberFull("CFrame.new(Vector3)", "CFrame", "Creates a transform at a Vector3 position.", flags("shared:Shared"))
            + memberFull("CFrame.Angles(rx, ry, rz)", "CFrame", "Creates a rotation transform. Angles are radians.", flags("shared:Shared"))
            + memberFull("CFrame.fromEulerAnglesXYZ(rx, ry, rz)", "CFrame", "Alias for CFrame.Angles.", flags("shared:Shared"))
            + memberFull("CFrame.lookAt(position, target)", "CFrame", "Creates a transform looking from position toward target.", flags("shared:Shared"))
            + memberFull("CFrame.lookAlong(position, direction)", "CFrame", "Creates a transform at position facing along a direction vector.", flags("shared:Shared"))
            + memberFull("CFrame.identity", "CFrame", "Identity transform.", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);

        // X, Y and Z share one entry, so they are documented as a group and have no separate rows.
        String propMembers = member("CFrame.Position", "Vector3", "Transform position.", flags("read:Read"))
            + member("CFrame.X / CFrame.Y / CFrame.Z", "number", "Position components.", flags("read:Read"))
            + member("CFrame.LookVector", "Vector3", "Forward direction.", flags("read:Read"))
            + member("CFrame.RightVector", "Vector3", "Right basis vector.", flags("read:Read"))
            + member("CFrame.UpVector", "Vector3", "Up basis vector.", flags("read:Read"));
        String props = section("Properties", "", propMembers);

        String methodMembers = memberFull("CFrame:Inverse()", "CFrame", "Returns inverse transform.", flags("shared:Shared"))
            + memberFull("CFrame:Lerp(other, alpha)", "CFrame", "Interpolates position and forward direction.", flags("shared:Shared"))
            + memberFull("CFrame:ToWorldSpace(other)", "CFrame", "Composes another CFrame into world space.", flags("shared:Shared"))
            + memberFull("CFrame:ToObjectSpace(other)", "CFrame", "Converts another CFrame into this object space.", flags("shared:Shared"))
            + memberFull("CFrame:PointToWorldSpace(vector)", "Vector3", "Transforms a local point into world space.", flags("shared:Shared"))
            + memberFull("CFrame:PointToObjectSpace(vector)", "Vector3", "Transforms a world point into object space.", flags("shared:Shared"))
            + memberFull("CFrame:VectorToWorldSpace(vector)", "Vector3", "Transforms a local direction into world space.", flags("shared:Shared"))
            + memberFull("CFrame:VectorToObjectSpace(vector)", "Vector3", "Transforms a world direction into object space.", flags("shared:Shared"))
            + memberFull("CFrame:GetComponents()", "numbers", "Returns position and 3x3 rotation components.", flags("shared:Shared"))
            + memberFull("CFrame1 * CFrame2", "CFrame", "Composes transforms.", flags("shared:Shared"))
            + memberFull("CFrame + Vector3", "CFrame", "Offsets the CFrame position.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        // Multiplication order matters. CFrame.new(position) * rotation applies the rotation in
        // the local frame at that position, so the object turns in place. Reversing the operands
        // would apply the translation inside the rotated frame instead.
        String ordering = section("Transform Order", "Use CFrame.new(position) * rotation when you want to rotate in place at a world position.",
            codeBlock("local rotation = CFrame.fromYawPitch(player.Rotation.Y, player.Rotation.X)\nlocal cf = CFrame.new(player:GetEyeCFrame().Position) * rotation\n\n-- Prefer lookAlong when you already have a direction vector:\nlocal cf2 = CFrame.lookAlong(player:GetEyeCFrame().Position, player.LookVector)"));
        // The summary here is longer than the one in the scanned branch. Both describe Angles as
        // taking radians, and that claim should stay consistent between them.
        return content("CFrame", "A first-class Luau-style transform object with position, rotation, basis vectors, and transform composition. CFrame.Angles uses radians.", usage, ctors + props + methods + ordering);
    }
    /**
     * Vector2, Color3, UDim, Random, DateTime, Task, Signal and the primitive type pages have no
     * scanned branch. These hand-written lists are their only source.
     */
    private static String vector2Content() {
        String usage = ctx("Vector2.new(1, 2)", null);
        String propMembers = member("Vector2.X", "number", "The X component.", flags("read:Read"))
            + member("Vector2.Y", "number", "The Y component.", flags("read:Read"))
            + member("Vector2.Magnitude", "number", "The length of the vector.", flags("read:Read"))
            + member("Vector2.Unit", "Vector2", "A normalized copy.", flags("read:Read"));
        String props = section("Properties", "", propMembers);
        String consMembers = memberFull("Vector2.new(x, y)", "Vector2", "Creates a new Vector2.", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);
        String methodMembers = memberFull("Vector2 + other", "Vector2", "Adds two vectors.", flags("shared:Shared"))
            + memberFull("Vector2 - other", "Vector2", "Subtracts two vectors.", flags("shared:Shared"))
            + memberFull("Vector2 * scalar", "Vector2", "Multiplies by a scalar.", flags("shared:Shared"))
            + memberFull("Vector2:Dot(other)", "number", "Returns the dot product.", flags("shared:Shared"))
            + memberFull("Vector2:Lerp(other, t)", "Vector2", "Linearly interpolates.", flags("shared:Shared"))
            + memberFull("Vector2:Distance(other)", "number", "Returns the distance.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        // Properties come before constructors on this page, while the CFrame page lists
        // constructors first.
        return content("Vector2", "A 2D vector.", usage, props + ctors + methods);
    }

    private static String color3Content() {
        String usage = ctx("Color3.fromRGB(255, 0, 0)", null);
        // Components are documented in the range 0 to 1 while fromRGB takes 0 to 255. With the
        // usage example fromRGB(255, 0, 0), R reads 1, and a value of 128 reads about 0.502.
        String propMembers = member("Color3.R", "number", "The red component (0-1).", flags("read:Read"))
            + member("Color3.G", "number", "The green component (0-1).", flags("read:Read"))
            + member("Color3.B", "number", "The blue component (0-1).", flags("read:Read"));
        String props = section("Properties", "", propMembers);
        String consMembers = memberFull("Color3.fromRGB(r, g, b)", "Color3", "Creates from RGB values (0-255).", flags("shared:Shared"))
            + memberFull("Color3.fromHSV(h, s, v)", "Color3", "Creates from HSV values (0-1).", flags("shared:Shared"))
            + memberFull("Color3.fromHex(hex)", "Color3", "Creates from a hex string (e.g. '#ff0000').", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);
        String methodMembers = memberFull("Color3:ToHex()", "string", "Returns the hex string representation.", flags("shared:Shared"))
            + memberFull("Color3:ToHSV()", "number, number, number", "Returns the HSV components.", flags("shared:Shared"))
            + memberFull("Color3:Lerp(other, t)", "Color3", "Linearly interpolates to another color.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        return content("Color3", "Represents an RGB color.", usage, props + ctors + methods);
    }

    private static String udimContent() {
        String usage = ctx("UDim.new(0.5, 10)", null);
        String udimMembers = member("UDim.Scale", "number", "The scale component.", flags("read:Read"))
            + member("UDim.Offset", "number", "The offset component in pixels.", flags("read:Read"))
            + memberFull("UDim.new(scale, offset)", "UDim", "Creates a new UDim.", flags("shared:Shared"));
        String udimSection = section("UDim", "", udimMembers);
        String udim2Members = member("UDim2.X", "UDim", "The X dimension.", flags("read:Read"))
            + member("UDim2.Y", "UDim", "The Y dimension.", flags("read:Read"))
            + memberFull("UDim2.new(xScale, xOffset, yScale, yOffset)", "UDim2", "Creates a new UDim2.", flags("shared:Shared"));
        String udim2Section = section("UDim2", "", udim2Members);
        return content("UDim / UDim2", "UDim represents a size value combining a scale and offset. UDim2 is a 2D UDim used for positioning.", usage, udimSection + udim2Section);
    }

    private static String globalsContent() {
        // Every global is marked with the same shared flag. Properties elsewhere use the read
        // flag, and callable entries use memberFull.
        String globalsMembers = memberFull("print(...)", "void", "Prints values to the console.", flags("shared:Shared"))
            + memberFull("warn(...)", "void", "Prints a warning to the console.", flags("shared:Shared"))
            + memberFull("typeof(value)", "string", "Returns the type of a value as a string.", flags("shared:Shared"))
            + memberFull("type(value)", "string", "Standard Lua type() function.", flags("shared:Shared"))
            + memberFull("tostring(value)", "string", "Converts a value to a string.", flags("shared:Shared"))
            + memberFull("tonumber(value)", "number", "Converts a value to a number.", flags("shared:Shared"))
            + memberFull("pairs(table)", "function", "Standard Lua pairs iterator.", flags("shared:Shared"))
            + memberFull("ipairs(table)", "function", "Standard Lua ipairs iterator.", flags("shared:Shared"))
            + memberFull("assert(condition, message)", "any", "Standard Lua assertion.", flags("shared:Shared"))
            + memberFull("error(message)", "void", "Throws a Lua error.", flags("shared:Shared"))
            + memberFull("pcall(func, ...)", "boolean, ...", "Protected call. Returns success + results.", flags("shared:Shared"))
            + memberFull("xpcall(func, errHandler)", "boolean, ...", "Protected call with error handler.", flags("shared:Shared"))
            + memberFull("Require(path)", "any", "Loads a Lua module by path.", flags("shared:Shared"))
            + memberFull("Minecraft", "table", "The root Minecraft API object.", flags("shared:Shared"))
            + memberFull("Enum", "table", "The root Enum catalog.", flags("shared:Shared"))
            + memberFull("wait(ticks)", "void", "Yields the current thread for N ticks.", flags("shared:Shared"));
        String globalsSection = section("Globals", "", globalsMembers);
        // Passing null for usage gives a page without an example line, which is the same
        // convention the library and primitive type pages use.
        return content("Global API", "Built-in global functions and objects available in all MLua scripts.", null, globalsSection);
    }

    private static String mathContent() {
        // Math, table and string pages all scan the same file, core/engine/MLuaLuauTypes.java, and
        // are told apart only by the key "math", "table" or "string". Renaming that key or moving
        // the file affects all three pages.
        if (hasSourceDocs()) return scannedContent("Math Library", "Extended math library with Luau-compatible functions.", null, "core/engine/MLuaLuauTypes.java", "math");
        // Only the Luau additions are listed as members. Everything else in the math library is
        // covered by the plain list below.
        String extensions = memberFull("math.clamp(value, min, max)", "number", "Clamps a value between min and max. Raises an error if min > max.", flags("shared:Shared"))
            + memberFull("math.round(value)", "number", "Rounds a number to the nearest integer.", flags("shared:Shared"))
            + memberFull("math.sign(value)", "number", "Returns 1 for positive, -1 for negative, 0 for zero.", flags("shared:Shared"))
            + memberFull("math.lerp(a, b, t)", "number", "Linearly interpolates from a to b by t.", flags("shared:Shared"))
            + memberFull("math.noise(x, y, z)", "number", "Returns 3D Perlin noise in the range [-1, 1].", flags("shared:Shared"))
            + memberFull("math.log(x, base)", "number", "Logarithm with optional base (defaults to e).", flags("shared:Shared"));
        String extSection = section("Luau Extensions", "Additional math functions beyond the Lua 5.1 standard.", extensions);
        // The standard functions are given as one preformatted text block rather than as member
        // entries. They therefore get no per-function rows or flags, and the double spaces and
        // line breaks here are their only layout.
        String stdFunctions = "math.abs  math.acos  math.asin  math.atan  math.atan2\n"
            + "math.ceil  math.cos  math.cosh  math.deg  math.exp\n"
            + "math.floor  math.fmod  math.frexp  math.ldexp\n"
            + "math.max  math.min  math.modf  math.pow\n"
            + "math.rad  math.random  math.randomseed\n"
            + "math.sin  math.sinh  math.sqrt  math.tan  math.tanh\n\n-- Constants\nmath.pi\nmath.huge";
        String stdSection = section("Standard Math Functions", "All standard Lua 5.1 math functions are available.", codeBlock(stdFunctions));
        return content("Math Library", "Extended math library with Luau-compatible functions.", null, extSection + stdSection);
    }

    private static String tableContent() {
        // The scanned branch returns without the typeDesc introduction below, so those paragraphs
        // appear only on the fallback page.
        if (hasSourceDocs()) return scannedContent("Table Library", "Extended table library with Luau-compatible functions.", null, "core/engine/MLuaLuauTypes.java", "table");
        // This body is raw HTML passed through content(). Any literal '<' or '&' added to this
        // text has to be written as an entity.
        String typeDesc = "<p>The <strong>table</strong> type is Lua's fundamental data-structure — an associative array (a mapping from keys to values). Tables can represent arrays, dictionaries, objects, sets, and more.</p>"
            + "<p>All MLua services, classes, and configuration structures use tables. Functions like <code>pairs()</code> and <code>ipairs()</code> iterate over table contents.</p>";
        String extensions = memberFull("table.clone(t)", "table", "Returns a shallow clone of the table.", flags("shared:Shared"))
            + memberFull("table.clear(t)", "void", "Removes all keys from the table.", flags("shared:Shared"))
            + memberFull("table.find(t, value)", "number", "Returns the index of a value, or nil if not found.", flags("shared:Shared"))
            + memberFull("table.create(size, value)", "table", "Creates an array table with repeated values.", flags("shared:Shared"))
            + memberFull("table.pack(...)", "table", "Packs arguments into a table with a 'n' field.", flags("shared:Shared"))
            + memberFull("table.move(src, a, b, dst, t)", "table", "Moves elements between tables.", flags("shared:Shared"));
        String extSection = section("Luau Extensions", "", extensions);
        return content("Table Library", "Extended table library with Luau-compatible functions.", null, typeDesc + extSection);
    }

    private static String stringContent() {
        // As with the table page, the string introduction is shown only when source docs are not
        // available.
        if (hasSourceDocs()) return scannedContent("String Library", "Extended string library with Luau-compatible utility functions.", null, "core/engine/MLuaLuauTypes.java", "string");
        // The quoted registry ID is escaped for Java, so the page shows "minecraft:stone"
        // including its quotes.
        String typeDesc = "<p>The <strong>string</strong> type represents a sequence of characters. Strings are immutable — any operation that modifies a string returns a new string.</p>"
            + "<p>Strings are used throughout the MLua API for registry IDs (e.g. <code>\"minecraft:stone\"</code>), player names, messages, JSON data, and more. Concatenate with <code>..</code>.</p>";
        String extensions = memberFull("string.split(text, delimiter)", "table", "Splits a string by a delimiter into an array.", flags("shared:Shared"))
            + memberFull("string.trim(text)", "string", "Removes leading and trailing whitespace.", flags("shared:Shared"))
            + memberFull("string.startswith(text, prefix)", "boolean", "Checks if text starts with prefix.", flags("shared:Shared"))
            + memberFull("string.endswith(text, suffix)", "boolean", "Checks if text ends with suffix.", flags("shared:Shared"));
        String extSection = section("Luau Extensions", "", extensions);
        return content("String Library", "Extended string library with Luau-compatible utility functions.", null, typeDesc + extSection);
    }

    private static String randomContent() {
        String usage = ctx("Random.new(42)", null);
        // The no-argument NextNumber is half-open [0, 1), while the two-argument forms are
        // documented as closed on both ends. Keep these brackets exact.
        String consMembers = memberFull("Random.new()", "Random", "Creates a new Random with an arbitrary seed.", flags("shared:Shared"))
            + memberFull("Random.new(seed)", "Random", "Creates a new Random with a specific seed.", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);
        String methodMembers = memberFull("rng:NextNumber()", "number", "Returns a random float in [0, 1).", flags("shared:Shared"))
            + memberFull("rng:NextNumber(min, max)", "number", "Returns a random float in [min, max].", flags("shared:Shared"))
            + memberFull("rng:NextInteger(min, max)", "number", "Returns a random integer in [min, max].", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        return content("Random", "Luau-compatible Random number generator with seeds.", usage, ctors + methods);
    }

    private static String dateTimeContent() {
        String usage = ctx("DateTime.now()", null);
        String consMembers = memberFull("DateTime.now()", "DateTime", "Returns the current time.", flags("shared:Shared"))
            + memberFull("DateTime.fromUnixTimestamp(secs)", "DateTime", "Creates from a Unix timestamp (seconds).", flags("shared:Shared"))
            + memberFull("DateTime.fromUnixTimestampMillis(ms)", "DateTime", "Creates from a Unix timestamp (milliseconds).", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);
        // Month, Day and DayOfYear start at 1, Hour, Minute and Second start at 0, and DayOfWeek
        // counts from 0 for Sunday. For example, a Sunday in January reads Month 1 and DayOfWeek
        // 0.
        String propMembers = member("dt.Year", "number", "The year.", flags("read:Read"))
            + member("dt.Month", "number", "The month (1-12).", flags("read:Read"))
            + member("dt.Day", "number", "The day of month (1-31).", flags("read:Read"))
            + member("dt.Hour", "number", "The hour (0-23).", flags("read:Read"))
            + member("dt.Minute", "number", "The minute (0-59).", flags("read:Read"))
            + member("dt.Second", "number", "The second (0-59).", flags("read:Read"))
            + member("dt.DayOfWeek", "number", "The day of week (0=Sunday).", flags("read:Read"))
            + member("dt.DayOfYear", "number", "The day of year (1-366).", flags("read:Read"))
            + member("dt.UnixTimestamp", "number", "The Unix timestamp in seconds.", flags("read:Read"))
            + member("dt.UnixTimestampMillis", "number", "The Unix timestamp in milliseconds.", flags("read:Read"));
        String props = section("Properties", "", propMembers);
        // The return value is documented as an ISO 8601 string.
        String methodMembers = memberFull("dt:ToISO()", "string", "Returns an ISO 8601 formatted string.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        return content("DateTime", "Luau-compatible DateTime for working with timestamps.", usage, ctors + props + methods);
    }

    private static String taskContent() {
        String usage = ctx("task.spawn(function() print(\"hello\") end)", null);
        String methodMembers = memberFull("task.spawn(func, ...)", "void", "Spawns a function asynchronously.", flags("shared:Shared"))
            + memberFull("task.defer(func, ...)", "void", "Defers execution to the next tick.", flags("shared:Shared"))
            + memberFull("task.delay(ticks, func, ...)", "void", "Delays execution by a number of ticks.", flags("shared:Shared"))
            + memberFull("task.wait(ticks)", "void", "Yields the current thread for N ticks.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        // All task timings are in ticks, not seconds. At 20 ticks per second, task.wait(40) waits
        // about 2 seconds and task.delay(10, f) runs f after about half a second. The global
        // wait(ticks) uses the same unit.
        return content("Task", "Luau-compatible task scheduler. All waits use Minecraft ticks (20 ticks = 1 second).", usage, methods);
    }

    private static String signalContent() {
        String usage = ctx("local signal = Signal.new()", null);
        String consMembers = memberFull("Signal.new()", "Signal", "Creates a new Signal.", flags("shared:Shared"));
        String ctors = section("Constructors", "", consMembers);
        String methodMembers = memberFull("signal:Connect(callback)", "Connection", "Connects a function that fires when the signal fires.", flags("shared:Shared"))
            + memberFull("signal:Fire(...)", "void", "Fires the signal, calling all connected functions.", flags("shared:Shared"))
            + memberFull("signal:Wait()", "any", "Yields until the signal fires and returns the arguments. (Reserved - not yet implemented)", flags("shared:Shared"))
            + memberFull("connection:Disconnect()", "void", "Disconnects a specific connection.", flags("shared:Shared"));
        String methods = section("Methods", "", methodMembers);
        return content("Signal", "Luau-compatible event signal for connecting and firing events.", usage, ctors + methods);
    }

    private static String numberContent() {
        // 2^53 is 9007199254740992. Integers above that value can no longer all be represented
        // exactly, so, for example, 2^53 + 1 reads back as 2^53.
        String desc = "The Lua number type. In MLua, numbers are 64-bit floating point values (double-precision).\n\n"
            + "Numbers can represent integers up to 2^53 without precision loss, and are used for health, positions, timers, scores, and any numeric value in the API.";
        String usageSection = section("Usage", "", codeBlock("local health = 20\nlocal pi = 3.14159\nlocal negative = -5\nlocal scientific = 1.5e10"));
        String commonSection = section("Common Patterns", "", "<p>Numbers are used throughout the MLua API:</p><ul><li>Health, food, armor values (0-20)</li><li>Position coordinates (X, Y, Z)</li><li>Timers and tick counts</li><li>RGB/HDR color components</li><li>Rotation angles (radians)</li></ul>");
        return content("Number", desc, null, usageSection + commonSection);
    }

    private static String booleanContent() {
        // This description mixes HTML tags with blank-line paragraph breaks, the same as the Void
        // and Any pages. Keep both forms working if the text is changed.
        String desc = "The Lua boolean type. Represents a logical value: <code>true</code> or <code>false</code>.\n\n"
            + "Only <code>false</code> and <code>nil</code> are considered falsy in Lua. All other values (including <code>0</code> and empty strings) are truthy in conditionals.";
        String usageSection = section("Usage", "", codeBlock("local isAlive = player.IsAlive\nlocal onGround = entity.IsOnGround\n\nif isAlive then\n    print(\"Player is alive!\")\nend"));
        return content("Boolean", desc, null, usageSection);
    }

    private static String voidContent() {
        String desc = "Represents no return value. Methods documented with a return type of <code>void</code> do not return anything useful.\n\n"
            + "In Lua, calling a void method returns <code>nil</code>.";
        String usageSection = section("Usage", "", codeBlock("-- Teleport doesn't return anything\nplayer:Teleport(Vector3.new(0, 10, 0))\n\n-- The result is nil\nlocal result = player:Teleport(...)\nprint(result) --> nil"));
        return content("Void", desc, null, usageSection);
    }

    private static String anyContent() {
        String desc = "Accepts or returns any Lua type. This type is used when a value can be a number, string, table, boolean, or any other type.\n\n"
            + "Functions typed as <code>any</code> should have their behavior documented in the description to clarify what types are expected or returned.";
        // The example refers to assert and Require, which are listed on the globals page. It is
        // there to show "any" as a return type and is not meant as a definition of assert.
        String examplesSection = section("Examples", "", codeBlock("function assert(condition, message)\n    -- Returns any type\nend\n\nlocal result = Require(\"my_module\")\n-- result can be any type depending on the module"));
        return content("Any", desc, null, examplesSection);
    }


    /**
     * Builds the HTML body of each documentation page as a string, one private static method per page.
     * Every page is assembled through content(), and the order of concatenation is the order the
     * sections render in.
     */

    /**
     * Nil page. The prose says methods return nil for missing results, and the example shows the
     * matching nil check.
     */
    private static String nilContent() {
        // The Usage snippet is a Java text block. Incidental indentation is stripped to the
        // least-indented line, so the Lua keeps only its relative nesting. Because the closing
        // quotes sit on the last code line, the snippet has no trailing newline.
        return content("Nil",
                "The Lua nil type, representing the absence of a value. "
                        + "<code>nil</code> is distinct from <code>false</code> — "
                        + "both are falsy, but <code>nil</code> means \"no value\" rather than \"false\".\n\n"
                        + "Most API methods return <code>nil</code> (not documented as return type) when the result "
                        + "does not exist, and the documentation describes what happens in that case.",
                null, section("Usage", "", codeBlock("""
                        -- Getting a non-existent player returns nil
                        local player = Players:GetPlayerByName("unknown")
                        if player == nil then
                            print("Player not found")
                        end""")));
    }

    /**
     * Getting Started page. Its Script Types table repeats the extensions listed in
     * scriptsGuideContent. When an extension is added, removed or renamed, both tables need the
     * same change or the pages will disagree.
     */
    private static String gettingStartedContent() {
        // Built ahead of the return only to keep the long concatenation readable. The message it
        // prints is quoted again in the text that follows, so the two must match.
        String helloCode = codeBlock("print(\"Hello from MLua!\")");

        // The Registry example registers "ruby_block" as a block before calling RegisterItem for
        // it. The item call names an id that the preceding Register already declared, so keep this
        // order if the snippet is edited.
        return content("Getting Started", "Learn how to set up MLua and write your first script.",
                null,

                "<h2>Installation</h2>" + "<p>Put the MLua mod jar in your <code>mods/</code> folder and "
                        + "launch the game. MLua will automatically discover and run scripts from the "
                        + "<code>mlua/scripts/</code> directory.</p>" + "<h2>Your First Script</h2>"
                        + "<p>Create a file called <code>hello.server.lua</code> in <code>run/mlua/scripts/</code>:</p>"
                        + helloCode
                        + "<p>Start a server or join a world. You should see \"Hello from MLua!\" "
                        + "in the console.</p>" + "<h2>Registering Content</h2>"
                        + "<p>Create a file called <code>registry.registry.lua</code> to register items and blocks:</p>"
                        + codeBlock("""
                                local Registry = Minecraft:GetService("Registry")

                                Registry.Items:Register("ruby", {
                                    maxStackSize = 64
                                })

                                Registry.Blocks:Register("ruby_block", {
                                    copy = "minecraft:iron_block",
                                    strength = 5.0
                                })
                                Registry.Blocks:RegisterItem("ruby_block", {
                                    description = "A shiny block of ruby!"
                                })""")
                        + "<p>See the <a href=\"../services/registry.html\">Registry</a> documentation "
                        + "for all available options.</p>"

                        + "<h2>Script Types</h2>" + "<table><tr><th>Extension</th><th>Purpose</th></tr>"
                        + "<tr><td>.mixin.lua</td><td>Common early mixin scripts for bytecode transformations before normal registry loading</td></tr>"
                        + "<tr><td>.client.mixin.lua</td><td>Client-only early mixin scripts</td></tr>"
                        + "<tr><td>.server.mixin.lua</td><td>Server/common-targeted early mixin scripts</td></tr>"
                        + "<tr><td>.registry.lua</td><td>Registry scripts - items, blocks, entities, tabs</td></tr>"
                        + "<tr><td>.commands.lua</td><td>Command registration scripts</td></tr>"
                        + "<tr><td>.server.lua</td><td>Runtime server scripts</td></tr>"
                        + "<tr><td>.client.lua</td><td>Runtime client scripts</td></tr>"
                        + "<tr><td>.lua</td><td>Module scripts (do not auto-run, use Require)</td></tr></table>"
                        + callout("info", "Scripts can be bundled in mod jars under <code>mlua/scripts/</code> at the jar root for distribution."));
    }

    /**
     * Script Files reference page, covering file types, script roots, the generated data pack and
     * modules. The two script roots listed here must stay consistent with the Bundling Scripts and
     * Additional Script Roots sections in modIntegrationContent.
     */
    private static String scriptsGuideContent() {
        // Two example files are packed into one code block, separated by their "--" path comments.
        // Counter.Value starts at 0, so the first Increment call returns 1, which is what the
        // trailing "-- 1" shows. The Require path "shared.Counter" uses dots for the folder
        // separator, matching the rule stated under Module System.
        String counterCode = codeBlock(
                "-- shared/Counter.lua\nlocal Counter = {}\nCounter.Value = 0\n\nfunction Counter:Increment()\n    self.Value = self.Value + 1\n    return self.Value\nend\n\nreturn Counter\n\n-- main.server.lua\nlocal Counter = Require(\"shared.Counter\")\nprint(Counter:Increment()) -- 1");

        // The page body is raw HTML. Literal angle brackets in the data pack paths are therefore
        // written as &lt; and &gt;; unescaped, "<modid>" would be parsed as a tag and disappear
        // from the rendered text.
        return content("Script Files",
                "Detailed reference for MLua script file types, loading order, and lifecycle.", null,
                "<h2>File Types</h2>"
                        + "<table><tr><th>Extension</th><th>Phase</th><th>Description</th></tr>"
                        + "<tr><td>.mixin.lua</td><td>Mixin</td><td>Runs before registry scripts. Use for shared/common mixin registration.</td></tr>"
                        + "<tr><td>.client.mixin.lua</td><td>Mixin</td><td>Runs before registry scripts on the client. Use for <code>net.minecraft.client.*</code> mixins.</td></tr>"
                        + "<tr><td>.server.mixin.lua</td><td>Mixin</td><td>Runs before registry scripts for server/common-targeted mixins.</td></tr>"
                        + "<tr><td>.registry.lua</td><td>Registry</td><td>Runs during Forge registry events. "
                        + "Use for items, blocks, entities, creative tabs, spawn eggs, recipes, "
                        + "loot tables, and tags. These must complete before registries are frozen.</td></tr>"
                        + "<tr><td>.commands.lua</td><td>Commands</td><td>Runs during Forge RegisterCommandsEvent. "
                        + "Command definitions must be registered here.</td></tr>"
                        + "<tr><td>.server.lua</td><td>Runtime</td><td>Runs on the server after the world loads. "
                        + "Use for game logic, event listeners, and world interaction.</td></tr>"
                        + "<tr><td>.client.lua</td><td>Runtime</td><td>Runs on the client after the world loads. "
                        + "Use for client-side effects and UI.</td></tr>"
                        + "<tr><td>.lua</td><td>Module</td><td>Library modules loaded via Require(). "
                        + "Do not auto-run.</td></tr></table>"

                        + "<h2>Script Roots</h2>" + "<p>Scripts are discovered from two locations:</p>" + "<ol>"
                        + "<li><strong>Bundled in mod jars</strong> under <code>mlua/scripts/</code> "
                        + "at the jar root</li>"
                        + "<li><strong>Runtime folder</strong> at <code>run/mlua/scripts/</code> "
                        + "(development override)</li></ol>" + "<h2>Generated Data Pack</h2>"
                        + "<p>Registry scripts can now emit server-data resources directly from Lua. "
                        + "Recipes write to <code>data/&lt;modid&gt;/recipes/</code>, loot tables to "
                        + "<code>data/&lt;modid&gt;/loot_tables/</code>, and tags to "
                        + "<code>data/&lt;modid&gt;/tags/...</code> inside MLua's generated pack.</p>"
                        + "<p>Use the convenience helpers for common cases, and fall back to "
                        + "<code>Registry.Recipes:Register</code> or <code>Registry.Loot:Register</code> "
                        + "only when you need raw JSON control.</p>"
                        + codeBlock(
                                "Registry.Recipes:RegisterShapeless(\"ruby_from_block\", {\n"
                                        + "    ingredients = {\n"
                                        + "        { item = Registry.Blocks:GetId(\"ruby_block\") }\n"
                                        + "    },\n"
                                        + "    result = {\n"
                                        + "        item = Registry.Items:GetId(\"ruby\"),\n"
                                        + "        count = 9\n"
                                        + "    }\n"
                                        + "})\n\n"
                                        + "Registry.Loot:RegisterSimpleBlock(\"magic_block\", Registry.Items:GetId(\"ruby\"))\n\n"
                                        + "Registry.Tags:RegisterBlock(\"mineable/pickaxe\", {\n"
                                        + "    Registry.Blocks:GetId(\"ruby_block\")\n"
                                        + "})\n"
                                        + "Registry.Tags:AddToBlock(\"mineable/pickaxe\", {\n"
                                        + "    Registry.Blocks:GetId(\"magic_block\")\n"
                                        + "})")
                        + "<h2>Module System</h2>" + counterCode
                        + "<p>Use <code>Require()</code> with dots as path separators. Relative paths with "
                        + "<code>./</code> and <code>../</code> are supported but cannot escape the script root.</p>"
                        + callout("warn", "Scripts are trusted mod code. Never run scripts from untrusted sources."));
    }

    // === Guides ===

    private static String networkGuideContent() {
        // Shared setup shown once. The server and client snippets below use Remote without
        // redeclaring it, so they depend on this block appearing first.
        String setupCode = codeBlock(
                "-- Both sides: Get the remote\nlocal Network = Minecraft:GetService(\"Network\")\nlocal Remote = Network:GetRemote(\"Example\")");

        // Network guide. Each snippet only calls methods on the side its file extension runs on:
        // .server.lua uses OnServerEvent and FireClient, .client.lua uses OnClientEvent and
        // FireServer. The Side Rules table states the same split, so the examples and the table
        // should change together.
        return content("Network Guide",
                "Guide to using MLua's RemoteEvent system for client-server communication.", null,
                "<h2>Basic Setup</h2>" + setupCode + "<h2>Server Listener</h2>"
                        + codeBlock("-- server_network.server.lua\n"
                                + "Remote.OnServerEvent:Connect(function(player, ...)\n"
                                + "    print(player.Name, \"sent\", ...)\n"
                                + "    Remote:FireClient(player, \"thanks!\")\n"
                                + "end)")

                        + "<h2>Client Sender</h2>"
                        + codeBlock("-- client_network.client.lua\n"
                                + "Remote.OnClientEvent:Connect(function(...)\n"
                                + "    print(\"Server says:\", ...)\n"
                                + "end)\n\n" + "Remote:FireServer(\"hello from client\")")

                        + "<h2>Side Rules</h2>" + "<table><tr><th>Method</th><th>Allowed Side</th></tr>"
                        + "<tr><td>Remote:FireServer(...)</td><td>Client only</td></tr>"
                        + "<tr><td>Remote:FireClient(player, ...)</td><td>Server only</td></tr>"
                        + "<tr><td>Remote:FireAllClients(...)</td><td>Server only</td></tr>"
                        + "<tr><td>Remote.OnServerEvent</td><td>Server only</td></tr>"
                        + "<tr><td>Remote.OnClientEvent</td><td>Client only</td></tr></table>"

                        + "<h2>Payload Support</h2>"
                        + "<p>Supported types: nil, boolean, number, string, array-style tables, "
                        + "string-keyed map tables. Raw Java objects are not serialized.</p>"
                        + callout("info",
                                "RemoteEvent names are scoped per mod. Two mods can have a "
                                        + "Remote named \"Chat\" without conflict."));
    }

    /**
     * Commands guide, covering registration, argument types and the members of the context object.
     */
    private static String commandsGuideContent() {
        // The example's only argument is greedy_string, which keeps it last as the Argument Types
        // table requires. Adding an argument after it would contradict that rule.
        String registrationCode = codeBlock(
                "local Commands = Minecraft:GetService(\"Commands\")\n\nCommands:Register(\"mlua_echo\", {\n    description = \"Echo a message\",\n    permission = 0,\n    arguments = {\n        { name = \"message\", type = \"greedy_string\" }\n    },\n    run = function(ctx, args)\n        ctx:Reply(\"server echo: \" .. args.message)\n    end,\n    run_client = function(ctx, args)\n        ctx:Reply(\"client echo: \" .. args.message)\n    end\n})");

        // Every CommandContext member is listed with the single flag "read:Read", so all four show
        // as read-only. A writable member would need a different flags() value.
        return content("Commands Guide",
                "Guide to registering and using Minecraft commands from MLua scripts.",
                null,
                "<h2>Registration</h2>"
                        + "<p>Commands must be registered in a <code>.commands.lua</code> script. "
                        + "These run during the Forge RegisterCommandsEvent phase.</p>" + registrationCode
                        + "<p><code>run(ctx, args)</code> executes on the server. Optional "
                        + "<code>run_client(ctx, args)</code> executes on the client of the player who ran "
                        + "the command. Use <code>permission</code> to require an operator level.</p>"
                        + callout("warn",
                                "<code>run_client</code> currently supports serializable argument types such as "
                                        + "strings, numbers, booleans, positions, vectors, resource locations, "
                                        + "and dimensions. <code>player</code> and <code>players</code> arguments "
                                        + "are not yet supported there.")
                        + "<h2>Argument Types</h2>" + "<table><tr><th>Type</th><th>Description</th>"
                        + "<th>Example</th></tr>"
                        + "<tr><td>string</td><td>Single word</td><td>hello</td></tr>"
                        + "<tr><td>greedy_string</td><td>Multiple words (must be last)</td>"
                        + "<td>hello world</td></tr>"
                        + "<tr><td>integer</td><td>Whole number</td><td>42</td></tr>"
                        + "<tr><td>number</td><td>Floating point</td><td>3.14</td></tr>"
                        + "<tr><td>boolean</td><td>True or false</td><td>true</td></tr>"
                        + "<tr><td>player</td><td>Player name/selector</td><td>@p</td></tr></table>"

                        + "<h2>Context Object</h2>"
                        + member("CommandContext.Source", "CommandSourceStack",
                                "The Forge command source stack.", flags("read:Read"))
                        + member("CommandContext.Player", "Player",
                                "The executing player, or nil if console.", flags("read:Read"))
                        + member("CommandContext.IsPlayer", "boolean",
                                "Whether the source is a player.", flags("read:Read"))
                        + member("CommandContext.Position", "Vector3",
                                "The source's position.", flags("read:Read")));
    }

    /**
     * Mod Integration page for Forge mod authors.
     */
    private static String modIntegrationContent() {
        // The lower bound of versionRange and the artifact versions in both Gradle snippets all
        // carry the same version. Bump them together so the page does not advertise a dependency
        // range older than the artifacts it tells readers to compile against.
        String tomlCode = codeBlock(
                "[[dependencies.yourmodid]]\n" + "modId=\"mlua\"\n" + "mandatory=true\n"
                        + "versionRange=\"[0.2.0,)\"\n" + "ordering=\"AFTER\"\n" + "side=\"BOTH\"");

        // Groovy and Kotlin DSL variants of the same dependency setup. The repository URL and
        // coordinates must stay identical between them; only the DSL syntax differs.
        String gradleGroovy = codeBlock("repositories {\n"
                + "    maven { url = uri(\"https://maven.mlua.example/releases\") }\n" + "}\n\n"
                + "dependencies {\n" + "    compileOnly fg.deobf(\"dev.alrabex:mlua-api:0.2.0\")\n"
                + "    runtimeOnly fg.deobf(\"dev.alrabex:mlua:0.2.0\")\n" + "}");

        // Kotlin DSL needs parentheses around each configuration call, unlike the Groovy form
        // above.
        String gradleKts = codeBlock("repositories {\n" + "    maven(\"https://maven.mlua.example/releases\")\n"
                + "}\n\n" + "dependencies {\n" + "    compileOnly(fg.deobf(\"dev.alrabex:mlua-api:0.2.0\"))\n"
                + "    runtimeOnly(fg.deobf(\"dev.alrabex:mlua:0.2.0\"))\n" + "}");

        // The Java API snippet registers an item, a block and its block item, and only then calls
        // attachRegistries. The warning that follows it and the Choosing the Right Hook list both
        // require that attachRegistries comes after every MLua registry call for that mod id, so
        // the snippet's order must not change.
        return content("Mod Integration",
                "Guide for Forge mod developers who want to integrate with MLua.",
                null,
                "<h2>Dependency Setup</h2>"
                        + "<p>Add MLua as a runtime dependency in your <code>mods.toml</code>:</p>" + tomlCode
                        + "<p>For Java compilation, depend on the published <code>mlua-api</code> artifact. "
                        + "The Forge runtime dependency remains the <code>mlua</code> mod.</p>"
                        + "<h3>Gradle (Groovy DSL)</h3>" + gradleGroovy
                        + "<h3>Gradle (Kotlin DSL)</h3>" + gradleKts
                        + callout("info",
                                "Use <code>compileOnly</code> for <code>mlua-api</code> so your addon compiles "
                                        + "against the API jar without bundling it. At game runtime, Forge should "
                                        + "load the real <code>mlua</code> mod jar.")
                        + callout("warn",
                                "<code>MLuaApi</code> requires the MLua runtime bridge installed by the "
                                        + "Forge mod <code>mlua</code>. If that mod is not loaded, "
                                        + "<code>MLuaApi</code> calls throw an exception instead of acting as a no-op.")
                        + "<h2>API Compatibility</h2>"
                        + "<p><code>mlua-api</code> is the stable Java integration surface for addon authors. "
                        + "The following packages are intended to remain source-compatible across patch releases "
                        + "unless explicitly documented otherwise:</p>"
                        + "<ul>"
                        + "<li><code>dev.mlua.api.*</code></li>"
                        + "<li><code>dev.alrabex.core.MLuaContextView</code></li>"
                        + "<li><code>dev.mlua.core.service.*</code></li>"
                        + "<li><code>dev.alrabex.module.MLuaModule</code> and <code>dev.alrabex.module.MLuaDocBuilder</code></li>"
                        + "<li><code>dev.alrabex.common.enums.*</code> used by the public API</li>"
                        + "</ul>"
                        + "<p>Behavior may still expand between releases, but breaking signature or package changes "
                        + "to those types should be treated as API-version changes. Runtime internals under other "
                        + "packages are not stable addon API and may change without notice.</p>"
                        + "<h2>Bundling Scripts</h2>"
                        + "<p>Place MLua scripts in your mod jar under <code>mlua/scripts/</code> at the jar root. "
                        + "MLua discovers them automatically.</p>"
                        + "<h2>Java API</h2>"
                        + "<p>Register content from Java in your mod constructor:</p>"
                        + codeBlock("MLuaApi.registerItem(\"yourmodid\", \"ruby\", () -> new Item(new Item.Properties()));\n"
                                + "MLuaApi.registerBlock(\"yourmodid\", \"ruby_block\", () ->\n"
                                + "    new Block(BlockBehaviour.Properties.copy(Blocks.IRON_BLOCK))\n"
                                + ");\n"
                                + "MLuaApi.registerBlockItem(\"yourmodid\", \"ruby_block\");\n"
                                + "MLuaApi.attachRegistries(\"yourmodid\", modEventBus);")
                        + callout("warn",
                                "Do not call MLua registry methods for that mod id after attachRegistries.")
                        + "<h2>Choosing the Right Hook</h2>"
                        + "<ul>"
                        + "<li><code>MLuaApi.registerService(...)</code>: expose a Lua-facing service that scripts "
                        + "access through <code>Minecraft:GetService(...)</code>.</li>"
                        + "<li><code>MLuaApi.registerModule(...)</code>: advanced integration that contributes "
                        + "globals, services, listeners, or phase-aware behavior.</li>"
                        + "<li><code>MLuaApi.registerGlobal(...)</code>: simple constants or helper values available "
                        + "without <code>GetService</code>.</li>"
                        + "<li><code>MLuaApi.attachRegistries(...)</code>: call only after all MLua registry "
                        + "registrations for that mod id are complete.</li>"
                        + "</ul>"
                        + "<h2>Custom Services</h2>"
                        + "<p>Register a custom Lua-accessible service. This is the recommended way to expose your "
                        + "mod's API to MLua:</p>"
                        + codeBlock("MLuaApi.registerService(\"YourMod\", context -> new YourModLuaService(context));")
                        + "<h3>Live Properties</h3>"
                        + "<p>If your service class extends <code>MLuaReflectiveService</code> and "
                        + "defines <code>getX()</code> and/or <code>setX()</code> methods, "
                        + "MLua automatically exposes them as live properties in Lua:</p>"
                        + codeBlock("-- Java\n"
                                + "public class YourModService extends MLuaReflectiveService {\n"
                                + "    public String GetStatus() { return \"Alive\"; }\n"
                                + "    public void SetMode(String mode) { ... }\n"
                                + "}\n\n"
                                + "-- Lua\n"
                                + "local YourMod = Minecraft:GetService(\"YourMod\")\n"
                                + "print(YourMod.Status) -- \"Alive\"\n"
                                + "YourMod.Mode = \"Custom\"")
                        + "<h2>Custom Globals</h2>"
                        + "<p>Expose a simple value or table as a global variable available in all scripts:</p>"
                        + codeBlock("MLuaApi.registerGlobal(\"yourmodid\", \"YourGlobal\", LuaValue.valueOf(\"Hello\"));")
                        + "<h2>Additional Script Roots</h2>"
                        + codeBlock("MLuaApi.registerScriptRoot(\"yourmodid\", FMLPaths.GAMEDIR.get().resolve(\"mlua/scripts/yourmodid\"));")
                        + callout("warn",
                                "If you register an additional script root after registry scripts have already run, "
                                        + "<code>.registry.lua</code> files in that root will not execute until the next load cycle.")
                        + callout("tip",
                                "MLua scripts are trusted. Expose APIs intentionally to avoid "
                                        + "crashes or security issues."));
    }


    /**
     * Static builders that return HTML page bodies as strings. Services either get a scanned reference
     * from source files or a hand-written member list.
     */
    /**
     * The guide has no service to obtain, so ctxHtml is null and no obtain-via callout or type
     * link is shown.
     */
    private static String addonsGuideContent() {
        return content("Addon API", "Learn how to extend MLua with custom Java-side services and globals.",
            null,
            "<h2>Setup</h2>" +
            "<p>At compile time, depend on <code>mlua-api</code>. At runtime, your addon should still require the <code>mlua</code> Forge mod through <code>mods.toml</code>.</p>" +
            codeBlock("dependencies {\n    compileOnly fg.deobf(\"dev.alrabex:mlua-api:0.2.0\")\n    runtimeOnly fg.deobf(\"dev.alrabex:mlua:0.2.0\")\n}") +
            callout("warn", "<code>MLuaApi</code> only works after the Forge mod <code>mlua</code> installs its runtime bridge. Without that runtime mod present, <code>MLuaApi</code> calls throw an exception.") +
            "<h2>Compatibility Policy</h2>" +
            "<p><code>mlua-api</code> is the only supported Java integration surface for third-party addons. Addon code should avoid reaching into MLua runtime internals outside that API layer.</p>" +
            "<ul>" +
            "<li>Stable target: <code>dev.mlua.api.*</code>, <code>dev.alrabex.core.MLuaContextView</code>, <code>dev.alrabex.core.service.*</code>, <code>dev.mlua.module.*</code>, and public enums used by those types.</li>" +
            "<li>Unstable internals: runtime implementation packages such as registry internals, UI internals, bindings, transformers, and other non-API packages.</li>" +
            "<li>Rule of thumb: if an addon can be written against <code>mlua-api</code> alone, that usage is intended to be supported across patch releases.</li>" +
            "</ul>" +
            "<h2>Naming Conventions</h2>" +
            "<p>To avoid collisions with other mods, always use your <strong>Mod ID</strong> as the service name or as a prefix. For example, if your mod ID is <code>vs2</code>, name your service <code>VS2</code> or <code>vs2</code>.</p>" +
            "<h2>Creating an Addon Service</h2>" +
            "<p>The easiest way to expose your mod's API is by extending <code>MLuaReflectiveService</code>. This base class automatically exposes all public methods to Lua.</p>" +
            "<h3>1. Define the Service Class</h3>" +
            "<p>Create a class that extends <code>dev.alrabex.core.service.MLuaReflectiveService</code>. Methods starting with <code>Get</code> or <code>Set</code> will be automatically converted to live properties.</p>" +
            codeBlock("public class MyAddonService extends MLuaReflectiveService {\n    private String status = \"Initial\";\n\n    public MyAddonService(MLuaService.Context context) {\n        super(context);\n    }\n\n    @Override\n    public String name() {\n        return \"MyAddon\";\n    }\n\n    // Exposes property MyAddon.Status\n    public String GetStatus() {\n        return this.status;\n    }\n\n    public void SetStatus(String value) {\n        this.status = value;\n    }\n\n    // Exposes method MyAddon:PerformAction(arg)\n    public void PerformAction(String arg) {\n        System.out.println(\"Action: \" + arg);\n    }\n}") +
            "<h3>2. Register the Service</h3>" +
            "<p>Register your service in your mod constructor using <code>MLuaApi</code>:</p>" +
            codeBlock("MLuaApi.registerService(\"MyAddon\", context -> new MyAddonService(context));") +
            "<h3>3. Use in Lua</h3>" +
            "<p>Now you can access your service from any MLua script:</p>" +
            codeBlock("local MyAddon = Minecraft:GetService(\"MyAddon\")\n\n-- Access properties directly (no parenthesis needed)\nprint(MyAddon.Status) -- Calls GetStatus()\nMyAddon.Status = \"Running\" -- Calls SetStatus(\"Running\")\n\n-- Call methods\nMyAddon:PerformAction(\"Hello from Lua!\")") +
            "<h2>Choosing the Right Hook</h2>" +
            "<ul>" +
            "<li><code>registerService</code>: expose a Lua-facing API as a named service.</li>" +
            "<li><code>registerModule</code>: advanced phase-aware integration, additional globals, listeners, or coordinated setup.</li>" +
            "<li><code>registerGlobal</code>: small constants or helper values that belong directly in the global scope.</li>" +
            "<li><code>attachRegistries</code>: finalize registry attachment only after all MLua registry registrations for that mod id are complete.</li>" +
            "</ul>" +
            "<h2>Registering Globals</h2>" +
            "<p>If you want to put something directly in the global scope (available without <code>GetService</code>), use <code>registerGlobal</code>. You can filter globals by side (Client/Server) or by script type (e.g. only in <code>.mixin.lua</code> files).</p>" +
            codeBlock("// Global everywhere\nMLuaApi.registerGlobal(\"my_mod\", \"VERSION\", LuaValue.valueOf(\"1.0.0\"));\n\n// Global only on Client\nMLuaApi.registerGlobal(\"my_mod\", \"IS_CLIENT\", LuaValue.TRUE, Side.CLIENT);\n\n// Global only in Mixin scripts\nMLuaApi.registerGlobal(\"my_mod\", \"MIXIN_HELPER\", myHelperTable, Side.BOTH, ScriptType.MIXIN);") +
            "<h2>Using Java Context</h2>" +
            "<p>When your service is created, it receives an <code>MLuaService.Context</code>. This provides access to the public <code>MLuaContextView</code>, which is the stable execution-context contract for addons and avoids exposing runtime-only internals.</p>" +
            codeBlock("public MyAddonService(MLuaService.Context context) {\n    super(context);\n    MLuaContextView mlua = context.mlua();\n\n    boolean client = mlua.isClient();\n    boolean server = mlua.isServer();\n    boolean registry = mlua.isPhase(RegistrationPhase.REGISTRY);\n    String modId = mlua.ownerModId();\n}") +
            "<table><tr><th>Method</th><th>Description</th></tr>" +
            "<tr><td><code>isClient()</code> / <code>isServer()</code></td><td>Check the current physical side.</td></tr>" +
            "<tr><td><code>isRegistration()</code></td><td>True if currently in Mixin, Registry, or Commands phase.</td></tr>" +
            "<tr><td><code>isPhase(RegistrationPhase)</code></td><td>Check for a specific boot phase.</td></tr>" +
            "<tr><td><code>isScriptType(ScriptType)</code></td><td>Check if the current script is a Mixin, Server, Client, or Registry script.</td></tr>" +
            "<tr><td><code>ownerModId()</code></td><td>The ID of the mod that owns the Lua script currently being executed.</td></tr>" +
            "<tr><td><code>server()</code></td><td>Access the <code>MinecraftServer</code> instance. This is only meaningful during server-side execution.</td></tr>" +
            "<tr><td><code>filesRoot()</code></td><td>Get the unique persistent data path for the current mod: <code>run/mlua/data/&lt;modid&gt;/</code>. Use this for config files, caches, or per-mod logs.</td></tr>" +
            "</table>" +
            "<h2>Advanced: Custom Modules</h2>" +
            "<p>For more complex integrations (e.g. contributing to multiple phases, adding event listeners), implement the <code>MLuaModule</code> interface and register it via <code>MLuaApi.registerModule(module)</code>.</p>" +
            callout("tip", "Always use PascalCase (e.g. <code>GetSomething</code>) for methods if you want them to behave like properties (<code>Something</code>) in Lua.")
        );
    }

    /**
     * Builds the "Obtain via" info callout plus an optional type link. The code is HTML-escaped
     * and `related` is not, so `related` must be a plain lowercase file stem. When `related` is
     * non-null it must also be non-empty, because substring(0,1) throws on "". Example:
     * ("Minecraft:GetService(\"Chat\")", "chat") links to ../classes/chat.html with the label
     * "Chat".
     */
    private static String ctx(String code, String related) {
        String r = "";
        if (related != null) {
            String cap = related.substring(0,1).toUpperCase() + related.substring(1);
            r = "<p>Type: <a href=\"../classes/" + related + ".html\">" + cap + "</a></p>";
        }
        // The ampersand is replaced first so that the entities produced for < and > are not
        // escaped a second time into &amp;lt; and &amp;gt;.
        return callout("info", "Obtain via: " + code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + r;
    }

    /**
     * Wraps one page body. Title, description and sections are inserted as raw HTML, so callers
     * may embed markup in them, and literal angle brackets in prose must already be entities. A
     * null ctxHtml is dropped, but a null sections would be concatenated as the text "null".
     */
    private static String content(String title, String desc, String ctxHtml, String sections) {
        return "<div class=\"content-wrapper\"><div class=\"content\">" +
               "<h1>" + title + "</h1>" +
               "<p style=\"font-size:18px;color:var(--text-muted);margin-bottom:24px\">" + desc + "</p>" +
               (ctxHtml != null ? ctxHtml : "") + sections + "</div></div>";
    }

    private static String scannedContent(String title, String desc, String ctxHtml, String sourcePath, String receiver) {
        return content(title, desc, ctxHtml, MLuaApiDocScanner.categorizedReferenceSections(currentGameDir, sourcePath, receiver));
    }

    /**
     * Used for UI class pages. Blank or null inheritsFrom and example are treated as absent. The
     * inherits line is appended to the description text, and the example callout is placed ahead
     * of the scanned reference.
     */
    private static String scannedUiClassContent(Path docs, String title, String desc, String sourcePath, String receiver, String inheritsFrom, String example) {
        String reference = MLuaApiDocScanner.categorizedReferenceSections(currentGameDir, sourcePath, receiver);
        String inherits = (inheritsFrom != null && !inheritsFrom.isBlank())
            ? "<div class=\"inherits-from\">Inherits from " + linkType(inheritsFrom) + "</div>" : "";
        String callout = (example != null && !example.isBlank()) ? callout("info", example) : "";
        return content(title, desc + inherits, null, callout + reference);
    }

    /**
     * False whenever currentGameDir is null, so pages that check this fall back to their
     * hand-written member lists instead of scanning sources.
     */
    private static boolean hasSourceDocs() {
        return currentGameDir != null && MLuaApiDocScanner.hasSourceRoot(currentGameDir);
    }

    // ── InputService ─────────────────────────────────────────────────────────

    private static String inputServiceContent() {
            // Always built from the scanned source, with no hand-written fallback as chatContent
            // has. Its content therefore depends entirely on what the scanner returns for this
            // path.
            return scannedContent("InputService", "Client-side keybind registry.", ctx("Minecraft:GetService(\"InputService\")", "input"), "minecraft/service/MLuaInputService.java", "InputService");

    }

    // ── CoreGui ───────────────────────────────────────────────────────────────

        private static String coreGuiContent() {
                // The empty sections string yields a page with only the title and description.
                return content("CoreGui",
                                "System UI container. Create a ScreenGui, set its Parent to CoreGui, and it will be rendered above the HUD. Used for cross-mod UI or system tools.",
                                null,
                                "");
        }

        // ── PlayerGui ─────────────────────────────────────────────────────────────

        private static String playerGuiContent() {
                // Same layout as CoreGui, with only the title and description.
                return content("PlayerGui",
                                "Player-specific UI container. Create a ScreenGui, set its Parent to PlayerGui, and it will be rendered for this player only.",
                                null,
                                "");
    }

        // ── MixinService ──────────────────────────────────────────────────

        private static String mixinContent() {
        // Links to ../classes/mixin.html with the label "Mixin".
        String ctx = ctx("Minecraft:GetService(\"Mixin\")", "mixin");

        // Placed first in the sections string so the warning renders above the method list.
        String callout = callout("warn", "Register mixins from <code>.mixin.lua</code> whenever possible. MLua attaches a runtime transformer and retransforms already-loaded classes, but earlier registration is still more reliable for hot client classes.");

        String inject = memberFull("Mixin:Inject(targetClass, methodName, options)", "void",
                "Inserts a Lua callback at the HEAD or RETURN of a Java method. HEAD on void methods is cancelable with <code>return false</code>. HEAD or RETURN on non-void methods can override the Java return value by returning a non-nil Lua value. Options: at (\"HEAD\"|\"RETURN\"), descriptor, callback.",
                flags("registry:Registry"));

        String overwrite = memberFull("Mixin:Overwrite(targetClass, methodName, options)", "void",
                "Replaces a Java method body with a Lua callback. There is no fallback to the original method body. Options: descriptor, callback.",
                flags("registry:Registry"));

        String redirect = memberFull("Mixin:Redirect(targetClass, methodName, options)", "void",
                "Observes matching inner method call sites inside a target method. Current MLua runtime only notifies the Lua callback before the call; it does not replace the callee yet. Options: target, callback.",
                flags("registry:Registry"));

        String modifyArg = memberFull("Mixin:ModifyArg(targetClass, methodName, options)", "void",
                "Observes matching inner method call sites for a specific argument index. Current MLua runtime does not rewrite the argument yet; callbacks are notification-only for now. Options: target, index, callback.",
                flags("registry:Registry"));

        // Option names here must match the keys used in the example tables and in the member
        // descriptions above.
        String optionsTable = "<table><tr><th>Option</th><th>Type</th><th>Used By</th><th>Description</th></tr>"
                + "<tr><td>at</td><td>string</td><td>Inject</td><td>\"HEAD\" or \"RETURN\"</td></tr>"
                + "<tr><td>descriptor</td><td>string</td><td>Inject, Overwrite</td><td>Java method descriptor for overloaded methods</td></tr>"
                + "<tr><td>target</td><td>string</td><td>Redirect, ModifyArg</td><td>Fully qualified inner method target with descriptor</td></tr>"
                + "<tr><td>index</td><td>number</td><td>ModifyArg</td><td>Argument index to modify (0-based)</td></tr>"
                + "<tr><td>callback</td><td>function</td><td>All</td><td>Lua callback invoked by the generated bytecode</td></tr></table>";

        // Each row must match how the generated hooks treat Lua returns. Keep it consistent with
        // the Inject and Overwrite descriptions above and with the four examples below.
        String semanticsTable = "<table><tr><th>Hook</th><th>Lua return</th><th>Effect</th></tr>"
                + "<tr><td>Inject HEAD, void method</td><td><code>false</code></td><td>Cancel method and emit an immediate <code>RETURN</code></td></tr>"
                + "<tr><td>Inject HEAD, void method</td><td><code>nil</code> or <code>true</code></td><td>Continue into original Java body</td></tr>"
                + "<tr><td>Inject HEAD, non-void method</td><td>non-<code>nil</code></td><td>Skip original body and return the coerced Java value</td></tr>"
                + "<tr><td>Inject HEAD, non-void method</td><td><code>nil</code></td><td>Continue into original Java body</td></tr>"
                + "<tr><td>Inject RETURN, void method</td><td>any</td><td>Notification only; original method has already run</td></tr>"
                + "<tr><td>Inject RETURN, non-void method</td><td>non-<code>nil</code></td><td>Replace the original return value</td></tr>"
                + "<tr><td>Inject RETURN, non-void method</td><td><code>nil</code></td><td>Keep the original return value</td></tr>"
                + "<tr><td>Overwrite</td><td>callback return</td><td>Becomes the entire Java method result</td></tr></table>";

        // The descriptor selects one overload. Its six parameters (AbstractClientPlayer, float,
        // float, PoseStack, MultiBufferSource, int) arrive in that order after self, as player,
        // entityYaw, partialTick, poseStack, bufferSource and packedLight. Because the method
        // returns V, returning false at HEAD cancels it, and falling off the end (nil) runs the
        // original body.
        String injectExample = "-- Hide a specific player renderer\n"
                + "local Mixin = Minecraft:GetService(\"Mixin\")\n\n"
                + "Mixin:Inject(\"net.minecraft.client.renderer.entity.player.PlayerRenderer\", \"render\", {\n"
                + "    at = \"HEAD\",\n"
                + "    descriptor = \"(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V\",\n"
                + "    callback = function(self, player, entityYaw, partialTick, poseStack, bufferSource, packedLight)\n"
                + "        if player:getName():getString() == \"Notch\" then\n"
                + "            return false\n"
                + "        end\n"
                + "    end\n"
                + "})";

        // The descriptor ends in Z and Overwrite has no fallback to the original body, so the
        // callback returns a boolean on every path. Leaving one path returning nil is the crash
        // case listed under Limitations. Both type-string forms are compared so that either form
        // matches.
        String overwriteExample = "-- Make creepers immune to damage\n"
                + "local Mixin = Minecraft:GetService(\"Mixin\")\n\n"
                + "Mixin:Overwrite(\"net.minecraft.world.entity.LivingEntity\", \"hurt\", {\n"
                + "    descriptor = \"(Lnet/minecraft/world/damagesource/DamageSource;F)Z\",\n"
                + "    callback = function(self, source, amount)\n"
                + "        local typeId = self:getType():toString()\n"
                + "        if typeId == \"entity.minecraft.creeper\" or typeId == \"minecraft:creeper\" then\n"
                + "            return false\n"
                + "        end\n"
                + "        return true\n"
                + "    end\n"
                + "})";

        // The descriptor ends in V, and RETURN on a void method is notification only per the
        // semantics table. The callback therefore returns nothing and only adds drops after the
        // original death logic.
        String returnExample = "-- Add custom drops after normal death logic runs\n"
                + "local Mixin = Minecraft:GetService(\"Mixin\")\n"
                + "local World = Minecraft:GetService(\"World\")\n\n"
                + "Mixin:Inject(\"net.minecraft.world.entity.LivingEntity\", \"die\", {\n"
                + "    at = \"RETURN\",\n"
                + "    descriptor = \"(Lnet/minecraft/world/damagesource/DamageSource;)V\",\n"
                + "    callback = function(self, damageSource)\n"
                + "        local pos = Vector3.new(self:getX(), self:getY(), self:getZ())\n"
                + "        World:DropItem(pos, \"minecraft:diamond\")\n"
                + "    end\n"
                + "})";

        // addEntity returns Z, so at HEAD a non-nil return skips the Java body. Returning false
        // therefore rejects the entity, and the implicit nil lets every other entity through to
        // the original method.
        String booleanHeadExample = "-- Block phantom spawns\n"
                + "local Mixin = Minecraft:GetService(\"Mixin\")\n\n"
                + "Mixin:Inject(\"net.minecraft.server.level.ServerLevel\", \"addEntity\", {\n"
                + "    at = \"HEAD\",\n"
                + "    descriptor = \"(Lnet/minecraft/world/entity/Entity;)Z\",\n"
                + "    callback = function(self, entity)\n"
                + "        local typeId = entity:getType():toString()\n"
                + "        if typeId == \"entity.minecraft.phantom\" or typeId == \"minecraft:phantom\" then\n"
                + "            return false\n"
                + "        end\n"
                + "    end\n"
                + "})";

        String limits = "<ul>"
                + "<li><code>Overwrite</code> cannot call the original method body. There is no <code>InvokeOriginal</code> or <code>super()</code> helper yet.</li>"
                + "<li><code>Redirect</code> and <code>ModifyArg</code> are currently observer hooks only. They do not replace callees or mutate arguments yet.</li>"
                + "<li>Mixin rules apply to the whole transformed class. Per-entity filtering must happen inside the Lua callback.</li>"
                + "<li>Private field access is not exposed by the mixin API. If you need private state, mix the method that reads or writes it.</li>"
                + "<li>Complex return types work only if Luaj/Java coercion can round-trip them correctly. Returning <code>nil</code> from <code>Overwrite</code> on a non-nullable Java path can still crash vanilla code.</li>"
                + "<li>Register from <code>.mixin.lua</code> to maximize the chance that hot client classes are transformed before first use.</li>"
                + "</ul>";

        // Section order on the page is warning, methods, options, return semantics, limitations,
        // then examples.
        return content("MixinService",
                "Service for applying runtime class transformations from Lua scripts. Uses ASM bytecode generation to inject, overwrite, redirect, or modify arguments on Java methods.",
                ctx,
                callout
                        + section("Methods", "Mixins should be registered from .mixin.lua files. .registry.lua remains supported for compatibility.", inject + overwrite + redirect + modifyArg)
                        + section("Options Reference", "", optionsTable)
                        + section("Return Semantics", "How MLua maps Lua callback returns back into JVM control flow.", semanticsTable)
                        + section("Limitations", "", limits)
                        + section("Examples", "Working patterns for cancellable render hooks, boolean return hooks, and post-return notifications.", codeBlock(injectExample)
                                + codeBlock(overwriteExample)
                                + codeBlock(returnExample)
                                + codeBlock(booleanHeadExample)));
        }

        /**
         * The first keyframe (Time 0) and the last (Time 1.0) hold identical poses, so when the
         * track is set to loop, the wrap from 1.0 back to 0 has no visible jump. The keyframe at
         * 0.5 mirrors each limb.
         */
        private static String animationContent() {
                String ctx = ctx("Minecraft:GetService(\"Animation\")", "animation");

                String example = codeBlock("local Animation = Minecraft:GetService(\"Animation\")\n\n"
                                + "-- Create a walk animation with keyframes\n"
                                + "local anim = Animation:Create({\n"
                                + "    { Time = 0, Data = {\n"
                                + "        rightLeg = CFrame.Angles(0.4, 0, 0),\n"
                                + "        leftLeg = CFrame.Angles(-0.4, 0, 0),\n"
                                + "        rightArm = CFrame.Angles(-0.4, 0, 0),\n"
                                + "        leftArm = CFrame.Angles(0.4, 0, 0),\n"
                                + "    }},\n"
                                + "    { Time = 0.5, Data = {\n"
                                + "        rightLeg = CFrame.Angles(-0.4, 0, 0),\n"
                                + "        leftLeg = CFrame.Angles(0.4, 0, 0),\n"
                                + "        rightArm = CFrame.Angles(0.4, 0, 0),\n"
                                + "        leftArm = CFrame.Angles(-0.4, 0, 0),\n"
                                + "    }},\n"
                                + "    { Time = 1.0, Data = {\n"
                                + "        rightLeg = CFrame.Angles(0.4, 0, 0),\n"
                                + "        leftLeg = CFrame.Angles(-0.4, 0, 0),\n"
                                + "        rightArm = CFrame.Angles(-0.4, 0, 0),\n"
                                + "        leftArm = CFrame.Angles(0.4, 0, 0),\n"
                                + "    }},\n"
                                + "})\n\n"
                                + "-- Play it on the local player\n"
                                + "local player = Minecraft:GetService(\"Players\").LocalPlayer\n"
                                + "local track = player:LoadAnimation(anim, \"Movement\", 0.2)\n"
                                + "track:SetLooped(true)\n"
                                + "track:Play()\n\n"
                                + "-- Manipulate a running track\n"
                                + "task.spawn(function()\n"
                                + "    task.wait(5)\n"
                                + "    track:AdjustSpeed(2.0)\n"
                                + "    task.wait(3)\n"
                                + "    track:Stop()\n"
                                + "end)");

                return content("Animation",
                                "Service for creating and managing keyframe animations on entities.",
                                ctx,
                                section("Example", "", example));
        }

        // ── ChatService ──────────────────────────────────────────────────────────

        private static String chatContent() {
                // Prefers the reference scanned from the service source when a source root exists.
                // Everything below is the fallback and must be kept in step with the source by
                // hand.
                if (hasSourceDocs()) {
                        return scannedContent(
                                        "Chat",
                                        "Service for chat management - broadcasting, muting, message interception, and history.",
                                        ctx("Minecraft:GetService(\"Chat\")", "chat"),
                                        "modules/chat/Service/MLuaChatService.java",
                                        "Chat");
                }
                // Same obtain-via snippet and type link as the scanned branch, so both variants of
                // the page look alike at the top.
                String ctx = ctx("Minecraft:GetService(\"Chat\")", "chat");

                // The signal is placed directly after the header, outside any section, so it
                // renders above the Methods section.
                String signals = memberFull("Chat.OnMessage", "Signal",
                                "Fires when a player sends a chat message. Passes a table with Player (table), Message (string), Username (string), UUID (string). Return false to cancel the message. Modify Message to change the text.",
                                flags("server:Server"));

                String methods = memberFull("Chat:Broadcast(message)", "void",
                                "Sends a system message to all players.",
                                flags("server:Server"))
                        + memberFull("Chat:SendMessage(playerName, message)", "void",
                                        "Sends a private system message to a specific player.",
                                        flags("server:Server"))
                        + memberFull("Chat:MutePlayer(playerName, durationSeconds?)", "void",
                                        "Mutes a player. Duration in seconds, omit or 0 for permanent mute.",
                                        flags("server:Server"))
                        + memberFull("Chat:UnmutePlayer(playerName)", "void",
                                        "Unmutes a player.",
                                        flags("server:Server"))
                        + memberFull("Chat:IsMuted(playerName)", "boolean",
                                        "Returns whether a player is currently muted.",
                                        flags("server:Server"))
                        + memberFull("Chat:GetMutedPlayers()", "table",
                                        "Returns a table of muted player names.",
                                        flags("server:Server"))
                        + memberFull("Chat:GetMessageHistory(playerName, count?)", "table",
                                        "Returns recent chat messages from a player (default count 10).",
                                        flags("server:Server"))
                        + memberFull("Chat:ClearChat(playerName)", "void",
                                        "Clears the chat screen for a specific player by sending blank lines.",
                                        flags("server:Server"))
                        + memberFull("Chat:GetOnlinePlayers()", "table",
                                        "Returns a table of online player names.",
                                        flags("server:Server"))
                        + memberFull("Chat:BroadcastToPermission(permission, message)", "void",
                                        "Broadcasts a message only to operators (or all if permission is empty).",
                                        flags("server:Server"));

                String example = codeBlock("local Chat = Minecraft:GetService(\"Chat\")\n\n"
                                + "-- Mute a player for 60 seconds\n"
                                + "Chat:MutePlayer(\"Notch\", 60)\n\n"
                                + "-- Broadcast to all\n"
                                + "Chat:Broadcast(\"Server restarting in 5 minutes!\")\n\n"
                                + "-- Intercept messages\n"
                                + "Chat.OnMessage:Connect(function(msg)\n"
                                + "    print(\"Chat from\", msg.Player, \":\", msg.Message)\n"
                                + "    -- Cancel swear words\n"
                                + "    if msg.Message:find(\"badword\") then\n"
                                + "        return false\n"
                                + "    end\n"
                                + "    -- Add prefix\n"
                                + "    msg.Message = \"<\" + msg.Username + \"> \" + msg.Message\n"
                                + "end)\n\n"
                                + "-- Check mute status\n"
                                + "if Chat:IsMuted(\"Notch\") then\n"
                                + "    print(\"Notch is muted!\")\n"
                                + "end");

                return content("Chat",
                                "Service for chat management - broadcasting, muting, message interception, and history.",
                                ctx,
                                signals
                                        + section("Methods", "", methods)
                                        + section("Example", "", example));
        }
}
