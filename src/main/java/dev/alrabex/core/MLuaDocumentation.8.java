package dev.alrabex.core;
import dev.alrabex.module.MLuaDocBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class MLuaDocumentation {
    private static Path currentGameDir;
    private static Path sourceRoot;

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
        Path devRoot = sourceRoot.resolve("dev").resolve("mlua");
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

    /**
     * name is the sidebar label, and slug forms the page path "services/<slug>.html".
     */
    private record NestedSectionInfo(String name, String slug) {}

    /** Resolves a Lua type name to its HTML documentation href, or null when it is not documented. */
    static String typeHref(String type) {
        // A fresh index is built on every call, re-running enum, registry and module discovery. No
        // result is cached between lookups.
        return docHrefIndex().get(normalizeDocAlias(type));
    }
}
