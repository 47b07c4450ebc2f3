package dev.alrabex.core;

import java.nio.file.Path;

/**
 * Static builders that return HTML page bodies as strings. Services either get a scanned reference
 * from source files or a hand-written member list.
 */
public final class MLuaDocumentation {
    /**
     * Shared by every page builder. Scanned pages read it at build time, so it has to hold the
     * intended game directory before those pages are generated.
     */
    private static Path currentGameDir;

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
