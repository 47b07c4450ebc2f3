package dev.alrabex.core;
import java.util.List;

/**
 * Builds the HTML documentation pages for the MLua Lua services as plain strings. Each content
 * method returns one page through content(title, description, intro, body). The body is plain
 * string concatenation, so the order of the pieces is the order they appear on the page.
 */
public final class MLuaDocumentation
{
  /**
   * World service page. Service methods are written as World:..., and methods on a world instance
   * are written as world:..., matching the two names set up by the ctx line.
   */
  private static String worldContent()
  {
    String title = "World";

    String desc = "Service for looking up world instances and interacting with dimensions through world objects.";

    String ctx = ctx("local World = Minecraft:GetService(\"World\")", "world");

    // The closing quotes sit on the last Lua line, so the text block ends without a trailing
    // newline. Moving them to their own line would add an empty last line to the rendered code
    // block.
    String example = codeBlock("""
local current = World:Current()
local overworld = World:Get("minecraft:overworld")
local all = World:GetAll()

local block = current:GetBlock(Vector3.new(0, 64, 0))
current:SpawnEntity("minecraft:zombie", Vector3.new(0, 64, 0))""");

    // Each flags argument is written as key:Label. A member listed with several flags shows all of
    // them, as in GetBlockInventory further down.
    String serviceMethods = section("Service Methods", "",
      memberFull("World:Current()", "World", "Returns the current world instance for the running side.", flags("read:Read"))
        + memberFull("World:Get(id)", "World", "Returns a world instance by dimension id, such as <code>minecraft:overworld</code>.", flags("read:Read"))
        + memberFull("World:GetAll()", "{World}", "Returns all available world instances.", flags("read:Read"))
        + memberFull("World:GetSide()", "string", "Returns CLIENT or SERVER.", flags("read:Read"))
    );

    String contextMethods = section("World Instance Context", "",
      memberFull("world:GetId()", "string", "Returns the dimension id for this world instance.", flags("read:Read"))
        + memberFull("world:GetDimension()", "string", "Alias for GetId.", flags("read:Read"))
        + memberFull("world:GetSide()", "string", "Returns CLIENT or SERVER for this world instance.", flags("read:Read"))
        + memberFull("world:IsClient()", "boolean", "Whether this is a client world.", flags("read:Read"))
        + memberFull("world:IsServer()", "boolean", "Whether this is a server world.", flags("read:Read"))
        + memberFull("world:IsChunkLoaded(position)", "boolean", "Checks whether the chunk at the given position is loaded.", flags("read:Read"))
    );

    String stateMethods = section("Time, Weather, and Difficulty", "",
      memberFull("world:GetTime()", "number", "Returns full day time ticks.", flags("read:Read"))
        + memberFull("world:GetDayTime()", "number", "Returns daytime modulo 24000.", flags("read:Read"))
        + memberFull("world:GetGameTime()", "number", "Returns total game time ticks.", flags("read:Read"))
        + memberFull("world:IsDay()", "boolean", "Whether it is currently day.", flags("read:Read"))
        + memberFull("world:IsNight()", "boolean", "Whether it is currently night.", flags("read:Read"))
        + memberFull("world:SetTime(time)", "void", "Sets day time ticks.", flags("server:Server"))
        + memberFull("world:AddTime(delta)", "void", "Adds ticks to the current time.", flags("server:Server"))
        + memberFull("world:GetWeather()", "string", "Returns <code>clear</code>, <code>rain</code>, or <code>thunder</code>.", flags("read:Read"))
        + memberFull("world:SetWeather(weather, duration?)", "void", "Sets world weather.", flags("server:Server"))
        + memberFull("world:GetDifficulty()", "Difficulty", "Returns the current difficulty.", flags("read:Read"))
        + memberFull("world:SetDifficulty(difficulty)", "void", "Sets server difficulty.", flags("server:Server"))
    );

    String queryMethods = section("Queries", "",
      memberFull("world:GetBlock(position)", "Block", "Returns a block wrapper at the given position.", flags("read:Read"))
        + memberFull("world:GetBlockState(position)", "Block", "Alias for GetBlock.", flags("read:Read"))
        + memberFull("world:GetFluid(position)", "string?", "Returns the fluid id at the given position, or nil if empty.", flags("read:Read"))
        + memberFull("world:GetBiome(position)", "string", "Returns the biome id at the given position.", flags("read:Read"))
        + memberFull("world:GetLightLevel(position)", "number", "Returns local raw brightness.", flags("read:Read"))
        + memberFull("world:GetSkyLight(position)", "number", "Returns sky light level.", flags("read:Read"))
        + memberFull("world:GetBlockLight(position)", "number", "Returns block light level.", flags("read:Read"))
        + memberFull("world:Raycast(origin, direction, maxDist, includeFluids?)", "table?", "Performs a block raycast and returns hit info or nil.", flags("read:Read"))
    );

    String entityMethods = section("Entity and Player Queries", "",
      memberFull("world:GetPlayers()", "{Player}", "Returns players in this world. Currently server-world oriented.", flags("read:Read"))
        + memberFull("world:GetEntities()", "{Entity}", "Returns entities in this world.", flags("read:Read"))
        + memberFull("world:FindEntitiesInRadius(position, radius, filter?)", "{Entity}", "Returns entities within a radius.", flags("read:Read"))
        + memberFull("world:FindEntitiesInBox(min, max, filter?)", "{Entity}", "Returns entities within an axis-aligned box.", flags("read:Read"))
        + memberFull("world:FindPlayersInRadius(position, radius)", "{Player}", "Returns players within a radius.", flags("read:Read"))
        + memberFull("world:FindNearestPlayer(position, radius?)", "Player?", "Returns the nearest player or nil.", flags("read:Read"))
        + memberFull("world:FindNearestEntity(position, radius?, filter?)", "Entity?", "Returns the nearest matching entity or nil.", flags("read:Read"))
    );

    String actionMethods = section("Actions", "",
      memberFull("world:SetBlock(position, blockId)", "boolean", "Sets a block at the given position.", flags("server:Server"))
        + memberFull("world:BreakBlock(position, dropItems?)", "boolean", "Breaks a block, optionally dropping items.", flags("server:Server"))
        + memberFull("world:DestroyBlock(position, dropItems?)", "boolean", "Alias for BreakBlock.", flags("server:Server"))
        + memberFull("world:SpawnEntity(entityId, position, yaw?, pitch?)", "Entity", "Spawns an entity and returns its wrapper.", flags("server:Server"))
        + memberFull("world:DropItem(position, itemId, count?)", "Entity", "Spawns a dropped item entity.", flags("server:Server"))
        + memberFull("world:Explode(position, power?, fire?)", "void", "Creates an explosion.", flags("server:Server"))
        + memberFull("world:PlaySound(position, sound, volume?, pitch?)", "void", "Plays a sound at a position.", flags("server:Server"))
        + memberFull("world:SpawnParticle(position, particleId, count?)", "void", "Spawns particles at a position.", flags("server:Server"))
        + memberFull("world:SpawnLightning(position)", "Entity", "Spawns a lightning bolt entity.", flags("server:Server"))
        + memberFull("world:GetBlockInventory(position)", "Inventory?", "Returns the block inventory wrapper for containers.", flags("read:Read", "server:Server"))
    );

    // The callout is the first piece of the section body, so it renders above the data members it
    // describes.
    String dataMethods = section("Persistent Data", "",
      callout("info", "World persistent data is backed by Minecraft <code>SavedData</code>, so it survives restart. Synced data is replicated to MLua clients.")
        + memberFull("world:GetPersistentData()", "Nbt", "Returns persistent MLua world data.", flags("read:Read", "server:Server"))
        + memberFull("world:GetSyncedData()", "Nbt", "Returns synced MLua world data.", flags("read:Read", "server:Server", "client:Client"))
        + memberFull("world:GetData(key)", "any", "Convenience getter for persistent data.", flags("read:Read"))
        + memberFull("world:SetData(key, value)", "void", "Convenience setter for persistent data.", flags("write:Write", "server:Server"))
        + memberFull("world:RemoveData(key)", "void", "Removes a persistent data key.", flags("write:Write", "server:Server"))
    );

    String gameruleMethods = section("Game Rules", "",
      memberFull("world:ListGameRules()", "table", "Returns all known gamerules with values.", flags("read:Read"))
        + memberFull("world:GetGameRule(name)", "boolean | number | string", "Returns a gamerule value by name.", flags("read:Read"))
        + memberFull("world:SetGameRule(name, value)", "void", "Sets a gamerule value.", flags("server:Server"))
    );

    // Each row is {page, title, description}. The same row shape is used by every subclassSection
    // call in this file, including the rows built for the registry page.
    String relatedClasses = subclassSection("Related Classes", "World instance methods return richer wrapper objects.", new String[][]{
      {"block.html", "Block", "World block wrappers with id, position, and block actions."},
      {"entity.html", "Entity", "Entity wrappers returned by world entity queries and spawn calls."},
      {"player.html", "Player", "Player wrappers returned by player queries."},
    });

    // ctx and example are joined into one intro, so the usage line always comes directly before
    // the sample code. The order of sections below is the order shown on the page.
    return content(title, desc, ctx + example,
      serviceMethods
        + contextMethods
        + stateMethods
        + queryMethods
        + entityMethods
        + actionMethods
        + dataMethods
        + gameruleMethods
        + relatedClasses
    );
  }

