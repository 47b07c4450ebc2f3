/*
 * Tests that content declared by registry-phase Lua scripts reaches the game registries, the
 * generated pack, the config file, the config screen and the script callbacks. A single HostRun,
 * started once in start() on a temporary game folder that already holds a config file, is shared
 * by the tests. Tests drive it with text commands through handle() and check the returned output.
 * Lines printed while the scripts loaded are kept in startOutput. Since the host is shared, each
 * test joins its own players, and state such as the config file or placed blocks carries over
 * between tests.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.alrabex.runtime.client.MLuaConfigClientHooks;
import dev.alrabex.runtime.config.MLuaConfigRegistry;
import host.HostRun;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_7367;
import net.minecraft.class_7923;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Registration from registry-phase scripts: one client host (with its integrated server) started on a
 * game folder holding a registry script, a run_registry entrypoint, a server script and a config file
 * written before the start.
 */
class RegistrationTest {
    /**
     * Static, so JUnit makes one folder for the whole class; the host, the config file and the
     * generated content all live under it.
     */
    @TempDir static Path gameDir;
    static HostRun run;
    /**
     * Holds what scripts printed before any test command ran; assertions on registration-time
     * prints and pcall errors read this rather than a handle() result.
     */
    static String startOutput;

    /**
     * Registers one of each content kind, prints ids and builder results, then makes invalid calls
     * through try so that each failure stays inside pcall and is printed as 'label: false
     * message'. registrationRules matches those printed lines. Order matters: ruby_block is
     * registered before its block item and ghost before its spawn egg, while no_such_block and
     * nobody are never registered.
     */
    static final String REGISTRY = String.join("\n",
        "local R = Minecraft:GetService('Registry')",
        "local function try(label, f) local ok, err = pcall(f) print(label .. ': ' .. tostring(ok) .. ' ' .. tostring(err)) end",
        // items
        "R.Items:Register('wand', { texture = 'wand', description = 'A wand', onUse = function(ctx) print('onUse by ' .. ctx.Player:GetName()) return true end })",
        "print('item id ' .. R.Items:GetId('wand'))",
        // blocks
        "R.Blocks:Register('ruby_block', { texture = 'ruby_block', onBreak = function(ctx) print('onBreak by ' .. ctx.Player:GetName()) end })",
        "R.Blocks:RegisterItem('ruby_block')",
        "R.Blocks:RegisterState('ruby_block', { variants = { [''] = { model = 'mlua:block/ruby_block', y = 90 } } })",
        // entities, eggs, projectiles
        "local ticks = 0",
        "R.Entities:Register('ghost', { width = 0.5, height = 1.0, attributes = { maxHealth = 30 },",
        "  onTick = function(e) ticks = ticks + 1 if ticks <= 2 then print('ghost tick ' .. ticks) end end,",
        "  onHurt = function(ctx) print('ghost hurt ' .. ctx.Amount .. ' health ' .. ctx.Entity:GetHealth() .. '/' .. ctx.Entity:GetMaxHealth()) end })",
        "R.Entities:RegisterSpawnEgg('ghost_spawn_egg', { entity = 'ghost', primaryColor = 0xFFFFFF, secondaryColor = 0 })",
        "local bolt = R.Projectiles:Register('bolt', { Speed = 1, MaxTicks = 40, OnTick = function() if not boltTicked then boltTicked = true print('bolt tick') end end })",
        "R.Items:Register('launcher', { onUse = function(ctx) bolt:Fire({ Owner = ctx.Player }) print('bolt fired') return true end })",
        // effects, potions, particles, tabs, damage sources
        "R.Effects:Register('frost', { category = 'harmful', color = '#88CCFF',",
        "  onApplied = function(ctx) print('frost applied ' .. ctx.Effect) end,",
        "  onTick = function(ctx) if not frostTicked then frostTicked = true print('frost tick') end end,",
        "  onEnding = function(ctx) print('frost ending') end })",
        "R.Potions:Register('plain_potion', {})",
        "R.Particles:Register('spark')",
        "R.Tabs:Register('stuff', { title = 'Stuff', icon = 'mlua:wand' })",
        "print('tab id ' .. R.Tabs:GetId('stuff'))",
        "R.DamageSource:Register('zap', { isMagic = true })",
        // recipes, loot tables, tags
        "R.Recipes:Register('raw', { type = 'minecraft:crafting_shapeless', ingredients = { { item = 'minecraft:stick' } }, result = { item = 'mlua:wand' } })",
        "R.Recipes:RegisterShaped('wand_shaped', { pattern = { ' r ', ' s ' }, key = { r = { item = 'mlua:ruby_block' }, s = { item = 'minecraft:stick' } }, result = { item = 'mlua:wand', count = 2 } })",
        "R.Recipes:RegisterShapeless('wand_shapeless', { ingredients = { { item = 'minecraft:stick' }, { item = 'mlua:ruby_block' } }, result = { item = 'mlua:wand' } })",
        "R.Recipes:RegisterSmelting('ruby_smelt', { ingredient = { item = 'mlua:ruby_block' }, result = 'mlua:wand', experience = 0.5 })",
        "R.Recipes:RegisterStonecutting('ruby_cut', { ingredient = { item = 'mlua:ruby_block' }, result = 'mlua:wand', count = 3 })",
        "local shaped = Minecraft:GetService('Recipe'):Shaped(1, 'mlua:wand', 4)",
        "shaped:Row('rr')",
        "shaped:WithKey('r', 'mlua:ruby_block')",
        "print('helper recipe ' .. shaped:Build())",
        "print('helper loot ' .. Minecraft:GetService('LootTable'):Create():AddEntry('mlua:wand', 1):Build())",
        "print('helper tag ' .. Minecraft:GetService('Tag'):Blocks():Add('mlua:ruby_block'):Build())",
        "print('helper chained ' .. Minecraft:GetService('Recipe'):Shapeless('mlua:wand'):AddIngredient('minecraft:stick'):Build())",
        "R.Items:Register('edge', { durability = 100 })",
        "R.Items:Register('edge_stack', { copy = 'mlua:edge', maxStackSize = 8 })",
        "R.Items:Register('edge_one', { copy = 'mlua:edge', maxStackSize = 1 })",
        "R.Blocks:Register('gem_block', {})",
        "R.Blocks:RegisterItem('gem_block', { maxStackSize = 16 })",
        "R.Loot:RegisterSimpleBlock('ruby_block')",
        "R.Loot:RegisterOreBlock('ruby_ore', 'mlua:wand', 1, 3)",
        "R.Loot:RegisterEntity('ghost', { type = 'minecraft:entity', pools = { { rolls = 1, entries = { { type = 'minecraft:item', name = 'mlua:wand' } } } } })",
        "R.Tags:RegisterItem('magic', { 'mlua:wand' })",
        "R.Tags:AddToItem('magic', { 'mlua:launcher' })",
        "R.Tags:Register('block', 'gems', { replace = true, values = { 'mlua:ruby_block' } })",
        // config
        "R.Config:RegisterCommon('general', { speed = 2, title = 'x' })",
        "R.Config:Register('server', 'limits', { max = { default = 7, min = 1 } })",
        "R.Config:Register('server', 'caps', { top = { default = 5, min = 1, max = 10 } })",
        "R.Config:Register('client', 'look', { motto = 'short' })",
        // rules
        "try('bad name', function() R.Items:Register('Bad Name', {}) end)",
        "try('dup projectile', function() R.Projectiles:Register('bolt', {}) end)",
        "try('dup config', function() R.Config:RegisterCommon('general', { other = 1 }) end)",
        "try('item before block', function() R.Blocks:RegisterItem('no_such_block') end)",
        "try('egg before entity', function() R.Entities:RegisterSpawnEgg('nobody_egg', { entity = 'nobody' }) end)");

