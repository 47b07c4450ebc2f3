package dev.alrabex.core;
import java.util.Map;
import java.util.Set;

/**
 * Backslashes in the text block below are doubled on purpose. Java turns "\\\\" into the
 * two-character JavaScript literal '\\' (one backslash) and "\\s", "\\w", "\\b", "\\(" into the
 * regex escapes \s, \w, \b, \(. A single backslash would not survive. "\s" is the text-block
 * escape for a space, so ":Inject\s*\(" would lose its whitespace class. "\b" is a backspace, and
 * "\w" or "\(" do not compile. Any regex added to the script has to follow the same doubling.
 */
public final class MLuaDocumentation {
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
     * This field and the three below are static final with no initializer here. Java requires each
     * to be assigned exactly once in a static initializer before the class compiles.
     */
    private static final Set<String> INTERNAL_ENUMS;
    /**
     * Each key maps to a two-dimensional String array. Callers must index both dimensions within
     * the lengths actually stored.
     */
    private static final Map<String, String[][]> GAME_ENUM_CONSTANTS;
    /**
     * This is a nested map, so a lookup can return null at either level. Check the outer result
     * before reading the inner map.
     */
    private static final Map<String, Map<String, String>> GAME_ENUM_LUA_VALUES;
    /**
     * Keys with no entry return null from get, so callers need a fallback when no description
     * exists.
     */
    private static final Map<String, String> ENUM_DESCRIPTIONS;
}
