/*
 * Starts one host run whose Lua scripts, each given as a name and its source, print tagged lines
 * as they load and over a fixed number of ticks, then captures the whole log once. Every test
 * reads that single snapshot, either through printed, which demands an exact log line, or through
 * line, which returns the first line with a prefix. Tests therefore never drive the game, and
 * their order does not matter. Where a script waits or delays, the expected text encodes tick
 * differences, and the .server.lua scripts report the server side while the .client.lua scripts
 * report the client side.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrabex.module.MLuaModule;
import dev.alrabex.module.MLuaModuleLoader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.HostRun;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The core Lua environment: the Minecraft global, the task scheduler,
 * Signal, the data types, Enum and the catalogs, and the Java service, each from scripts that the
 * started mod runs on a client with its integrated server.
 */
class CoreEnvironmentTest {
    @TempDir
    static Path gameDir;
    static HostRun run;
    /**
     * Full log text after the ticks in start; every test only reads it.
     */
    static String out;

    @BeforeAll
    static void start() throws Exception {
        // The arguments after the flag alternate script name and source; the name also becomes the
        // chunk name, "mlua:" plus the file name, which is why expected errors read like
        // mlua:tasks2.server.lua:5.
        run = HostRun.start(gameDir, true,
            "services.registry.lua", """
                local Java = Minecraft:GetService("Java")
                local modules = Java:LoadClass("dev.alrabex.module.MLuaModuleLoader"):get():modules()
                for i = 1, #modules do
                  local entries = modules[i]:services()
                  for j = 1, #entries do
                    local name = entries[j]:name()
                    local ok, err = pcall(function() return Minecraft:GetService(name).__type end)
                    print("SERVICE " .. name .. " " .. (ok and "resolved" or tostring(err)))
                  end
                end
                """,
            "minecraft.server.lua", """
                print("MC server " .. Minecraft:GetSide() .. " " .. tostring(Minecraft:IsServer()) .. " " .. tostring(Minecraft:IsClient()))
                print("MC api " .. Minecraft:GetApiVersion() .. " " .. tostring(Minecraft:HasCapability("java.interop")) .. " " .. tostring(Minecraft:HasCapability("no.such")) .. " " .. Minecraft.Capabilities[1] .. " " .. tostring(Minecraft.Capabilities["java.interop"]))
                print("MC ids " .. Minecraft.PlaceId .. " " .. Minecraft.JobId)
                local first
                task.delay(1, function() first = Minecraft:Tick() end)
                task.delay(4, function() print("MC ticks between " .. (Minecraft:Tick() - first)) end)
                local ok, err = pcall(function() return Minecraft:GetService("NoSuchService").Anything end)
                print("MC unknown service " .. tostring(ok) .. " " .. tostring(err))
                """,
            "minecraft.client.lua", """
                print("MC client " .. Minecraft:GetSide() .. " " .. tostring(Minecraft:IsServer()) .. " " .. tostring(Minecraft:IsClient()))
                local Camera = Minecraft:GetService("Camera")
                Camera.FOV = 80
                Camera.Mode = "Scriptable"
                print("PROP " .. Camera.FOV .. " " .. Camera:GetFOV() .. " " .. Camera.Mode)
                """,
            "tasks.server.lua", """
                local t0 = Minecraft:Tick()
                local order = {}
                local function note(what) order[#order + 1] = what .. "@" .. (Minecraft:Tick() - t0) end
                task.spawn(function(x) note("spawn:" .. x); note("wait2=" .. task.wait(2)); wait(); note("wait1") end, "s")
                task.defer(function() note("defer") end)
                task.delay(3, function(x) note("delay3:" .. x) end, "d")
                note("top")
                task.wait(1)
                note("resumed")
                task.delay(6, function() print("TASKS " .. table.concat(order, " ")) end)
                """,
            "tasks.client.lua", """
                local t0 = Minecraft:Tick()
                local order = {}
                local function note(what) order[#order + 1] = what .. "@" .. (Minecraft:Tick() - t0) end
                task.delay(2, function() note("delay2") end)
                note("top")
                note("wait1=" .. task.wait(1))
                task.delay(4, function() print("CLIENT TASKS " .. table.concat(order, " ")) end)
                """,
            "tasks2.server.lua", """
                local t0 = Minecraft:Tick()
                local seen = {}
                task.delay(-5, function() seen[#seen + 1] = "negative@" .. (Minecraft:Tick() - t0) end)
                task.spawn(function() local r = task.wait(0); seen[#seen + 1] = "wait0=" .. r .. "@" .. (Minecraft:Tick() - t0) end)
                task.spawn(function() error("task broke") end)
                task.spawn(function() seen[#seen + 1] = "after-crash@" .. (Minecraft:Tick() - t0) end)
                print("TASKRULE bad " .. tostring(select(2, pcall(task.spawn, 5))))
                task.delay(4, function() print("TASKRULE " .. table.concat(seen, " ")) end)
                """,
            "signal.server.lua", """
                local s = Signal.new()
                local log = {}
                local conn = s:Connect(function(a, b) log[#log + 1] = "c:" .. a .. b end)
                s:Once(function(a) log[#log + 1] = "once:" .. a end)
                s:Fire(1, 2)
                s:Fire(3, 4)
                conn:Disconnect()
                s:Fire(5, 6)
                print("SIGNAL " .. table.concat(log, " "))
                task.spawn(function()
                  local x, y = s:Wait()
                  print("SIGNAL waited " .. x .. " " .. y)
                end)
                task.delay(2, function() s:Fire("p", "q") end)
                local s2 = Signal.new()
                s2:Connect(function() error("listener broke") end)
                s2:Connect(function(n) print("SIGNAL survivor " .. n) end)
                s2:Fire(1)
                s2:Fire(2)
                print("SIGNAL bad " .. tostring(select(2, pcall(function() s:Connect(5) end))))
                local s3 = Signal.new()
                task.spawn(function() local x = s3:Wait() error("after wait " .. x) end)
                task.delay(2, function() s3:Fire("r") end)
                """,
            "data.server.lua", """
                local v = Vector3.new(1, 2, 3) + vector.new(1, 1, 1)
                print("DATA vector " .. tostring(v) .. " " .. typeof(v) .. " " .. tostring(v * 2) .. " " .. v:Dot(Vector3.xAxis) .. " " .. tostring(Vector3.xAxis:Cross(Vector3.yAxis)) .. " " .. Vector2.new(3, 4).Magnitude)
                local cf = CFrame.new(1, 2, 3) * CFrame.new(1, 0, 0)
                print("DATA cframe " .. typeof(cf) .. " " .. tostring(cf.Position))
                local function n(x) return math.floor(x * 100 + 0.5) / 100 end
                local function r(v) return n(v.X) .. "," .. n(v.Y) .. "," .. n(v.Z) .. ":" .. typeof(v) end
                print("DATA matrix " .. r(Mat3.rotationZ(90) * Vector3.new(1, 0, 0)) .. " " .. r(Mat4.translation(1, 2, 3) * Vector3.new(1, 1, 1)) .. " " .. r(Mat4.rotationZ(90):mul(Vector3.new(0, 2, 0))) .. " " .. r(Mat3.identity:mul(Vector3.new(4, 5, 6))) .. " " .. r(Mat4.translation(1, 2, 3) * Vec4.new(0, 0, 0, 1)))
                local c = Color3.fromRGB(255, 128, 0)
                print("DATA color " .. typeof(c) .. " " .. c:ToHex() .. " " .. Color3.new(2, -1, 0.5).R .. " " .. Color3.new(2, -1, 0.5).G)
                print("DATA udim " .. typeof(UDim2.new(0.5, 10, 0.25, 20)) .. " " .. UDim2.new(0.5, 10, 0.25, 20).Y.Offset .. " " .. UDim.new(0.5, 3).Scale)
                local a, b = Random.new(7), Random.new(7)
                print("DATA random " .. tostring(a:NextInteger(1, 1000) == b:NextInteger(1, 1000)) .. " " .. DateTime.fromUnixTimestamp(86400).UnixTimestampMillis)
                print("DATA bit32 " .. bit32.band(12, 10) .. " " .. bit32.bor(12, 10) .. " " .. bit32.bxor(12, 10) .. " " .. bit32.lshift(1, 4) .. " " .. bit32.rshift(-1, 28) .. " " .. bit32.arshift(-16, 2) .. " " .. bit32.extract(0xAB, 4, 4))
                print("DATA typeof " .. typeof(1) .. " " .. typeof("s") .. " " .. typeof({}) .. " " .. typeof(Vec4.one) .. " " .. typeof(UDim.new(0, 0)))
                warn("DATA warned", 1, true)
                print("DATA split " .. #string.split("abc", "") .. " " .. table.concat(string.split("a,,b", ","), "|"))
                """,
            "enums.server.lua", """
                local function keys(t) local r = {} for k in pairs(t) do r[#r + 1] = tostring(k) end table.sort(r) return table.concat(r, ",") end
                for _, name in ipairs({"GameMode", "Difficulty", "Direction", "Hand", "SoundCategory", "EquipmentSlot", "Weather", "CoreGuiType", "AnimationPriority", "EasingStyle", "EasingDirection", "CameraMode", "ViewMode"}) do
                  print("ENUM " .. name .. " " .. keys(Enum[name]))
                end
                print("ENUM Keys " .. tostring(Enum.Keys.A) .. " " .. tostring(Enum.Keys.Space) .. " " .. tostring(Enum.Keys.F1))
                local WorldService, Players = Minecraft:GetService("World"), Minecraft:GetService("Players")
                task.delay(2, function()
                  local World = WorldService:Current()
                  World:SetDifficulty(Enum.Difficulty.Hard)
                  print("ENUM difficulty " .. tostring(World:GetDifficulty() == Enum.Difficulty.Hard))
                  World:SetDifficulty("peaceful")
                  print("ENUM difficulty by name " .. tostring(World:GetDifficulty() == Enum.Difficulty.Peaceful))
                  local player = Players:GetPlayers()[1]
                  player:SetGameMode(Enum.GameMode.Creative)
                  print("ENUM gamemode " .. tostring(player:GetGameMode() == Enum.GameMode.Creative))
                  player:SetEquipment("head", Item.Find("minecraft:stone"))
                  local head = player:GetEquipment(Enum.EquipmentSlot.Head)
                  print("ENUM slot " .. tostring(head.Id) .. " " .. tostring(head.GetId and head:GetId()))
                  print("ENUM bad slot " .. tostring(select(2, pcall(function() player:GetEquipment("tail") end))))
                end)
                print("CATALOG " .. tostring(Items.Stone) .. " " .. tostring(Items.Minecraft.OakDoor) .. " " .. tostring(Blocks.OakDoor) .. " " .. tostring(Item.Catalog.Stone) .. " " .. tostring(Texture.Item.Stone) .. " " .. tostring(Texture.Block.Minecraft.Stone))
                print("CATALOG find " .. tostring(Item.Find("minecraft:stone")) .. " " .. tostring(select(2, pcall(Item.Find, "minecraft:nothing"))))
                print("CATALOG classes " .. tostring(Player:IsA("Entity")) .. " " .. tostring(Player:IsA("Instance")) .. " " .. tostring(Entity:IsA("Object")) .. " " .. tostring(Block:IsA("Instance")) .. " " .. tostring(Player:IsA("Block")) .. " " .. Instance.ClassName)
                """,
            "ui.client.lua", """
                print("CATALOG ui " .. tostring(UIObject.new("Frame") ~= nil) .. " " .. tostring(UIObject.new("GuiObject")) .. " " .. tostring(UIObject.Frame ~= nil and UIObject.ScreenGui ~= nil))
                """,
            "java.server.lua", """
                local Java = Minecraft:GetService("Java")
                local ArrayList = Java:LoadClass("java.util.ArrayList")
                local list = ArrayList:new()
                list:add("a")
                list:add("b")
                print("JAVA list " .. Java:TypeOf(list) .. " " .. #list .. " " .. list[2] .. " " .. Java:ToTable(list)[1])
                local map = Java:Package("java.util").HashMap()
                map:put("k", 5)
                print("JAVA package " .. map:get("k") .. " " .. tostring(Java:Package("java.util")))
                print("JAVA new " .. Java:New("java.lang.StringBuilder", "x"):append("y"):toString())
                local calls = {}
                local fn = Java:Proxy("java.util.function.Function", { apply = function(x) calls[#calls + 1] = x return x .. "!" end })
                print("JAVA proxy " .. fn:apply("hi") .. " " .. #calls .. " " .. tostring(Java:IsInstance(fn, "java.util.function.Function")))
                print("JAVA cast " .. Java:TypeOf(Java:Cast(list, "java.util.List")) .. " " .. tostring(select(2, pcall(function() return Java:Cast(list, "java.lang.String") end))))
                local names = {}
                local methods = Java:GetMethods(ArrayList)
                for _, m in ipairs(methods) do names[m.Name] = true end
                local info = Java:Inspect(Java:LoadClass("java.awt.Point"))
                local fields = {}
                for _, f in ipairs(info.Fields) do fields[f.Name] = f.Type end
                print("JAVA reflect " .. tostring(names.add) .. " " .. tostring(names.size) .. " " .. info.Name .. " " .. tostring(fields.x) .. " " .. #Java:GetEnumConstants("java.util.concurrent.TimeUnit"))
                print("JAVA view " .. tostring(Java:ViewClass(Java:LoadClass("java.lang.Runnable")):find("function Runnable:run") ~= nil))
                local runtime = Java:LoadClass("dev.alrabex.core.MLuaRuntime"):get()
                local cframe = Java:New("dev.alrabex.math.MLuaCFrame", 1, 2, 3, 1, 0, 0, 0, 1, 0, 0, 0, 1)
                print("JAVA own " .. Java:TypeOf(runtime) .. " " .. cframe:y() .. " " .. tostring(runtime:server() ~= nil))
                print("JAVA missing " .. tostring(select(2, pcall(function() return Java:LoadClass("no.such.Klass") end))))
                Java:Proxy("java.lang.Runnable", {}):run()
                print("JAVA varargs " .. Java:LoadClass("java.lang.String"):format("%s items", 5) .. " " .. tostring(Java:LoadClass("java.util.Map.Entry")))
                """);
        // Eight ticks must outlast the longest chain of waits and delays, task.wait(1) followed by
        // task.delay(6) in tasks.server.lua; with fewer, lines printed at the end of such chains
        // would be absent from out and their tests would fail.
        run.handle("tick 8");
        out = run.output();
    }

