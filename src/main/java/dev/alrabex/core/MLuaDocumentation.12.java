package dev.alrabex.core;

public final class MLuaDocumentation {

    /**
     * When source docs are available, the scanned page is returned and the hand-written fallback
     * below is never built. Edits to the fallback therefore only show up when hasSourceDocs() is
     * false.
     */
    private static String cameraContent() {
        // Prefer documentation scanned from the service source when it is available.
        if (hasSourceDocs()) {
            // scannedContent takes no separate body here, so the client-side warning is appended
            // to the context string to keep it on the scanned page as well.
            return scannedContent("Camera", "Client-side camera service.",
                    ctx("Minecraft:GetService(\"Camera\")", "camera") + callout("warn",
                    "Camera is client-side. Server camera control requires a future networked player.Camera API."),
                    "minecraft/service/MLuaCameraService.java", "Camera");
        }
        // Each flag string has the form "id:Label". Every Camera member uses the client flag
        // because the service is client-side.
        String context = ctx("Minecraft:GetService(\"Camera\")", "camera");
        String warning = callout("warn",
                "Camera is client-side. Server camera control is planned for a future networked player.Camera API.");
        String getCFrame = memberFull("Camera:GetCFrame()", "CFrame", "Returns the current client camera transform.",
                flags("client:Client"));
        // In the example, SetMode(CameraMode.Scriptable) comes before the RenderStepped handler so
        // that the SetCFrame calls act on the scriptable camera. The handler returns early while
        // no local player exists.
        return content("Camera",
                "Client-side camera service. Server scripts cannot directly control a player's camera.", context,
                warning + section("Methods", "",
                getCFrame + memberFull("Camera:SetCFrame(cframe)", "void",
                "Sets the scriptable camera orientation/FOV target. Position override needs a deeper camera hook.",
                flags("client:Client"))
                + memberFull("Camera:GetPosition()", "Vector3", "Returns camera position.", flags("client:Client"))
                + memberFull("Camera:SetPosition(position)", "void",
                "Stores scriptable target position; full render position override is limited.", flags("client:Client"))
                + memberFull("Camera:GetLookVector()", "Vector3", "Returns camera forward direction.",
                flags("client:Client")) + memberFull("Camera:LookAt(positionOrEntity)", "void",
                "Rotates the scriptable camera toward a Vector3, Player, or Entity.", flags("client:Client"))
                + memberFull("Camera:GetFOV()", "number", "Returns FOV.", flags("client:Client"))
                + memberFull("Camera:SetFOV(value)", "void", "Sets FOV.", flags("client:Client"))
                + memberFull("Camera:GetSubject()", "Entity|Player|nil", "Returns the camera entity when available.",
                flags("client:Client")) + memberFull("Camera:SetSubject(entityOrPlayer)", "void",
                "Sets Minecraft's camera entity.", flags("client:Client")) + memberFull("Camera:SetMode(mode)", "void",
                "CameraMode.Custom, Scriptable, FirstPerson, SecondPerson, or ThirdPerson.", flags("client:Client"))
                + memberFull("Camera:Reset()", "void", "Clears MLua camera overrides.", flags("client:Client")))
                + section("Follow Player Example",
                "Use RenderStepped and CFrame.lookAlong to follow the local player's eye position.",
                codeBlock("local Camera = Minecraft:GetService(\"Camera\")\nlocal RunService = Minecraft:GetService(\"RunService\")\nlocal Players = Minecraft:GetService(\"Players\")\n\nCamera:SetMode(CameraMode.Scriptable)\n\nRunService.RenderStepped:Connect(function(deltaTime)\n    local player = Players:GetLocalPlayer()\n    if not player then return end\n\n    local eye = player:GetEyeCFrame()\n    Camera:SetCFrame(CFrame.lookAlong(eye.Position, player.LookVector))\nend)")));
    }

