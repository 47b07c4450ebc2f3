/*
 * Generates HTML reference pages for the Lua-facing API by reading the project's own Java source
 * as text and matching it with regular expressions. Each scan starts at findSourceRoot, which
 * finds the source tree through a marker file. resolveSourceFile then maps a path relative to
 * dev/alrabex onto a file, and getEntries runs pattern passes that fill a case-insensitive map of
 * mutable Entry objects keyed by member name. Later steps change those shared entries in place:
 * inferred types, side badges, merged access flags and source tags. The categorized path also
 * follows a fixed parent chain so inherited members are listed once, and all output goes through
 * members, section and MLuaDocumentation's link helpers.
 */
package dev.alrabex.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

final class MLuaApiDocScanner {
    /**
     * The private constructor stops the class from being instantiated; every member is static.
     */
    private MLuaApiDocScanner() {
    }

    /**
     * Appends one h2 section per scanned class in a fixed order. Each receiver string becomes the
     * prefix in that class's signatures, so "player" yields rows like player.Health and
     * player:GetName(...). Unlike the categorized path, this path does not follow parent classes.
     */
    static String completeApiContent(Path gameDir) {
        Optional<Path> sourceRoot = findSourceRoot(gameDir);
        if (sourceRoot.isEmpty()) {
            // Reached when none of the four candidate directories in findSourceRoot holds the
            // marker file; the page then has only this heading and notice.
            return "<h2>Complete Reference</h2><p>Full development reference is unavailable because <code>src/main/java</code> was not found.</p>";
        }

        Path root = sourceRoot.get();
        StringBuilder html = new StringBuilder();
        html.append("<h2>Complete Reference</h2>");
        html.append("<p>Full Lua-facing reference from <code>")
                .append(escape(root.toString()))
                .append("</code>.</p>");
        html.append(scanClass(root, "Player", "minecraft/service/MLuaPlayerWrapper.java", "player"));
        html.append(scanClass(root, "Entity", "minecraft/service/MLuaEntityWrapper.java", "entity"));
        html.append(scanClass(root, "Camera", "minecraft/service/MLuaCameraService.java", "Camera"));
        html.append(scanClass(root, "Registry", "minecraft/service/MLuaRegistryService.java", "Registry"));
        html.append(scanClass(root, "CFrame", "math/MLuaCFrame.java", "CFrame"));
        html.append(scanClass(root, "ScreenGui", "minecraft/ui/element/ScreenGui.java", "ScreenGui"));
        html.append(scanClass(root, "Frame", "minecraft/ui/element/Frame.java", "Frame"));
        html.append(scanClass(root, "ImageLabel", "minecraft/ui/element/ImageLabel.java", "ImageLabel"));
        html.append(scanClass(root, "TextLabel", "minecraft/ui/element/TextLabel.java", "TextLabel"));
        html.append(scanClass(root, "ImageButton", "minecraft/ui/element/ImageButton.java", "ImageButton"));
        html.append(scanClass(root, "TextButton", "minecraft/ui/element/TextButton.java", "TextButton"));
        // An empty receiver makes propertyName and signature emit bare names, such as Name or
        // Name(...), with no prefix.
        html.append(scanClass(root, "Luau Globals and Libraries", "core/engine/MLuaLuauTypes.java", ""));
        return html.toString();
    }

    static String referenceSection(Path gameDir, String title, String sourcePath, String receiver) {
        Optional<Path> sourceRoot = findSourceRoot(gameDir);
        // Returns an empty string when there is no source root, while categorizedReferenceSections
        // returns a "No Lua exports found" section in the same case.
        if (sourceRoot.isEmpty()) return "";
        return referenceSectionFromSourceRoot(sourceRoot.get(), title, sourcePath, receiver);
    }

    static String categorizedReferenceSections(Path gameDir, String sourcePath, String receiver) {
        Optional<Path> sourceRoot = findSourceRoot(gameDir);
        // Gives the same placeholder section as an empty scan, so callers cannot tell a missing
        // source tree from a class with no exports.
        if (sourceRoot.isEmpty()) return section("Reference", "<p>No Lua exports found.</p>");
        return categorizedReferenceSectionsFromSourceRoot(sourceRoot.get(), sourcePath, receiver);
    }

    static String referenceSectionFromSourceRoot(Path sourceRoot, String title, String sourcePath, String receiver) {
        // Delegates straight to the categorized builder, so the output is the same set of
        // Properties, Signals, Methods and Signal Methods sections.
        return categorizedReferenceSectionsFromSourceRoot(sourceRoot, sourcePath, receiver);
    }

    static String categorizedReferenceSectionsFromSourceRoot(Path sourceRoot, String sourcePath, String receiver) {
        // The case-insensitive ordering makes "health" and "Health" one key, and the first entry
        // put under that key is the one kept.
        Map<String, Entry> allEntries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // A null inheritedFrom marks the starting class, so its own entries are not tagged as
        // inherited.
        collectEntriesRecursive(sourceRoot, sourcePath, receiver, allEntries, null);
        if (allEntries.isEmpty()) return section("Reference", "<p>No Lua exports found.</p>");

        List<Entry> properties = new ArrayList<>();
        List<Entry> methods = new ArrayList<>();
        List<Entry> signals = new ArrayList<>();
        List<Entry> signalMethods = new ArrayList<>();
        // The order of the tests decides the bucket. Signal-api rows such as Foo.Bar:Connect are
        // tested first, so they land under Signal Methods even though their signature has a colon.
        // Signal-typed entries come next, then anything isMethodEntry accepts, and all others
        // count as properties.
        for (Entry entry : allEntries.values()) {
            if ("signal api".equals(entry.source)) signalMethods.add(entry);
            else if ("Signal".equals(entry.type)) signals.add(entry);
            else if (isMethodEntry(entry)) methods.add(entry);
            else properties.add(entry);
        }

        StringBuilder html = new StringBuilder();
        // Empty buckets are skipped, so no heading appears without members under it.
        if (!properties.isEmpty()) html.append(section("Properties", members(properties)));
        if (!signals.isEmpty()) html.append(section("Signals", members(signals)));
        if (!methods.isEmpty()) html.append(section("Methods", members(methods)));
        if (!signalMethods.isEmpty()) html.append(section("Signal Methods", members(signalMethods)));
        // resolveSourceFile returns the direct path when the search fails, so the file named here
        // may not exist.
        Path resolved = resolveSourceFile(sourceRoot, sourcePath);
        // The displayed path is relative to dev/alrabex with forward slashes. For example,
        // .../dev/alrabex/minecraft/ui/element/Frame.java becomes minecraft/ui/element/Frame.java
        // on any platform.
        String displayPath = (resolved == null)
            ? sourcePath
            : sourceRoot.resolve("dev").resolve("alrabex").relativize(resolved).toString().replace(java.io.File.separatorChar, '/');
        html.append(section("Reference", "<p>Scanned from <code>" + escape(displayPath) + "</code>.</p>"));
        return html.toString();
    }