    @AfterAll
    static void stop() {
        // start can throw before run is assigned; the null check keeps stop from masking that
        // failure with a NullPointerException.
        if (run != null) run.close();
    }

    /**
     * Requires the log prefix before the text and a newline after it, so the match is a whole
     * line: "SIGNAL survivor 1" would not be satisfied by a line reading "SIGNAL survivor 10". The
     * message supplier builds the full log dump only on failure.
     */
    private static void printed(String line) {
        assertTrue(out.contains("MLua - " + line + "\n"), () -> "missing '" + line + "' in:\n" + out);
    }

    private static String line(String prefix) {
        // The prefix is quoted so dots and brackets match literally; ".*" stops at the line end,
        // so the group is the rest of that one line, and only the first matching line is ever
        // returned.
        Matcher m = Pattern.compile("MLua - (" + Pattern.quote(prefix) + ".*)").matcher(out);
        assertTrue(m.find(), () -> "no line starting '" + prefix + "' in:\n" + out);
        return m.group(1);
    }

    @Test
    void minecraftGlobalAnswersForEachSide() {
        // Each side's script reports its own side name, and IsServer and IsClient answer as
        // opposites.
        printed("MC server SERVER true false");
        printed("MC client CLIENT false true");
        // Capabilities acts as both a list and a set: index 1 gives "api.stable_v1" while the key
        // "java.interop" maps to true, and HasCapability answers false for an unlisted name.
        printed("MC api 1.0.0 true false api.stable_v1 true");
        // JobId is the running script's chunk name, "mlua:" followed by its file name.
        printed("MC ids mlua mlua:minecraft.server.lua");
        // The first tick is recorded from a delay of 1 and read back from a delay of 4, so the
        // difference is 4 - 1 = 3 ticks.
        printed("MC ticks between 3");
    }

