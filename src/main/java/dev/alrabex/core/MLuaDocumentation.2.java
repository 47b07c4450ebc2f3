package dev.alrabex.core;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModuleLoader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Builds the runtime documentation tree under gameDir/mlua/docs. It writes HTML pages for module
 * entries and fixed topics, plus Lua definition files under api/.
 */
public final class MLuaDocumentation {
    /**
     * Set on every generate call. It is static, so overlapping calls would share it.
     */
    private static Path currentGameDir;
    /**
     * Stays null when no source root is found next to the docs directory. Later steps then fall
     * back to searching from the game directory.
     */
    private static Path sourceRoot;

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
        sourceRoot = MLuaApiDocScanner.findSourceRoot(docs).orElse(null);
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

}
