package dev.alrabex.core;

import dev.alrabex.minecraft.binding.MLuaKeyCatalog;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class MLuaDocumentation {

    /**
     * Root of the Java source tree that is scanned for enum files. When it is null, discoverEnums
     * returns only the built-in game enums.
     */
    private static Path sourceRoot;

    // ── Auto-discovered enum data ────────────────────────────────────────────────

    private static final Pattern ENUM_DECL =
            Pattern.compile("\\bpublic\\s+enum\\s+(\\w+)");

    /** Enums that should not appear in public documentation. */
    private static final Set<String> INTERNAL_ENUMS;

    /** Enums that represent game-like option state. */
    private static final Map<String, String[][]> GAME_ENUM_CONSTANTS;

    /**
     * Per-enum overrides from a constant key to its Lua value, read by EnumInfo.luaValueOf.
     */
    private static final Map<String, Map<String, String>> GAME_ENUM_LUA_VALUES;

    /**
     * Enums without an entry here get the generic text "Represents a <Name> value."
     */
    private static final Map<String, String> ENUM_DESCRIPTIONS;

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

    /**
     * Matches an indented identifier that is alone on its line, followed by a comma or the end of
     * the line, e.g. "    SURVIVAL," or "    CREATIVE". Constants with arguments such as
     * "SURVIVAL(0)," or several constants on one line are not matched.
     */
    private static final java.util.regex.Pattern ENUM_CONSTANT =
            java.util.regex.Pattern.compile("^\\s+(\\w+)\\s*(?:,|$)", java.util.regex.Pattern.MULTILINE);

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

}