    // Every name a loaded module declares resolves through GetService to a service table.
    @Test
    void everyServiceTheModulesDeclareResolvesToATable() {
        // Reads the same module list the registry script fetched through Java:LoadClass on the
        // loader, so each name here had its own SERVICE line printed.
        List<String> names = new ArrayList<>();
        for (MLuaModule module : MLuaModuleLoader.get().modules()) {
            for (MLuaModule.ServiceEntry entry : module.services()) names.add(entry.name());
        }
        // Guards against an empty or shrunken list, which would let the loop below pass without
        // checking anything.
        assertTrue(names.size() > 30, names::toString);
        // A service whose lookup threw would have printed the error text in place of "resolved",
        // failing this exact match.
        for (String name : names) printed("SERVICE " + name + " resolved");
    }

    @Test
    void getterSetterPairsReadAsPropertiesAndUnknownServicesFail() {
        // FOV and Mode assigned as fields read back the same through the field and through GetFOV.
        printed("PROP 80 80 Scriptable");
        // Indexing a member of an unknown service raises rather than yielding nil, so pcall
        // returns false with a message naming the service.
        assertTrue(line("MC unknown service ").startsWith("MC unknown service false")
                && line("MC unknown service ").contains("Unknown Minecraft service: NoSuchService"), out);
    }