    /**
     * Collects entries recursively from a given source path and all its parent paths.
     * Derived classes inherit parent entries; child entries override parent ones.
     */
    private static void collectEntriesRecursive(Path sourceRoot, String sourcePath, String receiver, Map<String, Entry> allEntries, String inheritedFrom) {
        // getEntries reads and scans the file again on every call and builds new Entry objects, so
        // the flags set below do not leak into other callers.
        Map<String, Entry> entries = getEntries(sourceRoot, sourcePath, receiver);
        // Child entries override parent entries — use putIfAbsent so the most-derived class wins
        for (Entry entry : entries.values()) {
            // Only levels above the starting class are tagged. Those entries get an inherited
            // badge, and their source text becomes "inherited from" plus the parent class name,
            // for example "inherited from GuiObject".
            if (inheritedFrom != null) {
                entry.inherited = true;
                entry.source = "inherited from " + inheritedFrom;
            }
            // Example: when Frame and GuiObject both export Visible, Frame is scanned first and
            // its entry stays in the map untagged; GuiObject's copy is dropped.
            allEntries.putIfAbsent(entry.name, entry);
        }
        // Signal methods come from this level's entries, so a parent's signal still adds Connect,
        // Once, Wait and Fire rows. These rows are added after the tagging loop and never carry
        // the inherited flag.
        addSignalMembers(entries, allEntries);
        // Recurse to parent
        String parentPath = getParentSourcePathFromSourcePath(sourcePath);
        // The recursion stops because the parent chain has no cycles and ends where the lookup
        // returns null. The same receiver is passed upward, so parent members are shown under the
        // child's prefix.
        if (parentPath != null) {
            String parentClassName = getClassNameFromSourcePath(parentPath);
            collectEntriesRecursive(sourceRoot, parentPath, receiver, allEntries, parentClassName);
        }
    }

    /**
     * Returns the parent source path for known inheritance chains.
     */
    private static String getParentSourcePathFromSourcePath(String sourcePath) {
        // Example chain: ImageButton resolves to GuiButton, then GuiObject, then GuiBase2d, then
        // GuiBase, then null. Paths not listed have no parent, so only their own members appear.
        return switch (sourcePath) {
            case "minecraft/ui/element/ImageButton.java" -> "minecraft/ui/element/GuiButton.java";
            case "minecraft/ui/element/TextButton.java" -> "minecraft/ui/element/GuiButton.java";
            case "minecraft/ui/element/GuiButton.java" -> "minecraft/ui/element/GuiObject.java";
            case "minecraft/ui/element/ImageLabel.java" -> "minecraft/ui/element/GuiObject.java";
            case "minecraft/ui/element/TextLabel.java" -> "minecraft/ui/element/GuiObject.java";
            case "minecraft/ui/element/Frame.java" -> "minecraft/ui/element/GuiObject.java";
            case "minecraft/ui/element/GuiObject.java" -> "minecraft/ui/element/GuiBase2d.java";
            case "minecraft/ui/element/GuiBase2d.java" -> "minecraft/ui/element/GuiBase.java";
            case "minecraft/ui/element/ScreenGui.java" -> "minecraft/ui/element/LayerCollector.java";
            default -> null;
        };
    }

    /**
     * Extracts the class name from a source path (e.g., "minecraft/ui/element/GuiButton.java" -> "GuiButton").
     */
    private static String getClassNameFromSourcePath(String sourcePath) {
        // When there is no slash, lastIndexOf returns -1, so the whole string is kept. Every
        // ".java" in the remaining name is removed, not only the suffix.
        String fileName = sourcePath.substring(sourcePath.lastIndexOf('/') + 1);
        return fileName.replace(".java", "");
    }

    static boolean hasSourceRoot(Path gameDir) {
        return findSourceRoot(gameDir).isPresent();
    }

    private static String scanClass(Path sourceRoot, String title, String sourcePath, String receiver) {
        // Unlike the categorized path, this reads only the named class, adds class-type inference,
        // side badges, property keys and special notes, and never walks parent classes.
        Path file = resolveSourceFile(sourceRoot, sourcePath);
        if (!Files.isRegularFile(file)) {
            // The message shows the direct path that was tried, since that is what
            // resolveSourceFile returns when no file matches.
            return section(title, "<p>Source file not found: <code>" + escape(file.toString()) + "</code></p>");
        }
        try {
            // getEntries reads the file again on its own; this copy feeds the type, side,
            // property-key and note scans.
            String source = Files.readString(file);
            Map<String, Entry> entries = getEntries(sourceRoot, sourcePath, receiver);
            String classType = scanType(source);
            String side = scanSide(source);
            // Inference runs before the empty check and before rendering, and it changes entry
            // types in place.
            applyClassTypeInference(entries, classType);
            // A __side export in the file applies to every entry, so the whole class gets one side
            // badge.
            if (side != null) {
                for (Entry e : entries.values()) e.side = side;
            }
            // When there are no entries the result is only this notice, even if the file has
            // property-key lookups or special notes.
            if (entries.isEmpty()) {
                return section(title, "<p>No Lua exports found.</p>");
            }
            String content = members(entries.values());
            // Property keys read by the bridge through get-style lookups
            String keys = propertyKeys(source);
            if (!keys.isEmpty()) {
                content += section("Property Keys", "<p class=\"section-desc\">These are Lua table keys. Read via <code>table.key</code> or <code>table[\"key\"]</code>. Write via <code>table.key = value</code> or <code>table.set(\"key\", value)</code>.</p>" + keys);
            }
            {
                String extra = specialNotes(source, sourcePath, receiver);
                if (!extra.isEmpty()) content += extra;
            }
            return section(title, content);
        } catch (IOException exception) {
            // The exception message is escaped because it can hold a file path with characters
            // that are special in HTML.
            return section(title, "<p>Could not scan source: " + escape(exception.getMessage()) + "</p>");
        }
    }