  /**
   * Players service page. PlayerAdded and GetPlayers are kept in their own variables before being
   * concatenated. The rest of the page is built inline.
   */
  private static String playersContent()
  {
    String title = "Players";
    String desc = "Service for managing and querying players on the server or client.";
    String introCtx = ctx("Minecraft:GetService(\"Players\")", "players");

    String propertiesSection = section("Properties", "",
      member("Players.LocalPlayer", "Player", "The local player (client-side only).", flags("read:Read", "client:Client"))
    );

    String playerAdded = memberFull("Players.PlayerAdded", "Signal", "Fires when a player joins the game. Passes the Player object.", flags("server:Server", "client:Client"));
    String eventsSection = section("Events", "",
      playerAdded
        + memberFull("Players.PlayerRemoving", "Signal", "Fires when a player leaves the game. Passes the Player object.", flags("server:Server"))
    );

    String getPlayersMethod = memberFull("Players:GetPlayers()", "table", "Returns all connected players.", flags("read:Read"));
    String methodsSection = section("Methods", "",
      getPlayersMethod
        + memberFull("Players:GetPlayerByName(name)", "Player", "Finds a player by username.", flags("read:Read"))
        + memberFull("Players:GetPlayerByUUID(uuid)", "Player", "Finds a player by UUID.", flags("read:Read"))
        + memberFull("Players:GetLocalPlayer()", "Player", "Returns the local player (client-side only).", flags("read:Read", "client:Client"))
    );

    return content(title, desc, introCtx,
      propertiesSection
        + eventsSection
        + methodsSection
        + subclassSection("Related Classes", "The Players service primarily hands you Player instances.", new String[][]{
        {"player.html", "Player", "Movement, inventory, effects, and per-player helpers."},
      })
    );
  }