    /**
     * This uses the same pattern as the Camera page. The scanned branch names the Java source file
     * and repeats the page title as its last argument.
     */
    private static String networkServiceContent() {
        if (hasSourceDocs()) {
            return scannedContent("Network", "RemoteEvent service for client-server communication.",
                    ctx("Minecraft:GetService(\"Network\")", "network"), "minecraft/service/MLuaNetworkService.java",
                    "Network");
        }
        String context = ctx("Minecraft:GetService(\"Network\")", "network");
        String getRemote = memberFull("Network:GetRemote(name)", "Remote", "Gets or creates a RemoteEvent by name.",
                flags("shared:Shared"));
        String remoteEvents = section("RemoteEvents", "Roblox-style RemoteEvents over Forge networking.",
                getRemote + memberFull("Remote:FireServer(...)", "void",
                "Fires an event to the server (client-side only).", flags("client:Client"))
                + memberFull("Remote:FireClient(player, ...)", "void",
                "Fires an event to a specific client (server-side only).", flags("server:Server"))
                + memberFull("Remote:FireAllClients(...)", "void", "Fires an event to all clients (server-side only).",
                flags("server:Server")) + memberFull("Remote.OnServerEvent", "Signal",
                "Fires on the server when a client sends an event. Passes (player, ...).", flags("server:Server"))
                + memberFull("Remote.OnClientEvent", "Signal",
                "Fires on the client when the server sends an event. Passes (...).", flags("client:Client")));
        // The return type "boolean, string" means two Lua return values, not a single one.
        String httpGet = memberFull("Network:HttpGet(url)", "boolean, string",
                "Performs a synchronous HTTP GET request.", flags("shared:Shared"));
        String httpHelpers = section("HTTP Helpers", "",
                httpGet + memberFull("Network:HttpPost(url, body)", "boolean, string",
                "Performs a synchronous HTTP POST request.", flags("shared:Shared"))
                + memberFull("Network:HttpGetAsync(url, callback)", "void",
                "Performs an asynchronous HTTP GET request.", flags("shared:Shared"))
                + memberFull("Network:HttpPostAsync(url, body, callback)", "void",
                "Performs an asynchronous HTTP POST request.", flags("shared:Shared")));
        String jsonEncode = memberFull("Network:JSONEncode(value)", "string", "Encodes a Lua table to a JSON string.",
                flags("shared:Shared"));
        return content("Network",
                "Service for creating RemoteEvents for client-server communication, plus HTTP and JSON utilities.",
                context,
                remoteEvents + httpHelpers + section("JSON Helpers", "",
                jsonEncode + memberFull("Network:JSONDecode(string)", "table", "Decodes a JSON string to a Lua table.",
                flags("shared:Shared"))));
    }