    /**
     * Matches .set("Name" or .rawset("Name" on any receiver; group 1 is the key. Only
     * identifier-shaped string keys match.
     */
    private static final Pattern TABLE_EXPORT = Pattern.compile("\\.(?:rawset|set)\\(\"([A-Za-z_][A-Za-z0-9_]*)\"");
    /**
     * Like TABLE_EXPORT but also captures the receiver variable in group 1, so matches can be
     * filtered to one table.
     */
    private static final Pattern TABLE_EXPORT_ON = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\.(?:rawset|set)\\(\"([A-Za-z_][A-Za-z0-9_]*)\"");
    /**
     * Captures names declared as LuaTable locals or fields, whatever the right-hand side is.
     */
    private static final Pattern TABLE_DECL = Pattern.compile("\\bLuaTable\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*=");
    /**
     * Matches a LuaTable assignment whose value is a call with a string first argument. For
     * example, LuaTable t = api.table("Foo.Bar") captures t and Foo.Bar; dots are allowed only in
     * the path group.
     */
    private static final Pattern TABLE_PATH_ASSIGN = Pattern.compile("\\bLuaTable\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*=\\s*(?:[A-Za-z_][A-Za-z0-9_]*\\.)?[A-Za-z_][A-Za-z0-9_]*\\(\"([A-Za-z_][A-Za-z0-9_.]*)\"");
    /**
     * Matches parent.set("field", child) where the value is a bare identifier closed right after
     * by a parenthesis; this is how nested tables are found.
     */
    private static final Pattern TABLE_CHILD_LINK = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\.(?:rawset|set)\\(\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*,\\s*([A-Za-z_][A-Za-z0-9_]*)\\)");
    /**
     * Finds colon-style string case labels only; arrow-style cases such as case "x" -> do not
     * match.
     */
    private static final Pattern SWITCH_CASE = Pattern.compile("case\\s+\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*:");
    /** Matches a.get("key"), a.getOrDefault("key") or a.containsKey("key") on any table variable */
    private static final Pattern LUA_PROPERTY_KEY = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\.(?:get|getOrDefault|containsKey)\\(\"([A-Za-z_][A-Za-z0-9_]*)\"");
    /** Matches a.set("__type", "Xyz") to record the type name of a table variable. */
    private static final Pattern TABLE_SET_TYPE = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\.(?:rawset|set)\\(\"__type\"\\s*,\\s*\"([A-Za-z_][A-Za-z0-9_]*)\"");
    /** Matches .rawset("name", or .set("name", */
    private static final Pattern METHOD_ASSIGN = Pattern.compile("\\.(?:rawset|set)\\(\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*,");
    /** Matches a.set("name", new VarArgFunction() { ... }) — assignment style */
    private static final Pattern ASSIGNMENT_DECL = Pattern.compile("\\.set\\(\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*,\\s*new\\s+VarArgFunction\\(\\)\\s*\\{");
    /** Matches method declarations: private/public/protected, optional static/final and return type, then name( */
    private static final Pattern METHOD_DECL = Pattern.compile(
        "(?:private|public|protected)\\s+(?:static\\s+)?(?:final\\s+)?(?:\\w+\\s+)?(\\w+)\\s*\\("
    );
    /**
     * Captures the upper-case LuaValue constant passed to metatable.set, such as ADD or MUL.
     */
    private static final Pattern METATABLE_OPERATOR = Pattern.compile("metatable\\.set\\(LuaValue\\.([A-Z]+)");

    /**
     * For each match, the signal and function decisions come from the text of the whole source
     * line. A signal match replaces any earlier entry, while other matches keep the first entry's
     * signature and type and only merge access. For example, GetName on a line with VarArgFunction
     * becomes a Call entry, and inferType gives it the type string.
     */
    private static void scanTableExports(String source, Map<String, Entry> entries, String receiver) {
        Matcher matcher = TABLE_EXPORT.matcher(source);
        while (matcher.find()) {
            String name = matcher.group(1);
            // Double-underscore keys such as __type and __side are metadata; scanType and scanSide
            // read them separately.
            if (name.startsWith("__")) continue;
            String line = lineAt(source, matcher.start());
            boolean signal = isSignalLine(line);
            boolean function = !signal && looksLikeFunction(name, line);
            String access = function ? "Call" : "Read";
            String signature = signature(receiver, name, function);
            Entry entry = entries.get(name);
            // Replacing the entry on a signal match means a later signal line overrides a plain
            // property of the same name, but never the other way round.
            if (entry == null || signal) {
                entry = new Entry(name, signature, signal ? "Signal" : inferType(name, function), access);
                entries.put(name, entry);
            }
            entry.access = mergeAccess(entry.access, access);
            // The source tag is overwritten even on an existing entry; getEntries runs this pass
            // first, so metatable scanning can later retag it.
            entry.source = "table export";
            if (signal) entry.type = "Signal";
        }
    }

    /**
     * Variant used when the receiver maps to a known table variable; it ignores set calls on any
     * other variable.
     */
    private static void scanTableExports(String source, Map<String, Entry> entries, String receiver, String tableVar) {
        Matcher matcher = TABLE_EXPORT_ON.matcher(source);
        while (matcher.find()) {
            if (!matcher.group(1).equals(tableVar)) continue;
            String name = matcher.group(2);
            if (name.startsWith("__")) continue;
            String line = lineAt(source, matcher.start());
            boolean signal = isSignalLine(line);
            boolean function = !signal && looksLikeFunction(name, line);
            String access = function ? "Call" : "Read";
            String signature = signature(receiver, name, function);
            Entry entry = entries.get(name);
            if (entry == null || signal) {
                entry = new Entry(name, signature, signal ? "Signal" : inferType(name, function), access);
                entries.put(name, entry);
            }
            entry.access = mergeAccess(entry.access, access);
            entry.source = "table export";
            if (signal) entry.type = "Signal";
        }
    }

    static java.util.List<String> discoverReceiverPaths(Path sourceRoot, String sourcePath, String rootReceiver) {
        Path file = resolveSourceFile(sourceRoot, sourcePath);
        // Returns an empty immutable list for a missing file or a read failure, so callers can
        // iterate it without a null check.
        if (!Files.isRegularFile(file)) return java.util.List.of();
        try {
            String source = Files.readString(file);
            Map<String, String> varPaths = discoverTablePaths(source, rootReceiver);
            java.util.List<String> paths = new java.util.ArrayList<>();
            for (String path : varPaths.values()) {
                // Several variables can map to the same path, so duplicates and blank paths are
                // skipped; the list check is linear in the number of distinct paths.
                if (path == null || path.isBlank() || paths.contains(path)) {
                    continue;
                }
                paths.add(path);
            }
            // Natural string order is case-sensitive, so upper-case paths sort before lower-case
            // ones.
            paths.sort(String::compareTo);
            return paths;
        } catch (IOException ignored) {
            return java.util.List.of();
        }
    }

    private static boolean isSignalLine(String line) {
        // Detection looks only at the line of the set call; a signal constructor on a following
        // line is not seen.
        return line.contains("signalInstance(") || line.contains("new MLuaSignal(");
    }

    /**
     * The first __type export with a quoted value wins. Example: for t.set("__type", "Player"),
     * indexOf finds the underscore after the opening quote and +7 moves past the six letters and
     * the closing quote. The next quote opens the value, so the result is Player. A match with no
     * following quotes is skipped.
     */
    private static String scanType(String source) {
        Matcher matcher = TABLE_EXPORT.matcher(source);
        while (matcher.find()) {
            if ("__type".equals(matcher.group(1))) {
                String line = lineAt(source, matcher.start());
                int valStart = line.indexOf('"', line.indexOf("__type") + 7);
                if (valStart >= 0) {
                    int valEnd = line.indexOf('"', valStart + 1);
                    if (valEnd >= 0) return line.substring(valStart + 1, valEnd);
                }
            }
        }
        return null;
    }

    /**
     * Same parsing as scanType; "__side" is also six characters, so the +7 offset again lands just
     * after the key's closing quote.
     */
    private static String scanSide(String source) {
        Matcher matcher = TABLE_EXPORT.matcher(source);
        while (matcher.find()) {
            if ("__side".equals(matcher.group(1))) {
                String line = lineAt(source, matcher.start());
                int valStart = line.indexOf('"', line.indexOf("__side") + 7);
                if (valStart >= 0) {
                    int valEnd = line.indexOf('"', valStart + 1);
                    if (valEnd >= 0) return line.substring(valStart + 1, valEnd);
                }
            }
        }
        return null;
    }