  /**
   * Registry overview page. It is driven by discoverRegistrySections rather than a fixed list, so
   * a discovered section appears here even without an entry in either map; the maps only replace
   * the fallback text.
   */
  private static String registryContent()
  {
    String title = "Registry Overview";
    String desc = "Registry is split into focused child registries. Use the nested tables under Registry rather than a flat method list.";
    String intro = ctx("local Registry = Minecraft:GetService(\"Registry\")", "registry")
      + callout("info", "Registry services are only available during the registry phase in <code>.registry.lua</code> scripts.");

    // Both the details table and the final-shape block iterate this one list, so they always list
    // the sections in the same order.
    List<NestedSectionInfo> sections = discoverRegistrySections();

    // A section missing from REGISTRY_SECTION_DESCRIPTIONS falls back to generated text. For
    // example, a section named Sounds with slug sounds gives the row {"sounds.html",
    // "Registry.Sounds", "Registry.Sounds registrations."}.
    String[][] registryDetails = sections.stream()
      .map(s -> new String[]{
        s.slug + ".html",
        "Registry." + s.name,
        REGISTRY_SECTION_DESCRIPTIONS.getOrDefault(s.name, "Registry." + s.name + " registrations.")
      })
      .toArray(String[][]::new);

    // One line per section, joined with newlines. A section without a shape entry gets
    // "Registry.<name>:Register(...)". If no sections are found, String.join returns an empty
    // string and the code block is empty.
    String finalShape = String.join("\n", sections.stream()
      .map(s -> REGISTRY_SECTION_SHAPES.getOrDefault(s.name, "Registry." + s.name + ":Register(...)"))
      .toList());

    return content(title, desc, intro,
      subclassSection("Registry Details", "Each Registry subsection has its own methods, examples, and property tables.", registryDetails)
        + section("Final Shape", "Use nested registries directly.", codeBlock(finalShape))
        + section("Example", "", codeBlock("""
Registry.Items:Register("ruby", {
    maxStackSize = 64,
    Texture = "yourmod:item/ruby"
})

Registry.Blocks:Register("ruby_block", {
    copy = "minecraft:iron_block",
    Texture = "yourmod:block/ruby_block"
})

Registry.Projectiles:Register("bullet", {
    Speed = 90,
    Damage = 8,
    DamageSource = "bullet"
})

Registry.DamageSource:Register("bullet", {
    isProjectile = true
})"""))
    );
  }