    /**
     * Defines a global run_registry function that registers mlua:gem; registrationRules checks
     * that the item exists, so the function must have run during registration.
     */
    static final String ENTRYPOINT = String.join("\n",
        "function run_registry()",
        "  Minecraft:GetService('Registry').Items:Register('gem', {})",
        "end");

    /**
     * Runs after loading, so its two Register calls hit the freeze, and their pcall error texts
     * carry this chunk's name and position. Chat messages act as commands that give items, place a
     * block, spawn, damage, apply an effect and read or write config. ghost is a Lua global, so
     * 'hurt' reaches the entity that an earlier 'spawn' created.
     */
    static final String SERVER = String.join("\n",
        "local R = Minecraft:GetService('Registry')",
        "local C = Minecraft:GetService('Config')",
        "local World = Minecraft:GetService('World')",
        "local Entities = Minecraft:GetService('EntityService')",
        "print('exists wand ' .. tostring(R.Items:Exists('wand')) .. ' ruby item ' .. tostring(R.Items:Exists('ruby_block')) .. ' nothing ' .. tostring(R.Items:Exists('nothing')))",
        "local ok, err = pcall(function() R.Items:Register('late', {}) end)",
        "print('late item: ' .. tostring(ok) .. ' ' .. tostring(err))",
        "ok, err = pcall(function() R.Config:RegisterCommon('late', { a = 1 }) end)",
        "print('late config: ' .. tostring(ok) .. ' ' .. tostring(err))",
        "local info = Minecraft:GetService('Combat'):GetDamageSourceInfo('zap')",
        "print('zap magic ' .. tostring(info.IsMagic) .. ' fire ' .. tostring(info.IsFire))",
        "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
        "  local p = e.Player",
        "  if e.Message == 'wand' then p:GiveItem('mlua:wand') end",
        "  if e.Message == 'launcher' then p:GiveItem('mlua:launcher') end",
        "  if e.Message == 'place' then World.Current():SetBlock(1, 64, 1, 'mlua:ruby_block') end",
        "  if e.Message == 'spawn' then ghost = Entities:Spawn('mlua:ghost', Vector3.new(0, 64, 0)) end",
        "  if e.Message == 'hurt' then Entities:Damage(ghost, 3) end",
        "  if e.Message == 'frost' then p:GiveEffect('mlua:frost', 3) end",
        "  if e.Message == 'config' then",
        "    print('config speed ' .. C:Get('general.speed') .. ' title ' .. C:Get('general.title') .. ' max ' .. C:Get('limits.max'))",
        "    C:Set('general.speed', 5)",
        "    print('config set ' .. C:Get('general.speed') .. ' exists ' .. tostring(C:Exists('general.speed')) .. ' ' .. tostring(C:Exists('general.none')))",
        "    C:Set('caps.top', 50)",
        "    print('config clamped ' .. C:Get('caps.top'))",
        "  end",
        "  if e.Message == 'configtype' then",
        "    local ok2, err2 = pcall(function() C:Set('general.speed', 'fast') end)",
        "    print('config wrong type: ' .. tostring(ok2) .. ' ' .. tostring(err2))",
        "  end",
        "end)");