    // Spawn and defer run on the next tick in the order given, wait(n) and delay(n) count ticks.
    @Test
    void tasksResumeOnServerTicksInOrder() {
        // Each note carries the ticks since the script began: the spawned function, defer and the
        // top-level resume all land at 0 after "top", the delay(3) registered at the start is
        // noted at 2, the spawned wait(2) returns 2 at tick 2, and the following wait() adds one
        // more tick.
        printed("TASKS top@0 spawn:s@0 defer@0 resumed@0 delay3:d@2 wait2=2@2 wait1@3");
    }

    @Test
    void clientTasksResumeOnClientTicks() {
        // The absolute ticks of client tasks are not pinned, so the regex captures both and only
        // their spacing is checked.
        Matcher m = Pattern.compile("CLIENT TASKS top@0 wait1=1@(\\d+) delay2@(\\d+)").matcher(out);
        assertTrue(m.find(), out);
        // wait(1) and delay(2) start on the same tick, so the delay must land exactly one tick
        // after the wait resumes.
        assertEquals(Integer.parseInt(m.group(1)) + 1, Integer.parseInt(m.group(2)));
    }

    @Test
    void taskRulesClampAndACrashedTaskLeavesTheOthers() {
        // Passing a number to task.spawn raises this message through pcall, with no script
        // position in front of it.
        printed("TASKRULE bad task expected a function");
        // A negative delay runs at tick 0 like an immediate spawn, task.wait(0) still yields a
        // full tick and returns 1, and the task spawned after the erroring one still runs.
        printed("TASKRULE negative@0 after-crash@0 wait0=1@1");
        // The scheduler logs the crashed task's error with its script position when it drops the
        // task.
        assertTrue(out.contains("Scheduled MLua task crashed and was removed: mlua:tasks2.server.lua:5 task broke"), out);
    }