  /**
   * Item registration page. The property table is literal HTML, so a new item option has to be
   * added here as a row by hand to appear in the docs.
   */
  private static String registryItemsContent()
  {
    String title = "Registry Items";
    String desc = "Item registration options split out from the main Registry page.";
    String introCtx = ctx("Registry.Items:Register(\"ruby\", { Texture = Texture.Item.Emerald })", "registry");

    String methodsSection = section("Methods", "",
      memberFull("Registry.Items:Register(name, properties)", "void", "Registers a new item.", flags("registry:Registry"))
        + memberFull("Registry.Items:GetId(name)", "string", "Returns the registry ID of a registered item.", flags("read:Read"))
        + memberFull("Registry.Items:Exists(id)", "boolean", "Checks if an item ID exists.", flags("read:Read"))
    );

    // Cells are raw HTML and are not escaped here. Any < or & in a description must be written as
    // an entity, as the asset path tables below do.
    String propsTable = "<table>"
      + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
      + "<tr><td>copy</td><td>string</td><td>Copies gameplay properties from an existing item. Use CopyModel = true if you also want visual reuse.</td></tr>"
      + "<tr><td>CopyModel</td><td>boolean</td><td>When true, the generated visual model may reuse the source model if Texture and Model are omitted.</td></tr>"
      + "<tr><td>maxStackSize</td><td>number</td><td>Stack size, clamped to 1-64</td></tr>"
      + "<tr><td>durability</td><td>number</td><td>Damageable item durability</td></tr>"
      + "<tr><td>fireResistant</td><td>boolean</td><td>Resists fire/lava destruction</td></tr>"
      + "<tr><td>rarity</td><td>string</td><td>common, uncommon, rare, epic</td></tr>"
      + "<tr><td>craftRemainder</td><td>string</td><td>Item id returned after crafting</td></tr>"
      + "<tr><td>food</td><td>table</td><td>{nutrition, saturation, meat, alwaysEat, fast}</td></tr>"
      + "<tr><td>kind</td><td>string</td><td>item, sword, pickaxe, axe, shovel, hoe. Defaults to item.</td></tr>"
      + "<tr><td>tier</td><td>string</td><td>wood, stone, iron, gold, diamond, netherite. Used by tools/weapons.</td></tr>"
      + "<tr><td>attackDamage / attackSpeed</td><td>number</td><td>Override tool/weapon combat stats. Defaults depend on kind.</td></tr>"
      + "<tr><td>itemTexture / texture / Texture</td><td>string or table</td><td>Texture metadata. Relative values like 'item/ruby' resolve against the owner mod id.</td></tr>"
      + "<tr><td>model / itemModel / Model</td><td>string</td><td>Existing baked model id. If present, wins over generated fallback.</td></tr>"
      + "<tr><td>description / tooltip</td><td>string or table</td><td>Tooltip lines shown on hover.</td></tr>"
      + "<tr><td>onUse / onUseOnBlock / onInventoryTick / onCrafted / onConsume</td><td>function</td><td>Item callbacks</td></tr>"
      + "</table>";

    // The asset paragraphs and table are appended after the section output, not passed into
    // section. They render as loose HTML following that section.
    String customAssetsSection = section(
      "Custom Item Models",
      "MLua can reference a custom item model JSON that you ship in your assets.",
      codeBlock("""
Registry.Items:Register("ruby_hammer", {
    Texture = "yourmod:item/ruby_hammer",
    Model = "yourmod:item/ruby_hammer"
})""")
    ) + "<p>Ship the files using normal Minecraft asset paths:</p>"
      + "<table><tr><th>Asset</th><th>Path</th></tr>"
      + "<tr><td>Item model JSON</td><td><code>assets/&lt;modid&gt;/models/item/&lt;name&gt;.json</code></td></tr>"
      + "<tr><td>Item texture PNG</td><td><code>assets/&lt;modid&gt;/textures/item/&lt;name&gt;.png</code></td></tr>"
      + "</table>"
      + "<p>If <code>Model</code> is omitted, MLua generates a simple fallback item model.</p>";

    return content(title, desc, introCtx,
      methodsSection
        + section("Properties", "Undefined fields use normal Minecraft item defaults.", propsTable)
        + customAssetsSection
    );
  }