    /**
     * Callbacks whose context carries a player or a hand. blade's onAttackEntity returns false,
     * which the host reports as the attack result. mark's onPlace prints nil when no player is
     * present.
     */
    static final String CALLBACKS_REGISTRY = String.join("\n",
        "local R = Minecraft:GetService('Registry')",
        "R.Entities:Register('imp', { onSpawn = function(e) print('imp spawn ' .. e.Type) end, onRemove = function(e) print('imp remove ' .. e.Type) end })",
        "R.Entities:RegisterSpawnEgg('imp_egg', { entity = 'imp', onUse = function(ctx) print('egg use ' .. ctx.Player:GetName() .. ' ' .. ctx.Hand) return true end })",
        "R.Items:Register('blade', { kind = 'sword', onAttackEntity = function(ctx) print('blade hit by ' .. ctx.Player:GetName()) return false end })",
        "R.Blocks:Register('mark', { onPlace = function(ctx) print('mark placed by ' .. tostring(ctx.Player and ctx.Player:GetName())) end })",
        "R.Blocks:RegisterItem('mark')");

    /**
     * Chat commands spawn and at once remove an imp, give the callback items, or set mark in the
     * world with no player; the ItemUse listener prints the hand name.
     */
    static final String CALLBACKS_SERVER = String.join("\n",
        "local ES = Minecraft:GetService('EntityService')",
        "Minecraft:GetService('Events').ItemUse:Connect(function(c) print('ItemUse hand ' .. c.Hand) end)",
        "Minecraft:GetService('Chat').OnMessage:Connect(function(e)",
        "  if e.Message == 'imp' then ES:Remove(ES:Spawn('mlua:imp', Vector3.new(0, 64, 0))) end",
        "  if e.Message == 'imp_egg' or e.Message == 'blade' or e.Message == 'mark' then e.Player:GiveItem('mlua:' .. e.Message) end",
        "  if e.Message == 'set mark' then Minecraft:GetService('World'):Current():SetBlock(6, 64, 6, 'mlua:mark') end",
        "end)");

