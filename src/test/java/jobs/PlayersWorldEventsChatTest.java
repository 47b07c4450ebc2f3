/*
 * Writes a world data file as if from an earlier run, then starts one host in client mode with a
 * registry script, a server script and client scripts. It drives everything through host actions
 * such as join, chat, place and tick. The server script's PlayerAdded handler runs a different
 * group of checks for each joining player name. It prints them as lines starting with "J ". Tests
 * run in @Order order: some search only their own output, and some read the whole log from earlier
 * tests. The last test stops the host and reads the saved data file back.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alrabex.runtime.data.MLuaWorldSavedData;
import host.HostRun;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_18;
import net.minecraft.class_3222;
import net.minecraft.class_5904;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Players, EntityService, World, persistent and synced data, Events and RunService, Chat: server
 * scripts in a game folder, run by the started mod in client mode (so synced data has a client to
 * reach), driven by host actions. Each player name that joins runs one group of script checks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayersWorldEventsChatTest {
    /**
     * The game folder for all tests; the world data file is written under its world/data before
     * the host starts.
     */
    @TempDir
    static Path gameDir;
    static HostRun run;

    @BeforeAll
    static void start() throws Exception {
        // World data saved by an earlier run of the game on this folder.
        MLuaWorldSavedData earlier = new MLuaWorldSavedData();
        // The persistent 'greeting' value is what jobs.server.lua prints at load, and the final
        // test expects it to survive the save.
        earlier.persistentData().method_10582("greeting", "from the last run");
        earlier.method_80();
        // Storage rooted at world/data registers the object under "mlua_world_data", supplying
        // earlier when nothing is loaded, and save writes it out; the last test reads the file
        // back through the same key.
        class_18.Storage storage = new class_18.Storage(gameDir.resolve("world/data"));
        storage.method_17924(MLuaWorldSavedData::load, () -> earlier, "mlua_world_data");
        storage.save();

        // The registry script registers gem, glow and golem, which the server code then uses as
        // 'mlua:gem', 'mlua:glow' and the spawned type 'mlua:golem'. In jobs.server.lua, err runs
        // a call under pcall and returns 'no error' or the message, so both outcomes print. The
        // three counters count ServerTick, Heartbeat and Stepped calls from script load on.
        run = HostRun.start(gameDir, true,
                "defs.registry.lua", String.join("\n",
                        "local R = Minecraft:GetService('Registry')",
                        "R.Items:Register('gem', {})",
                        "R.Effects:Register('glow', {})",
                        "R.Entities:Register('golem', {})"),
                "jobs.server.lua", String.join("\n",
                        "local Players = Minecraft:GetService('Players')",
                        "local ES = Minecraft:GetService('EntityService')",
                        "local World = Minecraft:GetService('World')",
                        "local Events = Minecraft:GetService('Events')",
                        "local Run = Minecraft:GetService('RunService')",
                        "local Chat = Minecraft:GetService('Chat')",
                        "local function say(s) print('J ' .. s) end",
                        "local function err(f, ...) local ok, e = pcall(f, ...) return ok and 'no error' or tostring(e) end",
                        "local w = World:Current()",
                        "say('greeting ' .. tostring(w:GetData('greeting')))",
                        "w:GetSyncedData():Set('mode', 'before-join')",
                        "local ticks, beats, steps = 0, 0, 0",
                        "Events.ServerTick:Connect(function() ticks = ticks + 1 end)",
                        "Run.Heartbeat:Connect(function() beats = beats + 1 end)",
                        "Run.Stepped:Connect(function() steps = steps + 1 end)",
                        "Players.PlayerRemoving:Connect(function(p) say('removing ' .. p:GetName()) end)",
                        "Events.PlayerAdded:Connect(function(p) say('events added ' .. p:GetName()) end)",
                        "Events.EntityHurt:Connect(function(c) say('hurt ' .. c.Entity:GetName() .. ' ' .. c.Amount .. ' ' .. c.Source) end)",
                        "Events.EntityDeath:Connect(function(c) say('death ' .. c.Entity:GetUUID() .. ' ' .. c.Source) end)",
                        "Events.BlockBreak:Connect(function(c) local q = c.Block say('break ' .. c.Player:GetName() .. ' ' .. tostring(q:GetId())) end)",
                        "Events.ItemUse:Connect(function(c) say('use ' .. c.Player:GetName() .. ' ' .. c.Item:GetId() .. ' ' .. tostring(c.Hand ~= nil)) end)",
                        "Events.BlockPlace:Connect(function(c) local v = c.Block:GetPosition() say('place ' .. c.Player:GetName() .. ' ' .. c.Block:GetId() .. ' ' .. v.X .. ' ' .. v.Y .. ' ' .. v.Z .. ' ' .. tostring(c.Entity)) end)",
                        "Events.EntityInteract:Connect(function(c) say('interact ' .. c.Player:GetName() .. ' ' .. c.Entity:GetUUID()) end)",
                        "Chat.OnMessage:Connect(function(e)",
                        "  if e.Message == 'drop me' then return false end",
                        "  if e.Message == 'shout' then e.Message = 'SHOUT from ' .. e.Username end",
                        "end)",
                        "Players.PlayerAdded:Connect(function(p)",
                        "  local n = p:GetName()",
                        "  if n == 'Pam' then",
                        "    say('count ' .. Players:GetPlayerCount() .. '/' .. Players:GetMaxPlayers() .. ' list ' .. #Players:GetPlayers())",
                        "    say('byName ' .. Players:GetPlayerByName('Pam'):GetUUID() .. ' byUUID ' .. Players:GetPlayerByUUID(p:GetUUID()):GetName())",
                        "    say('unknown ' .. tostring(Players:GetPlayerByName('Nobody')) .. ' badUUID ' .. err(function() Players:GetPlayerByUUID('not-a-uuid') end))",
                        "    p:SetHealth(7) p:GiveExperienceLevels(3)",
                        "    say('health ' .. p:GetHealth() .. ' level ' .. p:GetExperienceLevel())",
                        "    p:Teleport(10, 70, -5) local v = p:GetPosition()",
                        "    say('at ' .. v.X .. ' ' .. v.Y .. ' ' .. v.Z)",
                        "    p:SetCFrame(CFrame.new(1, 2, 3)) v = p:GetPosition()",
                        "    say('cframe ' .. v.X .. ' ' .. v.Y .. ' ' .. v.Z)",
                        "    p:SetGameMode('creative')",
                        "    say('creative ' .. tostring(p:IsCreative()))",
                        "    say('empty hand ' .. tostring(p:GetHeldItem()))",
                        "    p:SetSlot(3, {Id = 'mlua:gem', Count = 5}) p:GiveItem('mlua:gem', 2)",
                        "    say('slot3 ' .. p:GetSlot(3):GetItem():GetCount() .. ' hand ' .. tostring(p:GetHeldItem()) .. ' slot99 ' .. tostring(p:SetSlot(99, nil)))",
                        "    say('selected ' .. err(function() p:SetSelectedSlot(10) end))",
                        "    p:GiveEffect('mlua:glow', 100, 1)",
                        "    say('glow ' .. tostring(p:HasEffect('mlua:glow')))",
                        "    p:SetData('rank', 'gold') local rank = p:GetData('rank') p:RemoveData('rank')",
                        "    say('data ' .. rank .. ' then ' .. tostring(p:GetData('rank')))",
                        "    p:SendTitle('Welcome')",
                        "    Players:Broadcast('hello all')",
                        "    say('give unknown ' .. err(function() p:GiveItem('minecraft:nothing') end))",
                        "    p:SendMessage('{\"text\":\"say \\\\\"hi\\\\\" a\\\\\\\\b\"}')",
                        "  elseif n == 'Ent' then",
                        "    local z = ES:Spawn('minecraft:zombie', 5, 64, 5)",
                        "    local id, uuid = z:GetId(), z:GetUUID()",
                        "    say('spawned ' .. z:GetType() .. ' ' .. uuid .. ' byId ' .. ES:GetById(id):GetUUID() .. ' byUUID ' .. ES:FindByUUID(uuid):GetId())",
                        "    say('nearby ' .. #ES:GetNearby(5, 64, 5, 2) .. ' far ' .. #ES:GetNearby(50, 64, 50, 2))",
                        "    say('unknown type ' .. err(function() ES:Spawn('minecraft:dragon', 0, 64, 0) end))",
                        "    ES:Teleport(z, 7, 65, 7) ES:Damage(z, 4) local q = z:GetPosition()",
                        "    say('moved ' .. q.X .. ' ' .. q.Y .. ' ' .. q.Z .. ' health ' .. z:GetHealth())",
                        "    z:SetAttribute('minecraft:generic.movement_speed', 0.5)",
                        "    say('speed ' .. z:GetAttribute('minecraft:generic.movement_speed'))",
                        "    z:SetEquipment(Enum.EquipmentSlot.Head, {Id = 'mlua:gem'})",
                        "    say('helmet ' .. z:GetEquipment(Enum.EquipmentSlot.Head):GetId())",
                        "    z:GetPersistentData():Set('role', 'boss')",
                        "    z:SetNbt('level', 3)",
                        "    say('nbt ' .. tostring(z:GetNbt('role')) .. ' level ' .. tostring(z:GetPersistentData():Get('level')))",
                        "    local pig = ES:Spawn('minecraft:pig', 20, 64, 20)",
                        "    say('victim ' .. pig:GetUUID())",
                        "    ES:Kill(z)",
                        "    say('killed ' .. tostring(z:GetIsAlive()) .. ' ' .. tostring(ES:GetById(id)))",
                        "  elseif n == 'Wes' then",
                        "    say('world ' .. w:GetId() .. ' get ' .. World:Get('minecraft:overworld'):GetId() .. ' all ' .. #World:GetAll() .. ' missing ' .. tostring(World:Get('minecraft:the_end')))",
                        "    w:SetBlock(1, 60, 1, 'minecraft:stone')",
                        "    local b = w:GetBlock(1, 60, 1):GetId()",
                        "    local broke = w:BreakBlock(1, 60, 1)",
                        "    say('block ' .. b .. ' broke ' .. tostring(broke) .. ' now ' .. w:GetBlock(1, 60, 1):GetId())",
                        "    local typo = w:GetBlock(1, 61, 1) typo:Set('minecraft:stone')",
                        "    say('typo ' .. err(function() typo:Set('minecraft:stnoe') end) .. ' keeps ' .. w:GetBlock(1, 61, 1):GetId() .. ' drop ' .. err(function() w:DropItem(0, 64, 0, 'minecraft:nothing') end))",
                        "    w:SetBlock(2, 60, 1, 'minecraft:stone') w:DestroyBlock(2, 60, 1)",
                        "    say('destroyed ' .. w:GetBlock(2, 60, 1):GetId() .. ' state ' .. tostring(w:GetBlockState(3, 60, 1) ~= nil))",
                        "    w:SetTime(13000) say('time ' .. w:GetDayTime() .. ' night ' .. tostring(w:IsNight()))",
                        "    w:SetWeather('rain') say('weather ' .. w:GetWeather())",
                        "    w:SetBlock(30, 64, 0, 'minecraft:stone')",
                        "    local hit = w:Raycast(25, 64.5, 0.5, 1, 0, 0)",
                        "    local miss = w:Raycast(25, 64.5, 0.5, -1, 0, 0, 10)",
                        "    say('ray ' .. hit.Type .. ' ' .. hit.Block .. ' ' .. hit.Face .. ' miss ' .. tostring(miss and miss.Type))",
                        "    local golem = w:SpawnEntity('golem', 40, 64, 40)",
                        "    say('golem ' .. golem:GetType() .. ' radius ' .. #w:FindEntitiesInRadius(40, 64, 40, 3) .. ' box ' .. #w:FindEntitiesInBox(39, 63, 39, 41, 66, 41))",
                        "    local drop = w:DropItem(0, 64, 0, 'mlua:gem', 2) say('drop ' .. drop:GetType())",
                        "    w:SetBlock(50, 60, 50, 'minecraft:stone') w:SetBlock(60, 60, 60, 'minecraft:stone') w:Explode(50, 60, 50, 8)",
                        "    say('explode ' .. w:GetBlock(50, 60, 50):GetId() .. ' far ' .. w:GetBlock(60, 60, 60):GetId())",
                        "    w:SetGameRule('keepInventory', true) say('rule ' .. tostring(w:GetGameRule('keepInventory')))",
                        "    w:SetDifficulty('hard') say('difficulty ' .. tostring(w:GetDifficulty()))",
                        "    say('biome ' .. w:GetBiome(0, 64, 0) .. ' light ' .. w:GetLightLevel(0, 64, 0))",
                        "    w:SetData('score', 42) local pd = w:GetPersistentData()",
                        "    say('wdata ' .. w:GetData('score') .. ' ' .. pd:Get('score'))",
                        "    w:SetData('gone', 1) w:RemoveData('gone') say('removed ' .. tostring(w:GetData('gone')))",
                        "    local sd = w:GetSyncedData() sd:Set('mode', 'after-join')",
                        "    say('synced ' .. sd:Get('mode') .. ' psynced ' .. tostring((function() local ps = p:GetSyncedData() ps:Set('hp', 3) return ps:Get('hp') end)()))",
                        "  elseif n == 'Run' then",
                        "    say('ticks ' .. ticks .. ' beats ' .. beats .. ' steps ' .. steps)",
                        "    say('run ' .. Run:GetLoader() .. ' ' .. tostring(Run:IsFabric()) .. ' ' .. tostring(Run:IsForge()) .. ' ' .. Run:GetVersion() .. ' ' .. tostring(Run:IsServer()) .. ' ' .. Run:GetSide())",
                        "  elseif n == 'Pia' then",
                        "    p:GiveItem('minecraft:stone', 2)",
                        "  elseif n == 'Eve' then",
                        "    p:GiveItem('mlua:gem', 1)",
                        "  elseif n == 'Mia' then",
                        "    Chat:Broadcast('chat broadcast') Chat:SendMessage('Mia', 'just for Mia') Chat:SendMessage('Nobody', 'lost')",
                        "    Chat:MutePlayer('Mia')",
                        "  end",
                        "end)",
                        "Chat.OnMessage:Connect(function(e)",
                        "  if e.Message == 'unmute me' then Chat:UnmutePlayer('Mia') end",
                        "  if e.Message == 'history' then local h = Chat:GetMessageHistory(e.Username, 2) say('history ' .. #h .. ' ' .. table.concat(h, ',') .. ' muted ' .. tostring(Chat:IsMuted('Mia'))) end",
                        "end)"),
                "sync.client.lua", String.join("\n",
                        "local last",
                        "Minecraft:GetService('Events').ClientTick:Connect(function()",
                        "  local w = Minecraft:GetService('World'):Current()",
                        "  local v = w and w:GetSyncedData():Get('mode')",
                        "  if v ~= last then last = v print('J client mode ' .. tostring(v)) end",
                        "end)"),
                "zombie.server.lua", "local w = Minecraft:GetService('World'):Current()\nMinecraft:GetService('Players').PlayerAdded:Connect(function(p) if p:GetName() == 'Zed' then print('J zombie ' .. w:SpawnEntity('minecraft:zombie', 9, 64, 9):GetType()) end end)",
                "refused.client.lua", String.join("\n",
                        "local done",
                        "Minecraft:GetService('Events').ClientTick:Connect(function()",
                        "  local w = Minecraft:GetService('World'):Current()",
                        "  local sd = w and w:GetSyncedData()",
                        "  if done or not sd or sd:Get('mode') == nil then return end",
                        "  done = true local before = sd:Get('mode')",
                        "  local ok, e = pcall(function() sd:Set('mode', 'client') end)",
                        "  pcall(function() sd.mode = 'x' end) pcall(function() sd:Remove('mode') end)",
                        "  print('J refused ' .. tostring(e) .. ' kept ' .. tostring(sd:Get('mode') == before))",
                        "end)"));
    }

    /**
     * The null check covers a start that failed before run was set.
     */
    @AfterAll
    static void close() {
        if (run != null) run.close();
    }

    /**
     * Returns the first 36-character run of lowercase hex and hyphens after label and a space. The
     * label goes into the pattern unescaped, so it must hold no regex metacharacters. If nothing
     * matches, the assertion fails and shows the text.
     */
    private static String uuidAfter(String text, String label) {
        Matcher m = Pattern.compile(label + " ([0-9a-f-]{36})").matcher(text);
        assertTrue(m.find(), text);
        return m.group(1);
    }

    @Test
    @Order(1)
    void playersServiceAndPlayerObjectChangeTheJoinedPlayer() {
        // This join runs the script's branch for this player name, and the output of this call
        // holds every line it printed.
        String out = run.handle("join Pam");
        assertTrue(out.contains("J events added Pam"), out);
        assertTrue(out.contains("J count 2/20 list 2"), out); // the client's own player and Pam
        // Compared with the UUID the server itself reports for the player found by that name.
        assertTrue(out.contains("J byName " + run.host().server().method_3760().method_14566("Pam").method_5667() + " byUUID Pam"), out);
        assertTrue(out.contains("J health 7 level 3"), out);
        assertTrue(out.contains("J at 10 70 -5"), out);
        assertTrue(out.contains("J cframe 1 2 3"), out);
        assertTrue(out.contains("J creative true"), out);
        assertTrue(out.contains("J glow true"), out);
        assertTrue(out.contains("[broadcast] hello all"), out);
        // Error texts carry the chunk name and the line of the failing call within
        // jobs.server.lua, so adding lines above that call changes this expected text.
        assertTrue(out.contains("J give unknown mlua:jobs.server.lua:52 [MLua] Unknown item: minecraft:nothing"), out);
        // The Java literal becomes the Lua text '{"text":"say \\"hi\\" a\\\\b"}'. Lua turns each
        // doubled backslash into one, giving JSON with \" and \\. JSON then yields: say "hi" a\b.
        assertTrue(out.contains("[to Pam] say \"hi\" a\\b"), out); // the JSON text's escapes are read back
        class_3222 pam = run.host().server().method_3760().method_14566("Pam");
        // The script's SetHealth(7) is visible on the server's own player object.
        assertEquals(7.0f, pam.method_6032());
        // One of the packets recorded on this player's connection must be the title packet
        // carrying the text Welcome.
        assertTrue(pam.field_13987.connection().sent().stream()
                .anyMatch(p -> p instanceof class_5904 t && t.text().getString().equals("Welcome")), "title packet");
        assertTrue(run.handle("leave Pam").contains("J removing Pam"));
    }

    @Test
    @Order(2)
    void playerLookupsSlotsAndDataFollowTheirRules() {
        // Reads lines printed by the join in the Order 1 test, so this test must run after it.
        String out = run.output();
        assertTrue(out.contains("J unknown nil badUUID "), out);
        // An unparseable UUID must raise an error, not return nil quietly.
        assertFalse(out.contains("badUUID no error"), out);
        // An empty main hand reads as nil; SetSlot is 1-based; an out-of-range slot gives nil.
        assertTrue(out.contains("J empty hand nil"), out);
        // The slot holds 5 + 2 = 7 because GiveItem adds to the 5 gems set in slot 3. The hand
        // still reads nil because the gems went to slot 3. Slot 99 is out of range and gives nil.
        assertTrue(out.contains("J slot3 7 hand nil slot99 nil"), out);
        assertTrue(out.contains("J selected ") && out.contains("Selected slot must be between 1 and 9"), out);
        // After RemoveData the key reads back as nil.
        assertTrue(out.contains("J data gold then nil"), out);
    }

    @Test
    @Order(3)
    void entityServiceSpawnsFindsMovesDamagesAndKills() {
        String out = run.handle("join Ent");
        String uuid = uuidAfter(out, "J spawned minecraft:zombie");
        assertTrue(out.contains("byId " + uuid + " byUUID "), out);
        // A radius of 2 around the spawn point finds the zombie, while the same radius at 50, 64,
        // 50 finds nothing.
        assertTrue(out.contains("J nearby 1 far 0"), out);
        assertTrue(out.contains("J unknown type ") && out.contains("Unknown entity type: minecraft:dragon"), out);
        // Teleport moves the zombie to 7 65 7, and Damage 4 takes its health from 20 to 16.
        assertTrue(out.contains("J moved 7 65 7 health 16"), out);
        assertTrue(out.contains("J speed 0.5"), out);
        assertTrue(out.contains("J helmet mlua:gem"), out);
        // 'role' set through GetPersistentData reads back through GetNbt, and 'level' set with
        // SetNbt reads back through GetPersistentData, so both views show the same data.
        assertTrue(out.contains("J nbt boss level 3"), out);
        // After Kill the entity object reports not alive and the id lookup gives nil.
        assertTrue(out.contains("J killed false nil"), out);
    }

    @Test
    @Order(4)
    void worldBlocksTimeWeatherRaysEntitiesAndRules() {
        String out = run.handle("join Wes");
        // Only one world is loaded here, so World:GetAll has one entry and the_end reads as nil.
        assertTrue(out.contains("J world minecraft:overworld get minecraft:overworld all 1 missing nil"), out);
        assertTrue(out.contains("J block minecraft:stone broke true now minecraft:air"), out);
        assertTrue(out.contains("J destroyed minecraft:air state true"), out);
        // Both unknown ids fail with errors whose text includes the chunk name and the line of the
        // failing call. The block at 1 61 1 keeps the stone set before the failed Set.
        assertTrue(out.contains("J typo mlua:jobs.server.lua:80 [MLua] Unknown block: minecraft:stnoe keeps minecraft:stone drop mlua:jobs.server.lua:80 [MLua] Unknown item: minecraft:nothing"), out);
        // Day time 13000 reads back unchanged and counts as night.
        assertTrue(out.contains("J time 13000 night true"), out);
        assertTrue(out.contains("J weather rain"), out);
        // A ray cast from x 25 toward +x hits the stone set at x 30 on its west face. The reverse
        // ray, with range 10, hits nothing and gives nil.
        assertTrue(out.contains("J ray block minecraft:stone west miss nil"), out);
        // The golem spawned at 40 64 40 is found both in radius 3 and in the box around that
        // point.
        assertTrue(out.contains("J golem mlua:golem radius 1 box 1"), out);
        assertTrue(out.contains("J drop minecraft:item"), out);
        // An explosion of power 8 clears its own block, while stone at 60 60 60, about 17.3 blocks
        // away, stays.
        assertTrue(out.contains("J explode minecraft:air far minecraft:stone"), out);
        assertTrue(out.contains("J rule true"), out);
        // Only the biome is checked; any light value passes.
        assertTrue(out.contains("J biome minecraft:plains light "), out);
    }

    @Test
    @Order(5)
    void worldDataIsReadFromTheSavedFileAndSyncedDataReachesTheClient() {
        // These lines were printed at script load and by the earlier world join, so the whole log
        // is searched.
        String out = run.output();
        assertTrue(out.contains("J greeting from the last run"), out);
        assertTrue(out.contains("J wdata 42 42"), out);
        assertTrue(out.contains("J removed nil"), out);
        // The player synced value 'hp' was set on the player who joined in the world test.
        assertTrue(out.contains("J synced after-join psynced 3"), out);
        // Set before the client's player joined: it got the state on joining, then the later change.
        run.handle("tick 2");
        String all = run.output();
        int before = all.indexOf("J client mode before-join");
        assertTrue(before >= 0, all);
        assertTrue(all.indexOf("J client mode after-join", before) > before, all);
    }

    @Test
    @Order(6)
    void eventsFireOnHostActionsWithTheirArguments() {
        String ents = run.output();
        // The pig UUID was printed during the entity test's join; the pig is still alive at this
        // point.
        String pig = uuidAfter(ents, "J victim");
        // This player's branch gives a gem, so 'use' uses it. The break at 30 64 0 hits the stone
        // set by the world test. 100 damage kills the pig, which raises EntityDeath.
        String out = run.handle("join Eve", "hurt Eve 2", "break Eve 30 64 0", "use Eve",
                "interact Eve " + pig, "hurt " + pig + " 100");
        assertTrue(out.contains("J events added Eve"), out);
        // A host hurt with no named source reports minecraft:generic.
        assertTrue(out.contains("J hurt Eve 2 minecraft:generic"), out);
        assertTrue(out.contains("J break Eve minecraft:stone"), out);
        assertTrue(out.contains("J use Eve mlua:gem true"), out);
        assertTrue(out.contains("J interact Eve " + pig), out);
        assertTrue(out.contains("J death " + pig + " minecraft:generic"), out);
    }

    @Test
    @Order(6)
    void blockPlaceFiresWhenAPlayerPlacesABlockAndNotWhenThePlaceIsTaken() {
        // This player's branch gives stone, so the place action has a block to place.
        String out = run.handle("join Pia", "place Pia 3 64 3");
        assertTrue(out.contains("J place Pia minecraft:stone 3 64 3 nil"), out); // Player and Block; no Entity for a player
        String taken = run.handle("place Pia 3 64 3"); // the block is there now: the placement fails
        // The failed placement shows only as the host's own log line, and no BlockPlace line is
        // printed.
        assertTrue(taken.contains("[host] Pia placed Block{minecraft:stone}: field_5814"), taken);
        assertFalse(taken.contains("J place"), taken);
    }

    @Test
    @Order(7)
    void serverTickHeartbeatSteppedAndRunServiceQueries() {
        // The counters have run since the scripts loaded; this first join reads a baseline.
        String before = run.handle("join Run");
        Matcher m = Pattern.compile("J ticks (\\d+) beats (\\d+) steps (\\d+)").matcher(before);
        assertTrue(m.find(), before);
        int ticks = Integer.parseInt(m.group(1));
        // Leaving, five ticks and rejoining must raise the tick count by exactly 5, so join and
        // leave add no ticks of their own.
        run.handle("leave Run", "tick 5");
        String after = run.handle("join Run");
        Matcher n = Pattern.compile("J ticks (\\d+) beats (\\d+) steps (\\d+)").matcher(after);
        assertTrue(n.find(), after);
        assertEquals(ticks + 5, Integer.parseInt(n.group(1)), after);
        // Heartbeat and Stepped fire once per server tick, like ServerTick, and all three were
        // connected at load, so the counts match.
        assertEquals(n.group(1), n.group(2), after);
        assertEquals(n.group(1), n.group(3), after);
        assertTrue(after.contains("J run fabric true false 1.20.1 true SERVER"), after);
    }

    @Test
    @Order(8)
    void chatBroadcastsSendsMutesKeepsHistoryAndLetsListenersCancelOrRewrite() {
        // The branch's message to 'Nobody' goes to no one, so 'lost' must not appear.
        String out = run.handle("join Mia");
        assertTrue(out.contains("[broadcast] chat broadcast"), out);
        assertTrue(out.contains("[to Mia] just for Mia"), out);
        assertFalse(out.contains("lost"), out);
        // A muted player's line is refused with a notice to the sender and is not broadcast.
        String muted = run.handle("chat Mia can you hear me");
        assertTrue(muted.contains("[to Mia] You are muted and cannot send chat messages."), muted);
        assertFalse(muted.contains("[broadcast]"), muted);
        // The listener unmutes on the text 'unmute me' from any player, here a different one.
        run.handle("chat Eve unmute me");
        // 'first' passes unchanged. 'shout' is rewritten through e.Message. 'drop me' is cancelled
        // because the listener returns false.
        String lines = run.handle("chat Mia first", "chat Mia shout", "chat Mia drop me");
        assertTrue(lines.contains("[to Mia] <Mia> first"), lines);
        // The rewritten text is what players receive; the cancelled line reaches nobody.
        assertTrue(lines.contains("[to Mia] SHOUT from Mia"), lines);
        assertFalse(lines.contains("<Mia> shout"), lines);
        assertFalse(lines.contains("drop me"), lines);
        // History keeps lines as typed, oldest first, and not the refused muted line.
        String history = run.handle("chat Mia history");
        // The requested history size is 2, and 'muted false' confirms the unmute.
        assertTrue(history.contains("J history 2 first,shout muted false"), history);
    }

    @Test
    @Order(9)
    void worldDataIsSavedToItsFileWhenTheHostStops() {
        // Stopping the host is expected to save the world data file.
        assertTrue(run.handle("stop").contains("[host] stopped"));
        MLuaWorldSavedData saved = new class_18.Storage(gameDir.resolve("world/data"))
                .method_17924(MLuaWorldSavedData::load, MLuaWorldSavedData::new, "mlua_world_data");
        // The script's SetData('score', 42) is saved as an integer, and the greeting from the file
        // written before start is kept.
        assertEquals(42, saved.persistentData().method_10550("score"));
        assertEquals("from the last run", saved.persistentData().method_10558("greeting"));
        // Synced data is saved too, with the last value the server set.
        assertEquals("after-join", saved.syncedData().method_10558("mode"));
    }

    @Test
    @Order(8)
    void worldSpawnsAGameEntityAndARefusedClientWriteKeepsTheSyncedValue() {
        // zombie.server.lua spawns a vanilla zombie through World:SpawnEntity for this player
        // name.
        assertTrue(run.handle("join Zed").contains("J zombie minecraft:zombie"));
        String out = run.output();
        // The line comes from refused.client.lua on an earlier client tick, so the whole log is
        // searched. The client's Set fails with this message, and the value stays as it was.
        assertTrue(out.contains("World synced data is server-authoritative kept true"), out);
    }
}
