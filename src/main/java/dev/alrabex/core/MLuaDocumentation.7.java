package dev.alrabex.core;
import dev.alrabex.module.MLuaDocBuilder;
import dev.alrabex.module.MLuaModuleLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

public final class MLuaDocumentation {

    /**
     * When this is null, nested sections come only from the preferred-order list.
     */
    private static Path sourceRoot;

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
            // Only files ending in ".jar" are read. Class directories on the classpath are
            // skipped.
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
     * This list fixes the order of known registry sections and is the fallback when none can be
     * discovered.
     */
    private static final List<String> REGISTRY_SECTION_ORDER = List.of(
            "Items",
            "Blocks",
            "Entities",
            "Effects",
            "Potions",
            "Particles",
            "Recipes",
            "Loot",
            "Tags",
            "Projectiles",
            "Tabs",
            "Config",
            "DamageSource"
    );
}