    @BeforeAll
    static void start() throws Exception {
        // A config file from an earlier run: its title is read back, its speed is left to the default.
        Path config = Files.createDirectories(gameDir.resolve("config/mlua")).resolve("mlua.json");
        // limits.max 9 replaces the script default of 7; the file has to be in place before
        // HostRun.start so the loaded values include it.
        Files.writeString(config, "{\"general\":{\"title\":\"from file\"},\"limits\":{\"max\":9}}");
        // After the folder and flag, the arguments are file-name and content pairs.
        // own.registry.lua keeps R inside late_wand's onUse, so that Register call happens at use
        // time, after the freeze.
        run = HostRun.start(gameDir, true,
            "content.registry.lua", REGISTRY, "extra.lua", ENTRYPOINT, "main.server.lua", SERVER,
            "callbacks.registry.lua", CALLBACKS_REGISTRY, "callbacks.server.lua", CALLBACKS_SERVER,
            "own.registry.lua", String.join("\n",
                "local R = Minecraft:GetService('Registry')",
                "R.Effects:Register('chill', {})",
                "R.Potions:Register('chill_potion', { effects = { { effect = 'mlua:chill' } } })",
                "R.Items:Register('late_wand', { onUse = function()",
                "  local ok, err = pcall(function() R.Items:Register('too_late', {}) end)",
                "  print('runtime register: ' .. tostring(ok) .. ' ' .. tostring(err)) end })"),
            "own.server.lua", "Minecraft:GetService('Chat').OnMessage:Connect(function(e) if e.Message == 'late wand' then e.Player:GiveItem('mlua:late_wand') end end)");
        startOutput = run.output();
    }

    @AfterAll
    static void stop() {
        // run stays null if start() failed before HostRun.start returned, leaving nothing to
        // close.
        if (run != null) run.close();
    }

    private static int count(String text, String part) {
        int n = 0;
        // Overlapping matches count because each search starts one past the previous hit:
        // count("aaa", "aa") finds 0 and 1 and returns 2; no match returns 0.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    private static boolean registered(net.minecraft.class_2378<?> registry, String path) {
        // Builds the id mlua:path and asks the given registry about it through method_10250; the
        // namespace is fixed to mlua.
        return registry.method_10250(new class_2960("mlua", path));
    }