    /**
     * Only entries still typed "any" or "function" are rewritten, and the first matching branch
     * wins. The class stem is the lower-cased __type without one trailing s, so Players becomes
     * "player".
     */
    private static void applyClassTypeInference(Map<String, Entry> entries, String classType) {
        String classStem = null;
        if (classType != null) {
            String t = classType.toLowerCase(java.util.Locale.ROOT);
            classStem = t.endsWith("s") ? t.substring(0, t.length() - 1) : t;
        }
        for (Entry entry : entries.values()) {
            if (!"any".equals(entry.type) && !"function".equals(entry.type)) continue;
            String n = entry.name.toLowerCase(java.util.Locale.ROOT);
            // Event-like names become signals. For example, PlayerAdded contains both "player" and
            // "added", and Heartbeat matches exactly.
            if (n.contains("signal") || n.contains("event")
                || (n.contains("player") && (n.contains("added") || n.contains("removing")))
                || n.equals("heartbeat") || n.equals("stepped") || n.equals("renderstepped")
                || n.equals("prerender") || n.equals("postrender")) {
                entry.type = "Signal";
            } else if (n.contains("tick") && !n.contains("ticking")) {
                entry.type = "Signal";
            } else if ((n.contains("player") || n.contains("players")) && (n.contains("count") || n.contains("max"))) {
                entry.type = "number";
            } else if (n.contains("player") && !n.contains("players") && !n.contains("added") && !n.contains("removing") && !n.contains("count") && !n.contains("max") && !n.contains("list") && !n.contains("all")) {
                entry.type = "Player";
            } else if (n.contains("block") && !n.contains("blocks") && !n.contains("list")) {
                entry.type = "Block";
            } else if ((n.contains("entity") || n.contains("mob")) && !n.contains("entities") && !n.contains("list")) {
                entry.type = "Entity";
            } else if (n.contains("magnitude") || n.contains("distance")) {
                entry.type = "number";
            } else if (n.contains("gameid") || n.contains("placeid") || n.contains("jobid")
                ||n.contains("modid") || n.contains("translationkey") || n.contains("descriptionid")
                ||n.contains("icon")) {
                entry.type = "string";
            } else if (n.contains("ambient") || n.contains("showparticles") || n.contains("isruntime")) {
                entry.type = "boolean";
            } else if ("color".equals(n)) {
                entry.type = "number";
            } else if (classStem != null && n.contains(classStem)
                    && !n.contains("added") && !n.contains("removing") && !n.contains("count") && !n.contains("max")
                    && !(n.contains(classStem) && n.length() > classStem.length() && n.endsWith("s"))) {
                // The type is rebuilt from the lower-cased stem, so only the first letter is upper
                // case: a __type of "CFrame" would yield "Cframe".
                String cap = Character.toUpperCase(classStem.charAt(0)) + classStem.substring(1);
                entry.type = cap;
            }
        }
    }

    private static void scanMetatableProperties(String source, Map<String, Entry> entries, String receiver) {
        List<String> readProps = new ArrayList<>();
        List<String> writeProps = new ArrayList<>();
        // Case labels between the __index setup and the __newindex setup are treated as readable.
        // The labels from __newindex up to table.setmetatable are treated as writable. These text
        // markers must appear in the scanned source for either list to fill.
        scanSwitchCasesAfter(source, "meta.set(\"__index\"", "meta.set(\"__newindex\"", readProps);
        scanSwitchCasesAfter(source, "meta.set(\"__newindex\"", "table.setmetatable", writeProps);

        // Every table.set key other than __ metadata is recorded as writable; a signal on that line
        // replaces any earlier entry of the same name.
        Matcher matcher = Pattern.compile("table\\.set\\(\"([A-Za-z_][A-Za-z0-9_]*)\"").matcher(source);
        // Every table.set key except double-underscore metadata is added to the writable list, so
        // such keys end up with Write access.
        while (matcher.find()) {
            String prop = matcher.group(1);
            if (prop.startsWith("__")) continue;
            if (!writeProps.contains(prop)) writeProps.add(prop);
            String line = lineAt(source, matcher.start());
            if (isSignalLine(line)) {
                // A signal on the line replaces any entry of the same name with a fresh Signal
                // entry shown with property-style dot notation.
                Entry signalEntry = new Entry(prop, propertyName(receiver, prop), "Signal", "Read");
                signalEntry.source = "table export";
                entries.put(prop, signalEntry);
            }
        }

        // Reads are merged before writes, so a key found in both case lists ends up with access
        // "Read/Write".
        for (String prop : readProps) {
            Entry entry = entries.get(prop);
            if (entry == null) {
                entry = new Entry(prop, propertyName(receiver, prop), inferType(prop, false), "Read");
                entries.put(prop, entry);
            }
            entry.access = mergeAccess(entry.access, "Read");
            // The source is set to "metatable" even on table-export or signal entries, which
            // changes the description chosen later for non-signal entries.
            entry.source = "metatable";
        }
        for (String prop : writeProps) {
            Entry entry = entries.get(prop);
            if (entry == null) {
                entry = new Entry(prop, propertyName(receiver, prop), inferType(prop, false), "Write");
                entries.put(prop, entry);
            }
            entry.access = mergeAccess(entry.access, "Write");
            entry.source = "metatable";
        }
    }

    private static void scanOperators(String source, Map<String, Entry> entries, String receiver) {
        // Example: receiver "CFrame" and metatable.set(LuaValue.MUL gives the row "CFrame *
        // CFrame". Unknown constants are shown under their own name.
        Matcher matcher = METATABLE_OPERATOR.matcher(source);
        while (matcher.find()) {
            String op = matcher.group(1);
            String symbol = switch (op) {
                case "ADD" -> "+ Vector3";
                case "SUB" -> "- Vector3";
                case "MUL" -> "* CFrame";
                case "DIV" -> "/ scalar";
                default -> op;
            };
            String name = receiver == null || receiver.isBlank() ? symbol : receiver + " " + symbol;
            // The "operator:" key prefix keeps operators apart from member names, and putIfAbsent
            // keeps one row per operator constant.
            entries.putIfAbsent("operator:" + op, new Entry("operator:" + op, name, inferOperatorType(op, receiver), "Operator"));
        }
    }

    private static String inferOperatorType(String op, String receiver) {
        // With a CFrame receiver, MUL, ADD and SUB all report CFrame; any other case falls back to
        // the receiver name, or "any" when it is blank.
        if ("MUL".equals(op) && "CFrame".equals(receiver)) return "CFrame";
        if (("ADD".equals(op) || "SUB".equals(op)) && "CFrame".equals(receiver)) return "CFrame";
        return receiver == null || receiver.isBlank() ? "any" : receiver;
    }