    @Test
    void signalConnectOnceFireDisconnectAndWait() {
        // Fire(1, 2) reaches both listeners, Fire(3, 4) reaches only the lasting one because the
        // Once listener is gone, and Fire(5, 6) after Disconnect adds nothing.
        printed("SIGNAL c:12 once:1 c:34");
        // Wait suspends the spawned task until the delayed Fire and returns every fired argument.
        printed("SIGNAL waited p q");
    }

    @Test
    void aFailingListenerIsDisconnectedAndOnlyFunctionsConnect() {
        printed("SIGNAL survivor 1");
        printed("SIGNAL survivor 2");
        // Exactly one crash report while both survivor lines appear shows that the failing
        // listener ran only on the first Fire and that the other listener kept receiving.
        assertEquals(1, count("MLua - [MLua] Signal listener crashed and was disconnected: mlua:signal.server.lua:16 listener broke\n"), out);
        // Connecting a non-function raises with the caller's script position.
        printed("SIGNAL bad mlua:signal.server.lua:20 Signal:Connect expected a function");
        // An error raised after a task resumes from Wait is logged as a failed Wait resume with
        // its script position.
        assertTrue(out.contains("Signal:Wait resume failed: mlua:signal.server.lua:22 after wait r"), out);
    }

    @Test
    void dataTypesFromScripts() {
        // (1, 2, 3) + (1, 1, 1) gives 2, 3, 4, doubling gives 4, 6, 8, its dot with the x axis is
        // 2, x cross y is 0, 0, 1, and a 3, 4 Vector2 has magnitude 5; vector.new results combine
        // with Vector3.
        printed("DATA vector 2, 3, 4 Vector3 4, 6, 8 2 0, 0, 1 5");
        // Two identity-rotation CFrames compose by adding translations: (1, 2, 3) + (1, 0, 0) = 2,
        // 2, 3.
        printed("DATA cframe CFrame 2, 2, 3");
        printed("DATA udim UDim2 20 0.5");
        // Two generators seeded with 7 give the same first integer, and a timestamp of 86400
        // seconds reads back as 86400000 milliseconds.
        printed("DATA random true 86400000");
        printed("DATA typeof number string table Vec4 UDim");
        // warn logs at WARN level and turns each argument to text, joined by spaces.
        assertTrue(out.contains("WARN MLua - DATA warned 1 true"), out);
        // An empty separator splits "abc" into 3 characters, and ",," keeps an empty middle piece,
        // so joining with | gives a||b.
        printed("DATA split 3 a||b");
    }