    /**
     * Unlike the service pages around it, this page has no scanned branch. It is always built from
     * the hand-written text below.
     */
    private static String javaServiceContent() {
        String ctx = ctx("Minecraft:GetService(\"Java\")", "java");
        String methods = memberFull("Java:LoadClass(className)", "JavaClass|JavaPackage",
                "Loads a JVM class by fully-qualified name. If the name resolves only to a package prefix, returns a package proxy that can be chained deeper.",
                flags("shared:Shared")) + memberFull("Java:New(classNameOrClass, ...)", "JavaObject",
                "Constructs a new Java object using a public constructor.", flags("shared:Shared"))
                + memberFull("Java:Proxy(interface1, ..., implementationTable)", "JavaObject",
                "Creates a Java proxy implementing one or more interfaces with Lua callbacks.", flags("shared:Shared"))
                + memberFull("Java:IsInstance(value, classNameOrClass)", "boolean",
                "Returns whether a proxied Java object is an instance of the given class.", flags("shared:Shared"))
                + memberFull("Java:Cast(value, classNameOrClass)", "JavaObject",
                "Validates a cast and returns the same live Java proxy when successful.", flags("shared:Shared"))
                + memberFull("Java:TypeOf(value)", "string?",
                "Returns the runtime Java class name for a proxied object or class. Returns nil for nil.",
                flags("shared:Shared")) + memberFull("Java:GetMethods(classOrObject)", "table",
                "Returns reflective method metadata entries with Name, Static, ParameterCount, ReturnType, and Descriptor.",
                flags("shared:Shared")) + memberFull("Java:GetFields(classOrObject)", "table",
                "Returns reflective field metadata entries with Name, Static, Final, and Type.", flags("shared:Shared"))
                + memberFull("Java:GetEnumConstants(enumClass)", "table",
                "Returns all constants from a Java enum class as live proxies.", flags("shared:Shared"))
                + memberFull("Java:ToTable(value)", "table",
                "Converts Java arrays, collections, and maps into Lua tables.", flags("shared:Shared"));
        String classExamples = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal MinecraftClass = Java:LoadClass(\"net.minecraft.client.Minecraft\")\nlocal mc = MinecraftClass:getInstance()\nlocal screen = mc.screen\n\nif screen then\n    local screenClass = screen:getClass()\n    print(screenClass:getName())\nend");
        // LoadClass("java") only resolves to a package prefix, so it returns a package proxy. The
        // chain .util.Map.Entry is then resolved step by step from it.
        String packageExamples = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal EntryClass = Java:LoadClass(\"java\").util.Map.Entry\nlocal HashMap = Java:LoadClass(\"java.util.HashMap\")\nlocal map = HashMap:new()\nmap:put(\"hello\", \"world\")");
        // ToTable returns a Lua table, so [2] is the second element, "b", not the third.
        String introspectionExample = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal ArrayList = Java:LoadClass(\"java.util.ArrayList\")\nlocal list = ArrayList:new()\nlist:add(\"a\")\nlist:add(\"b\")\n\nprint(Java:TypeOf(list))\nprint(Java:GetMethods(list)[1].Name)\nprint(Java:ToTable(list)[2])");
        // The trailing Lua comments must match the sugar rules below. After adding "a" and "b",
        // list[2] is the second element, read through get(1), so it prints b. The assignment
        // list[2] = "c" goes through set and replaces that element, so #list stays 2.
        String sugarExample = codeBlock("local Java = Minecraft:GetService(\"Java\")\nlocal ArrayList = Java:LoadClass(\"java.util.ArrayList\")\nlocal HashMap = Java:LoadClass(\"java.util.HashMap\")\n\nlocal list = ArrayList:new()\nlist:add(\"a\")\nlist:add(\"b\")\nprint(list[2])   -- b\nlist[2] = \"c\"\nprint(#list)     -- 2\n\nlocal map = HashMap:new()\nmap[\"name\"] = \"ExampleUser\"\nprint(map[\"name\"])");
        // This table is raw HTML, not built by a helper, so its markup must be complete on its
        // own. Lua indexes are 1-based and list indexes are shifted by one (list[1] reads get(0),
        // list[3] reads get(2)). Map keys are passed through unchanged.
        String sugarRules = "<table><tr><th>Java value</th><th>Lua behavior</th></tr><tr><td>Array</td><td><code>array[1]</code> is the first element, <code>array[i] = value</code> writes, and <code>#array</code> returns the array length.</td></tr><tr><td><code>java.util.List</code></td><td><code>list[1]</code> maps to <code>get(0)</code>, writes map to <code>set(index, value)</code>, and <code>#list</code> returns <code>size()</code>.</td></tr><tr><td><code>java.util.Map</code></td><td><code>map[key]</code> maps to <code>get(key)</code>, <code>map[key] = value</code> maps to <code>put(key, value)</code>, and <code>#map</code> returns <code>size()</code>.</td></tr><tr><td>Anything else</td><td>Normal Java method, field, and property lookup is used.</td></tr></table>";
        // This is raw HTML like sugarRules. Its live-proxy claims have to agree with sugarNotes,
        // which points readers to ToTable for a detached copy.
        String liveBehavior = "<table><tr><th>Behavior</th><th>Meaning</th></tr><tr><td>Class proxies are live</td><td>Method and field lookup happens when you access them, not when the script first loads.</td></tr><tr><td>Object proxies are live</td><td>Reading <code>mc.screen</code> or calling a Java method uses the current underlying JVM object state.</td></tr><tr><td>Reload-safe by reference</td><td>Reloading a Lua script drops its Lua references, but newly loaded proxies still target the same JVM classes/objects when those still exist.</td></tr><tr><td>Generic fallback lookup</td><td>MLua first tries exact method/field names, then normalized-name reflective fallback for remapped environments such as Minecraft runtime classes.</td></tr></table>";
        String notes = callout("info",
                "Use colon calls for Java instance/static methods from Lua, for example <code>MinecraftClass:getInstance()</code> and <code>screen:getClass():getName()</code>. Static fields and instance fields are exposed as normal property reads, for example <code>mc.screen</code>.");
        String warning = callout("warn",
                "Java reflection works against the runtime environment, not just development names. Some Minecraft internals may use remapped names at runtime, so exact member names are tried first and reflective fallback is used when possible.");
        // This is the only place on the page that contrasts live indexing with the detached copy
        // from Java:ToTable.
        String sugarNotes = callout("info",
                "MLua keeps raw Java interop available while adding Lua-friendly sugar for arrays, <code>List</code>, and <code>Map</code>. Use direct indexing when you want live access, and use <code>Java:ToTable(...)</code> when you want a detached Lua copy.");
        // The argument order here fixes the page layout: the three callouts come first, then
        // Methods, then the examples in the order listed.
        return content("Java",
                "Direct JVM interop service for loading classes, calling methods, reading fields, and bridging Lua to Java interfaces.",
                ctx,
                notes + warning + sugarNotes + section("Methods", "", methods) + section("Direct Class Example",
                "Load a Minecraft class and read a live field from the client instance.", classExamples)
                + section("Package Chain Example", "Package proxies can be chained before reaching a final class.",
                packageExamples) + section("Introspection Example",
                "Use reflective helpers when exploring unfamiliar classes.", introspectionExample)
                + section("Lua Collection Sugar",
                "Arrays, lists, and maps can be used with Lua indexing while staying connected to the live Java object.",
                sugarExample + sugarRules) + section("Live Proxy Behavior",
                "Java values returned to Lua stay connected to the live underlying JVM object.", liveBehavior));
    }