    /**
     * Finds property keys the Lua bridge reads through get, getOrDefault or containsKey calls.
     * These are table keys accessed via dot or bracket notation, not method calls.
     */
    static String propertyKeys(String source) {
        // Keys are collected case-insensitively and the first lookup of a name wins, so later
        // lookups of the same key in other methods add no second row.
        Map<String, Entry> keys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Matcher matcher = LUA_PROPERTY_KEY.matcher(source);

        // Build a map of variable name -> type name from .set("__type", "Xyz") patterns
        Map<String, String> varTypes = new HashMap<>();
        // A later __type on the same variable overwrites the earlier one.
        Matcher typeMatcher = TABLE_SET_TYPE.matcher(source);
        while (typeMatcher.find()) {
            varTypes.put(typeMatcher.group(1), typeMatcher.group(2));
        }

        // Find all modMethod.set("Name", new VarArgFunction()) patterns
        List<String> methodNames = new ArrayList<>();
        List<Integer> methodStarts = new ArrayList<>();
        // Matches are found left to right, so methodStarts is in ascending order, which the
        // backward search below relies on.
        Matcher methodMatcher = ASSIGNMENT_DECL.matcher(source);
        while (methodMatcher.find()) {
            methodStarts.add(methodMatcher.start());
            methodNames.add(methodMatcher.group(1));
        }

        while (matcher.find()) {
            String varName = matcher.group(1);
            String name = matcher.group(2);
            // Types come from the non-function inference rules because these are table keys, not
            // calls.
            String type = inferType(name, false);

            // Type name recorded for this variable via .set("__type", ...)
            String ownedType = varTypes.get(varName);

            // Find which method this getter lives in by position
            String methodPrefix = null;
            // The owning method is the nearest VarArgFunction assignment that starts before the
            // lookup. Where that method body ends is not checked.
            int pos = matcher.start();
            for (int i = methodStarts.size() - 1; i >= 0; i--) {
                if (methodStarts.get(i) < pos) {
                    // Example: a getOrDefault("Hardness" lookup after set("RegisterBlock", new
                    // VarArgFunction() { maps to the prefix Block, giving "Block.Hardness".
                    methodPrefix = methodNameToPrefix(methodNames.get(i));
                    break;
                }
            }

            // Owner preference order:
            // 1. method-based prefix
            // 2. __type-based owner
            // 3. empty (fallback for receiver-level getters)
            String prefix = "";
            // A method prefix takes priority. When the method name maps to no prefix, the
            // variable's __type is used, unless it is blank or "any".
            if (methodPrefix != null && !methodPrefix.isBlank()) {
                prefix = methodPrefix + ".";
            } else if (ownedType != null && !ownedType.isBlank() && !"any".equals(ownedType)) {
                prefix = ownedType + ".";
            }

            // Entries keep the default "source scan" tag, so description shows them as "Value
            // type" rows.
            keys.putIfAbsent(name, new Entry(name, prefix + name, type, "Read"));
        }
        return keys.isEmpty() ? "" : members(keys.values());
    }

    private static String methodNameToPrefix(String methodName) {
        // The order of checks matters: "blockitem" and "config" are tested before "block" and
        // "item", so RegisterBlockItem maps to BlockItem and BlockConfig maps to Config. Unmatched
        // names return null.
        String lower = methodName.toLowerCase(java.util.Locale.ROOT);
        if (lower.contains("blockitem")) return "BlockItem";
        if (lower.contains("config")) return "Config";
        if (lower.contains("block")) return "Block";
        if (lower.contains("item")) return "Item";
        if (lower.contains("entity")) return "Entity";
        if (lower.contains("effect") || lower.contains("potion")) return "Effect";
        if (lower.contains("spawnegg")) return "SpawnEgg";
        if (lower.contains("creative")) return "CreativeTab";
        if (lower.contains("particle")) return "Particle";
        return null;
    }

    /**
     * Returns extra HTML blocks for classes with unusually shaped bridge APIs.
     */
    private static String specialNotes(String source, String sourcePath, String receiver) {
        StringBuilder out = new StringBuilder();
        // The output depends only on the file-name suffix; for any other class this method returns
        // an empty string.
        if (sourcePath.endsWith("MLuaInputService.java")) {
            // The Lua example goes through escape before it is placed in pre/code, so its
            // characters render literally.
            String inputShape =
                "<table><tr><th>Field</th><th>Type</th><th>Meaning</th></tr>"
                + "<tr><td><code>label</code></td><td>string</td><td>Visible name in Controls; defaults to the bind name.</td></tr>"
                + "<tr><td><code>category</code></td><td>string</td><td>Controls menu category; defaults to <code>key.categories.mlua</code>.</td></tr>"
                + "<tr><td><code>defaultKey</code></td><td>string or <code>Keys.*</code></td><td>Default input. Use <code>Keys.Space</code>, <code>Keys.MouseLeft</code>, or a raw key string.</td></tr>"
                + "<tr><td><code>Name</code></td><td>string</td><td>Optional key name when using <code>RegisterKeybinds</code> with array-style entries.</td></tr>"
                + "</table>"
                + "<div class=\"callout info\">Input is client-side only. A <code>.client.lua</code> file can call <code>InputService:IsKeyDown(name)</code>, <code>ListenForKeybind(name)</code>, and <code>SetKeybind(name, key)</code>.</div>"
                + "<pre><code>" + escape(
                    "local InputService = Minecraft:GetService(\"InputService\")\n\n"
                        + "InputService:RegisterKeybind(\"jump\", {\n"
                        + "    label = \"Jump\",\n"
                        + "    category = \"key.categories.mlua\",\n"
                        + "    defaultKey = Keys.Space\n"
                        + "})\n\n"
                        + "InputService:RegisterKeybinds({\n"
                        + "    sprint = {\n"
                        + "        label = \"Sprint\",\n"
                        + "        defaultKey = Keys.LeftShift\n"
                        + "    }\n"
                        + "})"
                ) + "</code></pre>";
            // Each block is wrapped by section, which also gives it a slug anchor such as
            // keybind-input-shape.
            out.append(section("Keybind Input Shape", inputShape));

            String returnedShape =
                "<table><tr><th>Field</th><th>Type</th><th>Meaning</th></tr>"
                + "<tr><td><code>Name</code></td><td>string</td><td>Bind name.</td></tr>"
                + "<tr><td><code>Key</code></td><td>string</td><td>Current key string.</td></tr>"
                + "<tr><td><code>IsDown</code></td><td>boolean</td><td>Whether the key is currently held.</td></tr>"
                + "<tr><td><code>Signal</code></td><td>Signal</td><td>Fires when the bind is triggered.</td></tr>"
                + "<tr><td><code>Listen</code></td><td>function</td><td>Alias for the bind signal.</td></tr>"
                + "<tr><td><code>SetKey</code></td><td>function</td><td>Updates and saves the binding.</td></tr>"
                + "</table>";
            out.append(section("Returned Keybind Table", returnedShape));
        }
        return out.toString();
    }

    private static void scanSwitchCasesAfter(String source, String startNeedle, String endNeedle, List<String> out) {
        // Each occurrence of the start marker opens a window that ends at the next end marker. If
        // there is no end marker, the window stops 8000 characters later or at the end of the
        // source. Moving pos to the window end means no text is scanned twice, and the loop ends
        // once no start marker remains.
        int pos = 0;
        while (true) {
            int start = source.indexOf(startNeedle, pos);
            if (start < 0) return;
            int end = source.indexOf(endNeedle, start + startNeedle.length());
            if (end < 0) end = Math.min(source.length(), start + 8000);
            Matcher matcher = SWITCH_CASE.matcher(source.substring(start, end));
            while (matcher.find()) {
                String name = matcher.group(1);
                // Duplicate case labels across windows are dropped, and the first-seen order is
                // kept.
                if (!out.contains(name)) out.add(name);
            }
            pos = end;
        }
    }