    @Test
    void usingTheItemRunsOnUseWithThePlayer() {
        // join has to come first so that the player exists for chat and use; the returned text
        // covers these commands only.
        String out = run.handle("join Alex", "chat Alex wand", "use Alex");
        assertTrue(out.contains("onUse by Alex"), out);
        assertTrue(out.contains("[host] Alex used 1 wand: field_21466"), out); // onUse returned true
        assertTrue(startOutput.contains("item id mlua:wand"), startOutput);
        // Both lines were printed while the scripts loaded, so they are checked in startOutput
        // rather than in out.
        assertTrue(startOutput.contains("exists wand true ruby item true nothing false"), startOutput);
    }

    @Test
    void breakingTheBlockRunsOnBreakOnce() {
        String out = run.handle("join Cleo", "chat Cleo place", "break Cleo 1 64 1");
        assertTrue(out.contains("[host] Cleo broke Block{mlua:ruby_block}"), out);
        // Exactly one line: a second one would mean onBreak fired twice for a single break.
        assertEquals(1, count(out, "onBreak by Cleo"), out);
    }

    @Test
    void spawnedEntityTicksAndIsHurtAndProjectilesFly() {
        // The ghost prints only while its tick counter is at most 2, and 'hurt' damages the global
        // ghost that 'spawn' set.
        String out = run.handle("join Eve", "chat Eve spawn", "tick 2", "chat Eve hurt");
        assertTrue(out.contains("ghost tick 1") && out.contains("ghost tick 2"), out);
        assertTrue(out.contains("ghost hurt 3 health 27/30"), out); // maxHealth 30 from the attributes
        assertTrue(registered(class_7923.field_41178, "ghost_spawn_egg"), "spawn egg item");
        // The projectile is looked up under scripted_projectile, not under bolt.
        assertTrue(registered(class_7923.field_41177, "scripted_projectile"), "projectile entity type");
        out = run.handle("join Bob", "chat Bob launcher", "use Bob", "tick 2");
        // boltTicked is a global set on the first tick, so 'bolt tick' appears once however many
        // ticks pass.
        assertTrue(out.contains("bolt fired") && out.contains("bolt tick"), out);
    }

    @Test
    void effectCallbacksRunAndTheOtherKindsAreRegistered() {
        String out = run.handle("join Dana", "chat Dana frost", "tick 5");
        int applied = out.indexOf("frost applied mlua:frost");
        int tick = out.indexOf("frost tick");
        int ending = out.indexOf("frost ending");
        // Order check: applied, then tick, then ending. A missing line gives -1 and fails it,
        // because tick and ending must each lie after an applied index of at least 0. The 5 ticks
        // must be enough for the effect to end within this call.
        assertTrue(applied >= 0 && tick > applied && ending > tick, out);
        assertTrue(registered(class_7923.field_41174, "frost"), "effect");
        assertTrue(registered(class_7923.field_41179, "plain_potion"), "potion");
        assertTrue(registered(class_7923.field_41180, "spark"), "particle");
        assertTrue(registered(class_7923.field_44687, "stuff"), "creative tab");
        assertTrue(startOutput.contains("tab id mlua:stuff"), startOutput);
        assertTrue(startOutput.contains("zap magic true fire false"), startOutput);
    }