    private static String commandsServiceContent() {
        if (hasSourceDocs()) {
            return scannedContent("Commands", "Command registration service.",
                    ctx("Minecraft:GetService(\"Commands\")", "commands"), "minecraft/service/MLuaCommandsService.java",
                    "Commands");
        }
        String context = ctx("Minecraft:GetService(\"Commands\")", "commands");
        // Registration is only valid during the Forge RegisterCommandsEvent phase, so this note
        // must stay ahead of the Methods section that documents Register.
        String registrationNote = callout("info",
                "Commands must be registered from .commands.lua scripts during the Forge RegisterCommandsEvent phase. Runtime scripts cannot register commands.");
        String register = memberFull("Commands:Register(name, definition)", "void",
                "Registers a new command with a handler function.", flags("registry:Registry"));
        String methods = section("Methods", "",
                register + memberFull("Commands:GetRegisteredCommands()", "table",
                "Returns a table of all registered command names.", flags("read:Read"))
                + memberFull("Commands:Execute(command)", "void", "Executes a Minecraft command as the server.",
                flags("server:Server")));
        // The example shows both handler keys. run is the server handler and run_client is the
        // client handler, and each replies separately.
        String definition = section("Command Definition", "",
                codeBlock("Commands:Register(\"mlua_ping\", {\n    description = \"Test MLua commands\",\n    permission = 0,\n    run = function(ctx)\n        ctx:Reply(\"pong from server\")\n    end,\n    run_client = function(ctx)\n        ctx:Reply(\"pong on client\")\n    end\n})"));
        // greedy_string must stay documented as last because a greedy string consumes the rest of
        // the command input, so no argument after it could ever be parsed.
        String argumentTypes = section("Argument Types", "",
                "<table><tr><th>Type</th><th>Description</th></tr><tr><td>string</td><td>A single word string</td></tr><tr><td>greedy_string</td><td>Multi-word string (must be last argument)</td></tr><tr><td>integer</td><td>Whole number</td></tr><tr><td>number</td><td>Floating point number</td></tr><tr><td>boolean</td><td>True or false</td></tr><tr><td>player</td><td>A player selector or name</td></tr></table>");
        // Properties are built with member and callable methods with memberFull, which keeps the
        // two kinds apart on the page.
        String source = member("CommandContext.Source", "CommandSourceStack", "The Forge command source.",
                flags("read:Read"));
        return content("Commands", "Service for registering and executing Minecraft commands from Lua.", context,
                registrationNote + methods + definition + argumentTypes + section("Command Context", "",
                source + member("CommandContext.Player", "Player", "The executing player or nil.", flags("read:Read"))
                + member("CommandContext.IsPlayer", "boolean", "Whether the source is a player.", flags("read:Read"))
                + member("CommandContext.Position", "Vector3", "The source's position.", flags("read:Read"))
                + memberFull("CommandContext:Reply(message)", "void", "Replies to the command source.",
                flags("server:Server")) + memberFull("CommandContext:Broadcast(message)", "void",
                "Broadcasts a message to all players.", flags("server:Server"))
                + memberFull("CommandContext:Error(message)", "void", "Sends an error message.", flags("server:Server"))));
    }