    private static boolean looksLikeFunction(String name, String line) {
        // Any line naming a Function class, such as VarArgFunction, counts as callable, and so
        // does any name with a verb prefix like Get or Teleport. GetHealth is therefore treated as
        // a method even on a line without a function object.
        return line.contains("Function")
            || line.contains("luaFn")
            || line.contains("varArg")
            || line.contains("fn(")
            || name.startsWith("Get")
            || name.startsWith("Set")
            || name.startsWith("Is")
            || name.startsWith("Has")
            || name.startsWith("Register")
            || name.startsWith("Remove")
            || name.startsWith("Clear")
            || name.startsWith("Give")
            || name.startsWith("Play")
            || name.startsWith("Look")
            || name.startsWith("Teleport")
            || name.startsWith("Damage")
            || name.startsWith("Kill")
            || name.startsWith("Distance");
    }

    private static String signature(String receiver, String name, boolean function) {
        if (!function) return propertyName(receiver, name);
        // A function with no receiver shows as a bare Name(...); otherwise the colon method-call
        // form receiver:Name(...) is used whatever the receiver's case.
        if (receiver == null || receiver.isBlank()) return name + "(...)";
        return Character.isUpperCase(receiver.charAt(0))
            ? receiver + ":" + name + "(...)"
            : receiver + ":" + name + "(...)";
    }

    private static String propertyName(String receiver, String name) {
        // Example: receiver "player" and name "Health" give "player.Health"; a null or blank
        // receiver gives "Health".
        return receiver == null || receiver.isBlank() ? name : receiver + "." + name;
    }

    private static String inferType(String name, boolean function) {
        // Properties are matched on lower-case substrings and functions on case-sensitive
        // PascalCase tokens, each in a fixed order where the first hit wins. Example: the property
        // PlayerName reaches the "player" check before "name" and becomes Player, and isOnGround
        // starts with "is" and becomes boolean.
        if (!function) {
            String n = name.toLowerCase(java.util.Locale.ROOT);
            if (n.contains("cframe")) return "CFrame";
            if (n.contains("position") || n.contains("velocity") || n.contains("lookvector")) return "Vector3";
            if (n.contains("rotation")) return "Vector2";
            if (n.contains("health") || n.contains("food") || n.contains("saturation") || n.contains("level")
                    || n.contains("progress") || n.contains("slot") || n.equals("x") || n.equals("y") || n.equals("z")
                    || n.contains("yaw") || n.contains("pitch") || n.contains("roll")) return "number";
            if (n.startsWith("is") || n.contains("alive") || n.contains("ground") || n.contains("water") || n.contains("fire")) return "boolean";
            if (n.contains("player")) return "Player";
            if (n.contains("block")) return "Block";
            if (n.contains("entity") || n.contains("mob")) return "Entity";
            if (n.contains("signal") || n.contains("event")) return "Signal";
            if (n.contains("magnitude") || n.contains("distance")) return "number";
            return (n.contains("name") || n.contains("uuid") || n.contains("type") || n.contains("world")
                    || n.contains("dimension") || n.contains("gamemode")) ? "string" : "any";
        }
        if (name.startsWith("Is") || name.startsWith("Has") || name.endsWith("Exists")) return "boolean";
        if (name.contains("CFrame")) return "CFrame";
        if (name.contains("Position") || name.contains("Vector") || name.contains("Velocity")) return "Vector3";
        if (name.contains("Rotation")) return "Vector2";
        // Value-like tokens are tested before the void prefixes, so SetHealth returns number, not
        // void.
        if (name.contains("FOV") || name.contains("Health") || name.contains("Food") || name.contains("Level")
                || name.contains("Slot") || name.contains("Experience") || name.contains("Distance")) return "number";
        // Getter names with identity tokens narrow further. GetPlayerName becomes Player,
        // GetRegisteredItems becomes table, and GetWorldName becomes string.
        if (name.startsWith("Get") && (name.contains("Name") || name.contains("UUID") || name.contains("Type")
                || name.contains("World") || name.contains("Dimension") || name.contains("GameMode")
                || name.contains("Registered") || name.contains("Command"))) {
            if (name.contains("Player")) return "Player";
            if (name.contains("Block")) return "Block";
            if (name.contains("Entity")) return "Entity";
            if (name.contains("Registered") || name.contains("Command")) return "table";
            return "string";
        }
        // Because && binds tighter than ||, only the Play test excludes Player. PlayerJump
        // therefore matches no void prefix and ends as "function".
        boolean isVoidish = name.startsWith("Set") || name.startsWith("Register") || name.startsWith("Remove") || name.startsWith("Clear") || name.startsWith("Give")
            || name.startsWith("Play") && !name.startsWith("Player") || name.startsWith("Look") || name.startsWith("Teleport") || name.startsWith("Kill") || name.startsWith("Damage");
        return isVoidish ? "void" : "function";
    }

