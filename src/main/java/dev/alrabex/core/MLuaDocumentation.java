package dev.alrabex.core;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static-only holder for the generated documentation's section tables and stylesheet. The class is
 * final and has a private constructor, so it cannot be instantiated or subclassed.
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

}