    /**
     * This repeats the Command Context section of commandsServiceContent with slightly different
     * wording. A member added to one page should also be added to the other.
     */
    private static String commandContextContent() {
        // The second argument is null because this context is a usage expression inside a handler,
        // not a GetService lookup with a variable name.
        String ctxUsage = ctx("Commands:Register(\"ping\", { run = function(ctx) ctx:Reply(\"pong\") end, run_client = function(ctx) ctx:Reply(\"pong client\") end })",
                null);
        String properties = member("CommandContext.Source", "CommandSourceStack", "The Forge command source stack.",
                flags("read:Read")) + member("CommandContext.Player", "Player",
                "The executing player, or nil if console.", flags("read:Read"))
                + member("CommandContext.IsPlayer", "boolean", "Whether the source is a player.", flags("read:Read"))
                + member("CommandContext.Position", "Vector3", "The source's position.", flags("read:Read"));
        String methods = memberFull("CommandContext:Reply(message)", "void",
                "Sends a chat reply to the command source.", flags("server:Server"))
                + memberFull("CommandContext:Broadcast(message)", "void", "Broadcasts a message to all players.",
                flags("server:Server")) + memberFull("CommandContext:Error(message)", "void",
                "Sends an error message to the source.", flags("server:Server"));
        return content("CommandContext",
                "An object passed to command handlers providing access to the command source, player, and reply utilities.",
                ctxUsage, section("Properties", "", properties) + section("Methods", "", methods));
    }

    private static String containerContent() {
        // GetSlot uses 0-based indexes, the same as Slot:GetIndex. That is unlike the 1-based Lua
        // collection sugar on the Java page, so the two conventions must not be mixed up in these
        // descriptions.
        String methods = memberFull("Container:GetSize()", "number", "Returns the number of slots.", flags("read:Read"))
                + memberFull("Container:IsEmpty()", "boolean", "Whether the container is empty.", flags("read:Read"))
                + memberFull("Container:Clear()", "void", "Clears all slots.", flags("write:Write"))
                + memberFull("Container:GetSlot(index)", "Slot", "Gets a slot by index (0-based).", flags("read:Read"))
                + memberFull("Container:GetTitle()", "string", "Returns the container title.", flags("read:Read"))
                + memberFull("Container:GetAll()", "{Slot}", "Returns all slots as an array.", flags("read:Read"));
        // Container and Slot pass an empty context because they are not obtained through
        // Minecraft:GetService.
        return content("Container",
                "A typed container wrapper providing structured access to inventories, chests, hoppers, and other slot-based storage containers.",
                "", section("Methods", "", methods));
    }