    private static String table(Iterable<Entry> entries) {
        List<Entry> list = new ArrayList<>();
        entries.forEach(list::add);
        // Rows are sorted by lower-cased signature. Types go through MLuaDocumentation.linkType
        // while the other cells are escaped.
        list.sort(Comparator.comparing(e -> e.signature.toLowerCase(java.util.Locale.ROOT)));
        StringBuilder sb = new StringBuilder();
        sb.append("<table><tr><th>Name</th><th>Type</th><th>Access</th><th>Source</th></tr>");
        for (Entry entry : list) {
            sb.append("<tr><td><code>").append(escape(entry.signature)).append("</code></td>")
              .append("<td>").append(MLuaDocumentation.linkType(entry.type)).append("</td>")
              .append("<td>").append(escape(entry.access)).append("</td>")
              .append("<td>").append(escape(entry.source)).append("</td></tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }

    private static String members(Iterable<Entry> entries) {
        List<Entry> list = new ArrayList<>();
        entries.forEach(list::add);
        // Rows are sorted by signature ignoring case, so receiver-prefixed and operator rows mix
        // with the others alphabetically.
        list.sort(Comparator.comparing(e -> e.signature.toLowerCase(java.util.Locale.ROOT)));
        StringBuilder sb = new StringBuilder();
        for (Entry entry : list) {
            String badges = badges(entry.access, entry.side);
            // The inherited badge is placed before the access and side badges.
            if (entry.inherited) badges = "<span class=\"badge inherited\">inherited</span>" + badges;
            sb.append("<div class=\"member\">")
              .append("<div class=\"member-header\"><span class=\"member-name\">")
              .append(renderEntryName(entry))
              .append("</span><div class=\"member-flags\">")
              .append(badges).append("</div></div>")
              .append("<div class=\"member-desc\">").append(description(entry)).append("</div>")
              .append("</div>");
        }
        return sb.toString();
    }

    private static String renderEntryName(Entry entry) {
        // Signal-api rows get a split rendering; all other rows get MLuaDocumentation's generic
        // member linking with the entry type.
        if ("signal api".equals(entry.source)) {
            return renderSignalApiName(entry.signature);
        }
        return MLuaDocumentation.linkMemberParts(entry.signature, entry.type);
    }

    private static String renderSignalApiName(String signature) {
        // Splits "Prefix.Signal:Method(...)". Example: Frame.MouseEnter:Connect(...) links Frame
        // through typeHref("frame") and MouseEnter to the signal type page, then appends
        // ":Connect(...)" as is. Without a dot before a colon, the generic linker is used.
        int dot = signature.indexOf('.');
        int colon = signature.indexOf(':', dot + 1);
        if (dot > 0 && colon > dot) {
            String prefix = signature.substring(0, dot);
            String signalName = signature.substring(dot + 1, colon);
            String methodAndArgs = signature.substring(colon);
            StringBuilder result = new StringBuilder();
            String prefixHref = MLuaDocumentation.typeHref(prefix.toLowerCase(java.util.Locale.ROOT));
            String signalHref = MLuaDocumentation.typeHref("signal");
            if (prefixHref != null) {
                result.append("<a href=\"").append(prefixHref).append("\">").append(prefix).append("</a>");
            } else {
                result.append(prefix);
            }
            result.append(".");
            if (signalHref != null) {
                result.append("<a href=\"").append(signalHref).append("\">").append(signalName).append("</a>");
            } else {
                result.append(signalName);
            }
            result.append(methodAndArgs);
            return result.toString();
        }
        return MLuaDocumentation.linkMemberParts(signature, null);
    }

    private static String badges(String access, String side) {
        StringBuilder sb = new StringBuilder();
        // Access strings are split on "/", so "Read/Write" gives two badges. Call and Operator
        // share one style class, and unknown parts fall back to the read style.
        for (String part : access.split("/")) {
            String cls = switch (part) {
                case "Read" -> "read";
                case "Write" -> "write";
                case "Call", "Operator" -> "shared";
                default -> "read";
            };
            sb.append("<span class=\"badge ").append(cls).append("\">").append(escape(part)).append("</span>");
        }
        if (side != null) {
            // "Both" in any case maps to the class "both"; other sides are lower-cased as the
            // class name, while the visible text keeps its original case.
            String sideCls = side.equalsIgnoreCase("Both") ? "both" : side.toLowerCase(java.util.Locale.ROOT);
            sb.append("<span class=\"badge ").append(sideCls).append("\">").append(escape(side)).append("</span>");
        }
        return sb.toString();
    }

    private static String description(Entry entry) {
        // The order decides the text: operators first, then non-api signals, table exports,
        // signal-api rows, metatable rows and plain scans.
        if ("Operator".equals(entry.access)) return "Operator overload.";
        if ("Signal".equals(entry.type) && !"signal api".equals(entry.source)) return "Signal property.";
        if ("table export".equals(entry.source)) return entry.access.contains("Call") ? "Callable Lua member." : "Lua property.";
        // Signal-api names look like Foo.Bar:Connect, so the text after the last colon picks the
        // sentence; a name without a colon is used whole.
        if ("signal api".equals(entry.source)) return switch (entry.name.substring(entry.name.lastIndexOf(':') + 1)) {
            case "Connect" -> "Connects a callback function to this signal.";
            case "Once" -> "Connects a callback that disconnects itself after the first fire.";
            case "Wait" -> "Yields until this signal fires and returns the fired arguments.";
            case "Fire" -> "Fires this signal manually.";
            default -> "Signal method.";
        };
        if ("metatable".equals(entry.source)) return "Lua property.";
        if ("source scan".equals(entry.source)) {
            String typeLabel = entry.type == null || entry.type.isBlank() ? "any" : entry.type;
            return "Value type: <code>" + typeLabel + "</code>.";
        }
        // Reached for any other source tag, including "inherited from GuiObject", so inherited
        // non-signal members read "Lua property key."
        return "Lua property key.";
    }

    private static boolean isMethodEntry(Entry entry) {
        // A colon in the signature marks a method. Otherwise access must be exactly "Call" or
        // "Operator", so a merged value such as "Read/Call" does not count.
        return entry.signature.contains(":") || "Call".equals(entry.access) || "Operator".equals(entry.access);
    }

    private static String section(String title, String content) {
        // Example: "Signal Methods" becomes the id "signal-methods"; the title text is escaped
        // separately.
        String id = slug(title);
        return "<h2 id=\"" + id + "\">" + escape(title) + "</h2>" + content;
    }

    static Optional<Path> findSourceRoot(Path gameDir) {
        // Candidates are tried in order: the parent of gameDir, gameDir itself, the working
        // directory and its parent. The first one holding MLuaDocumentation.java under
        // dev/alrabex/core wins.
        for (Path candidate : List.of(gameDir.resolve("../src/main/java").normalize(), gameDir.resolve("src/main/java").normalize(), Path.of("").toAbsolutePath().resolve("src/main/java").normalize(), Path.of("").toAbsolutePath().resolve("../src/main/java").normalize())) {
            if (Files.isRegularFile(candidate.resolve("dev/alrabex/core/MLuaDocumentation.java"))) return Optional.of(candidate);
        }
        return Optional.empty();
    }

    private static String lineAt(String source, int index) {
        // The line starts at the preceding newline, so it includes that character except on the
        // first line; callers only search within the returned text.
        int start = source.lastIndexOf('\n', index);
        int end = source.indexOf('\n', index);
        if (start < 0) start = 0;
        if (end < 0) end = source.length();
        return source.substring(start, end);
    }

    private static String mergeAccess(String a, String b) {
        // An order-keeping union of slash-separated flags: "Read" merged with "Write" gives
        // "Read/Write", and merging "Read" into that leaves it unchanged.
        java.util.Map<String, Boolean> parts = new java.util.LinkedHashMap<>();
        for (String p : a.split("/")) parts.put(p, true);
        for (String p : b.split("/")) parts.put(p, true);
        return String.join("/", parts.keySet());
    }

    private static String slug(String s) {
        // Runs of non-alphanumerics become one hyphen, and hyphens at either end are trimmed, so
        // "Property Keys" gives "property-keys".
        return s.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again;
        // quote characters pass through unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ── Entry Collection Helpers ─────────────────────────────────────────────

    static Map<String, Entry> getEntries(Path sourceRoot, String sourcePath, String receiver) {
        // A missing file or read failure yields an empty map, which callers treat as "No Lua
        // exports found".
        Path file = resolveSourceFile(sourceRoot, sourcePath);
        if (!Files.isRegularFile(file)) return new TreeMap<>();
        try {
            String source = Files.readString(file);
            Map<String, Entry> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // When the receiver maps exactly to a discovered table variable, only that variable's
            // set calls are scanned and the metatable and operator passes are skipped.
            String tableVar = tableVariableForReceiver(source, receiver);
            if (tableVar != null) {
                scanTableExports(source, entries, receiver, tableVar);
                return entries;
            }
            // The pass order matters: table exports first, then metatable properties, which may
            // retag or replace them, then operators, which only add missing keys.
            scanTableExports(source, entries, receiver);
            scanMetatableProperties(source, entries, receiver);
            scanOperators(source, entries, receiver);
            return entries;
        } catch (IOException ex) {
            return new TreeMap<>();
        }
    }

    private static String tableVariableForReceiver(String source, String receiver) {
        // The first variable, in discovery order, whose path exactly equals the receiver
        // (case-sensitive) is chosen; a receiver of null is not accepted by the equals call.
        Map<String, String> varPaths = discoverTablePaths(source, receiver);
        for (var entry : varPaths.entrySet()) {
            if (receiver.equals(entry.getValue())) return entry.getKey();
        }
        return null;
    }

    private static Map<String, String> discoverTablePaths(String source, String rootReceiver) {
        // Builds a map from variable name to a dotted Lua path in stages, each stage able to
        // overwrite the one before, and then fills nested paths to a fixed point.
        Map<String, String> paths = new LinkedHashMap<>();
        Map<String, String[]> childLinks = new LinkedHashMap<>();
        Map<String, Boolean> tableVars = new LinkedHashMap<>();
        Matcher declMatcher = TABLE_DECL.matcher(source);
        while (declMatcher.find()) {
            tableVars.put(declMatcher.group(1), true);
        }
        Matcher pathAssignMatcher = TABLE_PATH_ASSIGN.matcher(source);
        while (pathAssignMatcher.find()) {
            String varName = pathAssignMatcher.group(1);
            String path = pathAssignMatcher.group(2);
            tableVars.put(varName, true);
            // Single-segment paths from a call argument are ignored here; only dotted ones fix a
            // variable's path.
            if (path.contains(".")) {
                paths.put(varName, path);
            }
        }
        Matcher typeMatcher = TABLE_SET_TYPE.matcher(source);
        while (typeMatcher.find()) {
            String varName = typeMatcher.group(1);
            String path = typeMatcher.group(2);
            tableVars.put(varName, true);
            // A __type string becomes the variable's path and overrides any path taken from an
            // assignment call, since this stage runs later.
            paths.put(varName, path);
        }
        Matcher childLinkMatcher = TABLE_CHILD_LINK.matcher(source);
        while (childLinkMatcher.find()) {
            String parentVar = childLinkMatcher.group(1);
            String fieldName = childLinkMatcher.group(2);
            String childVar = childLinkMatcher.group(3);
            // Only children declared as LuaTable variables are linked; if one child is set under
            // several parents, the last link wins.
            if (!tableVars.containsKey(childVar)) {
                continue;
            }
            childLinks.put(childVar, new String[]{parentVar, fieldName});
        }
        // The conventional variable named "table" is tied to a simple receiver, such as "player",
        // only when no other stage has already given it a path and the receiver has no dot.
        if (rootReceiver != null && !rootReceiver.isBlank() && !rootReceiver.contains(".") && tableVars.containsKey("table")) {
            paths.putIfAbsent("table", rootReceiver);
        }
        boolean changed;
        // Each pass adds at least one new path or ends the loop, so it stops. Example: table maps
        // to player and table.set("Stats", inner) gives inner the path player.Stats, even when
        // that link appears before table's own path is known.
        do {
            changed = false;
            for (var entry : childLinks.entrySet()) {
                String childVar = entry.getKey();
                if (paths.containsKey(childVar)) {
                    continue;
                }
                String parentVar = entry.getValue()[0];
                String fieldName = entry.getValue()[1];
                String parentPath = paths.get(parentVar);
                if (parentPath == null || parentPath.isBlank()) {
                    continue;
                }
                paths.put(childVar, parentPath + "." + fieldName);
                changed = true;
            }
        } while (changed);
        return paths;
    }

    /**
     * Tries the direct path under dev/alrabex first, then the first file with the same name anywhere
     * below it. Walk order is unspecified, so duplicate file names resolve arbitrarily. The direct
     * path is returned on failure even if it does not exist, and callers check it with
     * isRegularFile.
     */
    private static Path resolveSourceFile(Path sourceRoot, String sourcePath) {
        Path devRoot = sourceRoot.resolve("dev").resolve("alrabex");
        // The relative path uses forward slashes and is converted to the platform separator, so
        // "math/MLuaCFrame.java" becomes a nested path under dev/alrabex.
        Path direct = devRoot.resolve(sourcePath.replace("/", java.io.File.separator));
        if (Files.isRegularFile(direct)) return direct;
        String fileName = sourcePath;
        // Both slash kinds are accepted when taking the bare file name used for the fallback
        // search.
        int slash = Math.max(sourcePath.lastIndexOf('/'), sourcePath.lastIndexOf('\\'));
        if (slash >= 0) fileName = sourcePath.substring(slash + 1);
        String targetFileName = fileName;
        // Walking a missing dev/alrabex directory throws an IOException, which also falls back to
        // the direct path.
        try (Stream<Path> paths = Files.walk(devRoot)) {
            return paths
                .filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().equals(targetFileName))
                .findFirst()
                .orElse(direct);
        } catch (IOException ignored) {
            return direct;
        }
    }

    private static void addSignalMembers(Map<String, Entry> entries, Map<String, Entry> allEntries) {
        // Example: the signal entry with signature player.Died adds the keys player.Died:Connect,
        // :Once, :Wait and :Fire, typed Connection, Connection, any and void.
        for (Entry entry : entries.values()) {
            if (!"Signal".equals(entry.type)) continue;
            String receiver = entry.signature;
            addSignalMethod(allEntries, receiver, "Connect", "Connection", "Call");
            addSignalMethod(allEntries, receiver, "Once", "Connection", "Call");
            addSignalMethod(allEntries, receiver, "Wait", "any", "Call");
            addSignalMethod(allEntries, receiver, "Fire", "void", "Call");
        }
    }

    private static void addSignalMethod(Map<String, Entry> allEntries, String receiver, String methodName, String type, String access) {
        // The key has no "(...)" so it matches the name that description parses; the signature
        // adds it for display.
        String key = receiver + ":" + methodName;
        String signature = receiver + ":" + methodName + "(...)";
        Entry existing = allEntries.get(key);
        // An existing key is kept and only its access is merged, so a signal seen at several
        // inheritance levels yields one set of method rows.
        if (existing != null) {
            existing.access = mergeAccess(existing.access, access);
            return;
        }
        Entry entry = new Entry(key, signature, type, access);
        entry.source = "signal api";
        allEntries.put(key, entry);
    }

    // ── Entry ─────────────────────────────────────────────────────────────────

    static final class Entry {
        /**
         * Map key and sort or lookup name; for signal-api rows it has the form
         * Prefix.Signal:Method.
         */
        final String name;
        /**
         * Text shown in the member header, such as player.Health or player:GetName(...); rows are
         * sorted by it ignoring case.
         */
        final String signature;
        /**
         * Changed by the later passes, for example by applyClassTypeInference or when a signal is
         * found.
         */
        String type;
        /**
         * Slash-separated flags such as "Read/Write", always combined through mergeAccess and
         * split again by badges.
         */
        String access;
        /**
         * Picks the description text and the category bucket; values include "table export",
         * "metatable", "signal api" and "inherited from" plus a class name.
         */
        String source;
        /**
         * Null means no side badge; scanClass sets it for all entries from a __side export.
         */
        String side;
        boolean inherited;

        Entry(String name, String signature, String type, String access) {
            this.name = name;
            this.signature = signature;
            this.type = type;
            this.access = access;
            // Entries keep "source scan" unless a pass retags them, which makes description show a
            // "Value type" line for them.
            this.source = "source scan";
            this.side = null;
            this.inherited = false;
        }
    }
}