    @Test
    void matricesTransformVector3s() {
        // The script rounds to hundredths, hiding floating error from 90 degree rotations.
        // Rotating 1,0,0 about Z gives 0,1,0, and rotating 0,2,0 gives -2,0,0. Translation by
        // 1,2,3 moves the point 1,1,1 to 2,3,4, and the identity leaves 4,5,6 unchanged. A Vec4
        // with w 1 stays a Vec4, at 1,2,3.
        printed("DATA matrix 0,1,0:Vector3 2,3,4:Vector3 -2,0,0:Vector3 4,5,6:Vector3 1,2,3:Vec4");
    }

    @Test
    void colorsClampAndBit32ShiftsAreLogical() {
        // fromRGB(255, 128, 0) renders as ff8000, and Color3.new clamps its channels, so 2 reads
        // as 1 and -1 reads as 0.
        printed("DATA color Color3 #ff8000 1 0");
        // With 12 = 1100 and 10 = 1010, band gives 8, bor 14 and bxor 6; 1 shifted left 4 is 16.
        // rshift of -1 by 28 fills with zeros, giving 15, while arshift of -16 by 2 keeps the
        // sign, giving -4. Bits 4 to 7 of 0xAB are 1010, which is 10.
        printed("DATA bit32 8 14 6 16 15 -4 10");
    }

    @Test
    void enumTablesNameTheGameConstantsReadably() {
        // The script sorts the keys, so each list is alphabetical; several enums give multiword
        // names with only the first letter capitalised (Mainhand, Inout, Loadingscreen), while
        // CameraMode and ViewMode keep FirstPerson.
        printed("ENUM GameMode Adventure,Creative,Spectator,Survival");
        printed("ENUM Difficulty Easy,Hard,Normal,Peaceful");
        printed("ENUM Direction Down,East,North,South,Up,West");
        printed("ENUM Hand MainHand,OffHand");
        printed("ENUM SoundCategory Ambient,Blocks,Hostile,Master,Music,Neutral,Players,Records,Voice,Weather");
        printed("ENUM EquipmentSlot Chest,Feet,Head,Legs,Mainhand,Offhand");
        printed("ENUM Weather Clear,Rain,Thunder");
        printed("ENUM CoreGuiType All,Chat,Hud,Inventory,Loadingscreen,Mainmenu,Notifications");
        printed("ENUM AnimationPriority Action,Core,Emote,Forced,Idle,Movement");
        printed("ENUM EasingStyle Back,Bounce,Circ,Cubic,Elastic,Expo,Linear,Quad,Quart,Quint,Sine");
        printed("ENUM EasingDirection In,Inout,Out");
        printed("ENUM CameraMode Custom,FirstPerson,Scriptable,SecondPerson,ThirdPerson");
        printed("ENUM ViewMode FirstPerson,SecondPerson,ThirdPerson");
        // A missing key constant would print as nil.
        assertFalse(line("ENUM Keys ").contains("nil"), out);
    }