  /**
   * Block registration page. It mirrors the items page and adds blockstate registration and
   * face-specific textures.
   */
  private static String registryBlocksContent()
  {
    String title = "Registry Blocks";
    String desc = "Block registration options split out from the main Registry page.";
    String introCtx = ctx("Registry.Blocks:Register(\"magic\", { copy = Blocks.Stone, Texture = Texture.Block.Stone })", "registry");

    String methodsSection = section("Methods", "",
      memberFull("Registry.Blocks:Register(name, properties)", "void", "Registers a new block.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:RegisterItem(blockName, propsTable?)", "void", "Registers an item for a block. Optional props table accepts same item properties and callbacks as Registry.Items:Register.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:RegisterState(name, definition)", "void", "Registers a raw blockstate JSON table.", flags("registry:Registry"))
        + memberFull("Registry.Blocks:GetId(name)", "string", "Returns the registry ID of a registered block.", flags("read:Read"))
        + memberFull("Registry.Blocks:Exists(id)", "boolean", "Checks if a block ID exists.", flags("read:Read"))
    );

    // The sample mixes string ids and Texture.Block constants on different faces to show that both
    // forms are accepted per face.
    String texturesSection = section("Textures", "Use a string for all faces or Texture.new() for face-specific textures.",
      codeBlock("""
local t = Texture.new()
t.Front = "mlua:block/front"
t.Back = "mlua:block/back"
t.Top = Texture.Block.DiamondBlock
t.Bottom = Texture.Block.Stone
Registry.Blocks:Register("faced_block", { Texture = t })""")
    );

    // Rows that list several names separated by " / " document aliases in a single row. The names
    // are plain text in this table.
    String propsTable = "<table>"
      + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
      + "<tr><td>copy</td><td>string</td><td>Base block to copy gameplay properties from</td></tr>"
      + "<tr><td>CopyModel</td><td>boolean</td><td>Reuse source model if Texture and Model omitted</td></tr>"
      + "<tr><td>strength / explosionResistance</td><td>number</td><td>Hardness and blast resistance</td></tr>"
      + "<tr><td>requiresCorrectTool / noCollision / noOcclusion / randomTicks</td><td>boolean</td><td>Common block behavior flags</td></tr>"
      + "<tr><td>lightLevel</td><td>number</td><td>Light emitted, 0-15</td></tr>"
      + "<tr><td>friction / speedFactor / jumpFactor</td><td>number</td><td>Movement tuning</td></tr>"
      + "<tr><td>sound / mapColor</td><td>string</td><td>Sound group and map color</td></tr>"
      + "<tr><td>mineableWith / toolType</td><td>string</td><td>Automatic mining tag (pickaxe, axe, shovel, hoe)</td></tr>"
      + "<tr><td>requiredToolTier / minToolTier</td><td>string</td><td>Required tool tier tag (wood, stone, iron, diamond)</td></tr>"
      + "<tr><td>textures / texture / Texture</td><td>string or table</td><td>Block texture metadata</td></tr>"
      + "<tr><td>model / blockModel / Model</td><td>string</td><td>Existing baked model id</td></tr>"
      + "<tr><td>blockState / BlockState</td><td>table</td><td>Optional raw blockstate JSON. Omits fallback generation.</td></tr>"
      + "<tr><td>description / tooltip</td><td>string or table</td><td>Tooltip lines</td></tr>"
      + "<tr><td>onRightClick / onPlace / onBreak / onStepOn / onEntityInside / onRandomTick / onFallOn / onProjectileHit</td><td>function</td><td>Block callbacks</td></tr>"
      + "</table>";

    // The Lua sample passes BlockState as a nested table, matching the blockState / BlockState row
    // in the property table above.
    String blockAssetsSection = section(
      "Custom Block Models",
      "MLua can reference a custom block model JSON that you ship in your assets, and can also take a custom raw blockstate definition.",
      codeBlock("""
Registry.Blocks:Register("ruby_machine", {
    Texture = "yourmod:block/ruby_machine",
    Model = "yourmod:block/ruby_machine",
    BlockState = {
        variants = {
            [""] = { model = "yourmod:block/ruby_machine" }
        }
    }
})""")
    ) + "<p>Ship the files using normal Minecraft asset paths:</p>"
      + "<table><tr><th>Asset</th><th>Path</th></tr>"
      + "<tr><td>Block model JSON</td><td><code>assets/&lt;modid&gt;/models/block/&lt;name&gt;.json</code></td></tr>"
      + "<tr><td>Block texture PNG</td><td><code>assets/&lt;modid&gt;/textures/block/&lt;name&gt;.png</code></td></tr>"
      + "<tr><td>Blockstate JSON</td><td><code>assets/&lt;modid&gt;/blockstates/&lt;name&gt;.json</code> or a Lua <code>BlockState</code></td></tr>"
      + "</table>";

    return content(title, desc, introCtx,
      methodsSection
        + texturesSection
        + section("Properties", "", propsTable)
        + blockAssetsSection
    );
  }

  /**
   * name builds the "Registry." + name labels and is the lookup key for both registry maps. slug
   * only builds the page file name, slug + ".html".
   */
  private record NestedSectionInfo(String name, String slug)
  {
  }
}
