package dev.alrabex.core;

import dev.alrabex.module.MLuaDocBuilder;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class MLuaDocumentation {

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

    /**
     * Only kind, receiverName and sourceClassName are read when generating the extension script.
     */
    private record DluaTypeSpec(MLuaDocBuilder.DocEntryType kind, String receiverName, String typeName,
                                 String sourceClassName, String parentTypeName, String desc) {}
}
