package dev.alrabex.core;

/**
 * Builds the HTML body of each documentation page as a string, one private static method per page.
 * Every page is assembled through content(), and the order of concatenation is the order the
 * sections render in.
 */
public final class MLuaDocumentation {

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

}