    private static JsonObject json(class_3262 pack, class_3264 type, String path) throws Exception {
        // Reads mlua:path of the given pack type and parses it as one JSON object; a null supplier
        // means the pack lacks the file, and the test fails with its path.
        class_7367<InputStream> in = pack.method_14405(type, new class_2960("mlua", path));
        assertTrue(in != null, "missing " + path);
        // try-with-resources closes the stream, and the bytes are decoded as UTF-8.
        try (InputStream stream = in.get()) {
            return JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void generatedJsonReachesTheClientPackRepository() throws Exception {
        class_310 mc = class_310.method_1551();
        mc.method_1521(); // the game's resource reload asks every pack source again
        // Finds the generated pack by its id; null if the reload did not add it.
        class_3288 profile = mc.packRepository().packs().stream()
            .filter(p -> p.id().equals("mlua_generated_assets")).findFirst().orElse(null);
        assertTrue(profile != null, "generated pack not in the repository");
        assertTrue(mc.method_1478().method_14486(new class_2960("mlua", "models/item/wand.json")).isPresent(), "item model");
        try (class_3262 pack = profile.open()) {
            // data is the pack type used for recipes, loot tables and tags; the blockstate further
            // down is read with field_14188 instead.
            class_3264 data = class_3264.field_14190;
            JsonObject shaped = json(pack, data, "recipes/wand_shaped.json");
            // Pattern rows keep their spaces, so ' r ' stays three characters wide in the written
            // JSON.
            assertEquals("[\" r \",\" s \"]", shaped.get("pattern").toString());
            assertEquals(2, shaped.getAsJsonObject("result").get("count").getAsInt());
            assertEquals("minecraft:crafting_shapeless", json(pack, data, "recipes/raw.json").get("type").getAsString());
            assertEquals(2, json(pack, data, "recipes/wand_shapeless.json").getAsJsonArray("ingredients").size());
            JsonObject smelt = json(pack, data, "recipes/ruby_smelt.json");
            // One assertion covers three fields joined by '|'. The script gave only experience
            // 0.5, so type minecraft:smelting and cookingtime 200 were filled in by the generator.
            assertEquals("minecraft:smelting|200|0.5", smelt.get("type").getAsString() + "|" + smelt.get("cookingtime") + "|" + smelt.get("experience"));
            assertEquals(3, json(pack, data, "recipes/ruby_cut.json").get("count").getAsInt());
            assertTrue(json(pack, data, "loot_tables/blocks/ruby_block.json").toString().contains("\"name\":\"mlua:ruby_block\""));
            // The script passed only the drop item and counts 1 and 3, yet the generated ore table
            // must mention silk_touch.
            assertTrue(json(pack, data, "loot_tables/blocks/ruby_ore.json").toString().contains("minecraft:silk_touch"));
            assertEquals("minecraft:entity", json(pack, data, "loot_tables/entities/ghost.json").get("type").getAsString());
            // AddToItem adds to what RegisterItem gave the tag
            assertEquals("{\"replace\":false,\"values\":[\"mlua:wand\",\"mlua:launcher\"]}", json(pack, data, "tags/items/magic.json").toString());
            assertEquals("{\"replace\":true,\"values\":[\"mlua:ruby_block\"]}", json(pack, data, "tags/blocks/gems.json").toString());
            // y 90 from RegisterState must come back from the blockstate file under field_14188.
            assertEquals(90, json(pack, class_3264.field_14188, "blockstates/ruby_block.json")
                .getAsJsonObject("variants").getAsJsonObject("").get("y").getAsInt());
        }
        // The Recipe, LootTable and Tag builders return JSON strings that the registry script
        // printed at start. Exact key order and field sets are matched here, for example count 4
        // from Shaped(1, 'mlua:wand', 4).
        assertTrue(startOutput.contains("helper recipe {\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"rr\"],\"key\":{\"r\":{\"item\":\"mlua:ruby_block\"}},\"result\":{\"item\":\"mlua:wand\",\"count\":4}}"), startOutput);
        assertTrue(startOutput.contains("helper loot {\"type\":\"loot_table\",\"pools\":[{\"entries\":[{\"type\":\"item\",\"name\":\"mlua:wand\",\"weight\":1}]}]}"), startOutput);
        assertTrue(startOutput.contains("helper tag {\"values\":[\"mlua:ruby_block\"]}"), startOutput);
    }

    @Test
    void copiedDurabilityMeetsStackSizesBlockItemsTakeTheirPropertiesAndRecipeBuildersChain() {
        class_1792 stack = class_7923.field_41178.method_10223(new class_2960("mlua", "edge_stack"));
        class_1792 one = class_7923.field_41178.method_10223(new class_2960("mlua", "edge_one"));
        // Four values in one list. edge_stack copies edge but has stack size 8 and durability 0.
        // edge_one keeps durability 100 at stack size 1. So copied durability survives only where
        // the stack size is 1.
        assertEquals(List.of(8, 0, 1, 100), List.of(stack.method_7882(), stack.method_7841(), one.method_7882(), one.method_7841()));
        // gem_block's item takes maxStackSize 16 from the table passed to RegisterItem.
        assertEquals(16, class_7923.field_41178.method_10223(new class_2960("mlua", "gem_block")).method_7882());
        assertTrue(startOutput.contains("helper chained {"), startOutput);
    }

    @Test
    void configIsReadBackFromTheFileAndSavedToIt() throws Exception {
        String out = run.handle("join Finn", "chat Finn config");
        // title and limits.max come from the file written before the start (two scopes share it)
        assertTrue(out.contains("config speed 2 title from file max 9"), out);
        // After Set, speed reads 5. Exists is true for the declared key and false for
        // general.none.
        assertTrue(out.contains("config set 5 exists true false"), out);
        assertTrue(out.contains("config clamped 10"), out); // its Max
        // The file is read right after the handle call, so Set must already have written it, with
        // the title and limits kept as loaded.
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/mlua/mlua.json"))).getAsJsonObject();
        assertEquals(5, saved.getAsJsonObject("general").get("speed").getAsInt());
        assertEquals("from file", saved.getAsJsonObject("general").get("title").getAsString());
        // limits stays exactly {"max":9}: the script's default 7 and min 1 are not written into
        // the file.
        assertEquals("{\"max\":9}", saved.get("limits").toString());
    }

    @Test
    void configScreenShowsRegistryChangesKeepsLongTextAndTheFocusedBoxAndDrawsItsPanelFirst() throws Exception {
        class_437 screen = MLuaConfigClientHooks.createConfigScreen("mlua", null);
        class_310.method_1551().method_1507(screen);
        // Loops over a copy because pressing '[+] Client' can change the widget list; the press
        // opens the client section.
        for (class_339 widget : List.copyOf(screen.method_25396())) {
            if (widget instanceof class_4185 button && button.getMessage().getString().equals("[+] Client")) button.press();
        }
        String motto = "a motto that is longer than thirty-two characters";
        // The value is changed in the registry, not through the box; the ticks that follow must
        // carry it into the screen at its full length, more than 32 characters.
        MLuaConfigRegistry.get().setValue("mlua", "client", "look.motto", motto);
        run.handle("tick 20");
        // The first text box is taken as the motto's, since look declares only motto.
        class_342 box = (class_342) screen.method_25396().stream().filter(w -> w instanceof class_342).findFirst().orElseThrow();
        assertEquals(motto, box.method_1882()); // the registry's change shows, uncut
        // Focusing the box makes 'type !' append to it, and the screen has to keep this same
        // widget while it is focused.
        screen.method_25395(box);
        String frames = run.handle("type !", "tick 20");
        assertTrue(screen.method_25396().contains(box)); // the box being typed in is not rebuilt away
        assertTrue(frames.indexOf("#90000000") < frames.indexOf("[-] Client"), frames); // the panel lies under the widgets
        // Closing the screen must save: the file then holds the motto with the typed '!' appended.
        screen.method_25419();
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/mlua/mlua.json"))).getAsJsonObject();
        assertEquals(motto + "!", saved.getAsJsonObject("look").get("motto").getAsString());
    }

    @Test
    void registrationRules() {
        // name validation: a bad name fails the call instead of the game's start
        assertTrue(startOutput.contains("bad name: false") && startOutput.contains("Invalid resource name: Bad Name"), startOutput);
        // duplicates
        assertTrue(startOutput.contains("dup projectile: false mlua:content.registry.lua:") && startOutput.contains("Projectile 'bolt' is already registered"), startOutput);
        assertTrue(startOutput.contains("Duplicate config section 'general' for mod 'mlua' (common)."), startOutput);
        // order inside the registry phase
        assertTrue(startOutput.contains("Block 'mlua:no_such_block' not found. Register the block before its block item."), startOutput);
        assertTrue(startOutput.contains("Entity 'mlua:nobody' not registered yet."), startOutput);
        // the freeze after load completes
        assertTrue(startOutput.contains("late item: false mlua:main.server.lua:6 [MLua] Cannot register content after registries are frozen."), startOutput);
        assertTrue(startOutput.contains("late config: false mlua:main.server.lua:8 [MLua] Cannot register content after registries are frozen."), startOutput);
        // mlua:gem exists only if run_registry was called during registration.
        assertTrue(registered(class_7923.field_41178, "gem"), "item from run_registry");
        // config values keep their type
        String out = run.handle("join Gus", "chat Gus configtype");
        // Setting a string on the integer key is refused, and the pcall message is matched as
        // printed.
        assertTrue(out.contains("config wrong type: false") && out.contains("Config 'general.speed' expects a integer."), out);
    }

    @Test
    void scriptedEntityRunsOnSpawnAndOnRemove() {
        String out = run.handle("join Ivy", "chat Ivy imp", "tick 1");
        // Remove is given Spawn's result directly, so onSpawn and onRemove must both fire for the
        // same imp.
        assertTrue(out.contains("imp spawn mlua:imp") && out.contains("imp remove mlua:imp"), out);
    }

    @Test
    void spawnEggAndToolCallbacksRunWithTheDocumentedHandNames() {
        String out = run.handle("join Cid", "chat Cid imp_egg", "use Cid");
        // The egg's own onUse and the Events.ItemUse listener must both report the hand as
        // main_hand.
        assertTrue(out.contains("egg use Cid main_hand") && out.contains("ItemUse hand main_hand"), out);
        // The player who joined in the call above is still in the world, so the attack has a
        // target.
        out = run.handle("join Fay", "chat Fay blade", "attack Fay Cid");
        assertTrue(out.contains("blade hit by Fay") && out.contains("[host] Fay hit Cid with 1 blade: false"), out); // false from the callback
    }

    @Test
    void placingAScriptedBlockRunsOnPlaceOnceWithThePlayerAndSettingItOnceWithNone() {
        String out = run.handle("join Max", "chat Max mark", "place Max 5 64 5");
        // Counting guards against onPlace firing twice for one placement by a player.
        assertEquals(1, count(out, "mark placed by"), out);
        assertTrue(out.contains("mark placed by Max"), out);
        out = run.handle("chat Max set mark");
        assertEquals(1, count(out, "mark placed by"), out);
        // SetBlock from the server script has no player, so ctx.Player is nil and the callback
        // prints nil, again exactly once.
        assertTrue(out.contains("mark placed by nil"), out);
    }

    @Test
    void potionsTakeTheModsOwnEffectAndRuntimeRegistryCallsAreRefused() {
        net.minecraft.class_1291 chill = class_7923.field_41174.method_10223(new class_2960("mlua", "chill"));
        net.minecraft.class_1842 potion = class_7923.field_41179.method_10223(new class_2960("mlua", "chill_potion"));
        // The potion's first effect must be the same instance that the registry holds under
        // mlua:chill, compared with ==.
        assertTrue(chill != null && potion != null && potion.method_8049().get(0).method_5579() == chill, startOutput);
        String out = run.handle("join Hal", "chat Hal late wand", "use Hal");
        // The error names own.registry.lua as the chunk, so the freeze also refuses Register calls
        // made later from callbacks defined in a registry file.
        assertTrue(out.contains("runtime register: false mlua:own.registry.lua:5 [MLua] Cannot register content after registries are frozen."), out);
    }
}