    @Test
    void enumValuesAndNamesReachTheGameThroughServices() {
        // Difficulty can be set by enum value or by lowercase name and compares equal to the enum
        // afterwards, and an equipment slot set as "head" reads back through
        // Enum.EquipmentSlot.Head.
        printed("ENUM difficulty true");
        printed("ENUM difficulty by name true");
        printed("ENUM gamemode true");
        printed("ENUM slot minecraft:stone minecraft:stone");
        // An unknown slot name raises an error carrying the script position of the call.
        printed("ENUM bad slot mlua:enums.server.lua:19 [MLua] Unknown slot: tail");
    }

    @Test
    void catalogsReadTheRegistries() {
        // Catalog tables map readable names to registry ids, with an optional namespace level such
        // as Items.Minecraft, and Texture catalogs put item/ or block/ in front of the path.
        printed("CATALOG minecraft:stone minecraft:oak_door minecraft:oak_door minecraft:stone minecraft:item/stone minecraft:block/stone");
        // Item.Find returns a table whose printed address varies, so only its shape is matched; an
        // unknown id raises instead of returning nil.
        assertTrue(line("CATALOG find ").matches("CATALOG find table: \\S+ \\[MLua\\] Unknown item: minecraft:nothing"), out);
        // IsA follows a class chain in which Player is an Entity and an Instance and Entity is an
        // Object, but Player is not a Block.
        printed("CATALOG classes true true true true false Instance");
        // UIObject.new gives a value for "Frame" and nil for "GuiObject", and class tables such as
        // Frame and ScreenGui are reachable as fields.
        printed("CATALOG ui true nil true");
    }

    @Test
    void javaServiceOnJdkAndOwnClasses() {
        // # gives the list size and list[2] is the second element "b", so Lua indexes start at 1;
        // ToTable keeps that order.
        printed("JAVA list java.util.ArrayList 2 b a");
        // Package tables build classes when called, and print as JavaPackage with the package
        // name.
        printed("JAVA package 5 JavaPackage(java.util)");
        printed("JAVA new xy");
        // The Lua table's apply backs the interface method and is called exactly once, and the
        // proxy passes an instance check against that interface.
        printed("JAVA proxy hi! 1 true");
        // GetMethods on ArrayList includes add and size, Inspect reports the Point field x as int,
        // and TimeUnit has 7 constants.
        printed("JAVA reflect true true java.awt.Point int 7");
        printed("JAVA view true");
        // The twelve numbers passed to MLuaCFrame put 2 in the y slot, and the runtime singleton
        // exposes a non-nil server during this run.
        printed("JAVA own dev.alrabex.core.MLuaRuntime 2 true");
        // String.format receives 5 through varargs, and the dotted name java.util.Map.Entry
        // resolves to the nested class Map$Entry.
        printed("JAVA varargs 5 items JavaClass(java.util.Map$Entry)");
    }

    @Test
    void javaServiceRefusesBadCastsAndUnknownClasses() {
        // A cast to an interface the object implements keeps its runtime type, while an unrelated
        // target raises.
        printed("JAVA cast java.util.ArrayList [MLua] Cannot cast java.util.ArrayList to java.lang.String");
        printed("JAVA missing [MLua] Could not resolve Java class 'no.such.Klass'");
    }

    private static int count(String text) {
        int n = 0;
        // Restarts the search one character past each hit, so overlapping hits count too; absent
        // text gives 0.
        for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1)) n++;
        return n;
    }
}