    private static String slotContent() {
        String methods = memberFull("Slot:GetItem()", "Item", "The item in this slot, or nil if empty.",
                flags("read:Read"))
                + memberFull("Slot:GetIndex()", "number", "The slot index (0-based).", flags("read:Read"))
                + memberFull("Slot:IsEmpty()", "boolean", "Whether this slot is empty.", flags("read:Read"))
                + memberFull("Slot:GetCount()", "number", "The item count.", flags("read:Read"))
                + memberFull("Slot:GetMaxCount()", "number", "The maximum item stack size.", flags("read:Read"))
                + memberFull("Slot:GetDisplayName()", "string", "The item display name, or nil if empty.",
                flags("read:Read"))
                + memberFull("Slot:GetItemId()", "string", "The item registry id, or nil if empty.", flags("read:Read"))
                + memberFull("Slot:GetLore()", "{string}", "The item lore lines.", flags("read:Read"))
                + memberFull("Slot:GetEnchantments()", "table", "The enchantments on the item.", flags("read:Read"))
                + memberFull("Slot:AddEnchantment(id, level)", "void", "Adds an enchantment.", flags("write:Write"))
                + memberFull("Slot:RemoveEnchantment(id)", "void", "Removes an enchantment.", flags("write:Write"))
                + memberFull("Slot:GetDamage()", "number", "The item damage value.", flags("read:Read"))
                + memberFull("Slot:GetMaxDamage()", "number", "The max item damage.", flags("read:Read"))
                + memberFull("Slot:HasTag()", "boolean", "Whether the item has NBT data.", flags("read:Read"))
                + memberFull("Slot:HasTagKey(key)", "boolean", "Whether the item has a specific NBT key.",
                flags("read:Read"))
                + memberFull("Slot:GetTag(key)", "any", "Gets an NBT value by key.", flags("read:Read"));
        return content("Slot",
                "A typed slot wrapper providing structured access to a single inventory slot, including item details and NBT data.",
                "", section("Methods", "", methods));
    }

    private static String eventsContent() {
        if (hasSourceDocs()) {
            return scannedContent("Events", "Common event signals.", ctx("Minecraft:GetService(\"Events\")", "events"),
                    "minecraft/service/MLuaEventsService.java", "Events");
        }
        String context = ctx("Minecraft:GetService(\"Events\")", "events");
        // 20 ticks per second is Minecraft's standard server tick rate.
        String serverTick = memberFull("Events.ServerTick", "Signal", "Fires every server tick (20 times per second).",
                flags("server:Server"));
        return content("Events", "Service for subscribing to game lifecycle events using Signals.", context,
                section("Events", "",
                serverTick + memberFull("Events.ClientTick", "Signal", "Fires every client tick.", flags("client:Client"))
                + memberFull("Events.PlayerAdded", "Signal", "Fires when a player joins. Passes the Player object.",
                flags("server:Server", "client:Client")) + memberFull("Events.PlayerRemoving", "Signal",
                "Fires when a player leaves. Passes the Player object.", flags("server:Server"))));
    }

    /**
     * The scanned branch replaces the hand-written warning below, so the path-scoping rule appears
     * only in the fallback.
     */
    private static String filesContent() {
        if (hasSourceDocs()) {
            return scannedContent("Files", "Sandboxed file service.", ctx("Minecraft:GetService(\"Files\")", "files"),
                    "minecraft/service/MLuaFilesService.java", "Files");
        }
        String context = ctx("Minecraft:GetService(\"Files\")", "files");
        // The placeholder is written as &lt;modid&gt; because a bare <modid> would be parsed as an
        // HTML tag and disappear from the rendered page.
        String warning = callout("warn",
                "The Files service rejects absolute paths and traversal attempts. All paths are scoped to run/mlua/data/&lt;modid&gt;/.");
        String readText = memberFull("Files:ReadText(path)", "string", "Reads a text file from the data directory.",
                flags("read:Read"));
        return content("Files",
                "Service for reading and writing text files. Paths are scoped to the mod's data directory.", context,
                warning + section("Methods", "",
                readText + memberFull("Files:WriteText(path, text)", "void",
                "Writes text to a file in the data directory.", flags("write:Write"))));
    }
}
