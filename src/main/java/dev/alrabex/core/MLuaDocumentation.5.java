package dev.alrabex.core;

import dev.alrabex.module.MLuaDocBuilder;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the parameter and return-type metadata for the Lua annotation output from hand-written
 * override tables, plus fixed tables of game enum constants, their Lua string values and their
 * descriptions.
 */
public final class MLuaDocumentation {

    /**
     * Keys are "Receiver:Method" with no parentheses, and each value is a list of "name: type"
     * strings. A later putParams call for the same key replaces the earlier one. This field must
     * stay declared above the static block, because field initializers and static blocks run in
     * textual order and putParams would otherwise hit a null map.
     */
    private static final Map<String, String[]> PARAM_OVERRIDES = new LinkedHashMap<>();

    /**
     * Same key form as PARAM_OVERRIDES, and it has the same ordering constraint with the static
     * block. An entry here wins over whatever return type the caller passes in.
     */
    private static final Map<String, String> RETURN_OVERRIDES = new LinkedHashMap<>();

    /**
     * Set.of rejects duplicate elements, so repeating a name fails class initialization.
     */
    private static final Set<String> INTERNAL_ENUMS = Set.of(
            "ScriptType", "RegistrationPhase", "Side", "MixinType", "InjectionPoint",
            "CommandArgumentType"
    );

    /**
     * Map.ofEntries throws on a duplicate key when the class loads, and its iteration order is
     * unspecified. Anything that emits these enums in a stable order has to sort them. Each inner
     * row is {qualified constant name, description}.
     */
    private static final Map<String, String[][]> GAME_ENUM_CONSTANTS = Map.ofEntries(
            Map.entry("GameMode", new String[][]{
                    {"Enum.GameMode.Survival", "Survival mode - health, hunger, damage"},
                    {"Enum.GameMode.Creative", "Creative mode - flight, unlimited blocks"},
                    {"Enum.GameMode.Adventure", "Adventure mode - limited block interaction"},
                    {"Enum.GameMode.Spectator", "Spectator mode - no interaction, noclip"}
            }),
            Map.entry("Difficulty", new String[][]{
                    {"Enum.Difficulty.Peaceful", "Peaceful - no hostile mobs, natural regen"},
                    {"Enum.Difficulty.Easy", "Easy - lower damage, fewer mobs"},
                    {"Enum.Difficulty.Normal", "Normal - standard gameplay"},
                    {"Enum.Difficulty.Hard", "Hard - higher damage, starvation kills"}
            }),
            Map.entry("Weather", new String[][]{
                    {"Enum.Weather.Clear", "Clear skies, no precipitation"},
                    {"Enum.Weather.Rain", "Rainfall in temperate biomes"},
                    {"Enum.Weather.Thunder", "Thunderstorm with lightning"}
            }),
            Map.entry("Direction", new String[][]{
                    {"Enum.Direction.North", "Negative Z axis"},
                    {"Enum.Direction.South", "Positive Z axis"},
                    {"Enum.Direction.East", "Positive X axis"},
                    {"Enum.Direction.West", "Negative X axis"},
                    {"Enum.Direction.Up", "Positive Y axis"},
                    {"Enum.Direction.Down", "Negative Y axis"}
            }),
            Map.entry("Hand", new String[][]{
                    {"Enum.Hand.MainHand", "The primary hand (right by default)"},
                    {"Enum.Hand.OffHand", "The off-hand (left by default)"}
            }),
            Map.entry("SoundCategory", new String[][]{
                    {"Enum.SoundCategory.Master", "Master volume control"},
                    {"Enum.SoundCategory.Music", "Background music"},
                    {"Enum.SoundCategory.Records", "Jukebox / record player"},
                    {"Enum.SoundCategory.Weather", "Weather sounds"},
                    {"Enum.SoundCategory.Blocks", "Block placement/breaking"},
                    {"Enum.SoundCategory.Hostile", "Hostile mob sounds"},
                    {"Enum.SoundCategory.Neutral", "Passive mob sounds"},
                    {"Enum.SoundCategory.Players", "Player sounds"},
                    {"Enum.SoundCategory.Ambient", "Ambient environment sounds"},
                    {"Enum.SoundCategory.Voice", "Voice chat (if available)"}
            }),
            Map.entry("EquipmentSlot", new String[][]{
                    {"Enum.EquipmentSlot.MainHand", "Main hand slot"},
                    {"Enum.EquipmentSlot.OffHand", "Off-hand slot"},
                    {"Enum.EquipmentSlot.Feet", "Boots slot"},
                    {"Enum.EquipmentSlot.Legs", "Leggings slot"},
                    {"Enum.EquipmentSlot.Chest", "Chestplate slot"},
                    {"Enum.EquipmentSlot.Head", "Helmet slot"}
            })
    );

    /**
     * The Lua string forms differ between enums for similar names ("main_hand" for Hand,
     * "mainhand" for EquipmentSlot), so each mapping has to be edited per enum. Map.of takes at
     * most 10 pairs, and SoundCategory already uses all 10, so an eleventh value would need
     * Map.ofEntries.
     */
    private static final Map<String, Map<String, String>> GAME_ENUM_LUA_VALUES = Map.ofEntries(
            Map.entry("GameMode", Map.of("Survival", "survival", "Creative", "creative", "Adventure", "adventure", "Spectator", "spectator")),
            Map.entry("Difficulty", Map.of("Peaceful", "peaceful", "Easy", "easy", "Normal", "normal", "Hard", "hard")),
            Map.entry("Weather", Map.of("Clear", "clear", "Rain", "rain", "Thunder", "thunder")),
            Map.entry("Direction", Map.of("Up", "up", "Down", "down", "North", "north", "South", "south", "East", "east", "West", "west")),
            Map.entry("Hand", Map.of("MainHand", "main_hand", "OffHand", "off_hand")),
            Map.entry("SoundCategory", Map.of("Master", "master", "Music", "music", "Records", "records", "Weather", "weather", "Blocks", "blocks", "Hostile", "hostile", "Neutral", "neutral", "Players", "players", "Ambient", "ambient", "Voice", "voice")),
            Map.entry("EquipmentSlot", Map.of("MainHand", "mainhand", "OffHand", "offhand", "Feet", "feet", "Legs", "legs", "Chest", "chest", "Head", "head"))
    );

    /**
     * This covers more enum names than GAME_ENUM_CONSTANTS, so a description can exist for an enum
     * that has no constants listed here.
     */
    private static final Map<String, String> ENUM_DESCRIPTIONS = Map.ofEntries(
            Map.entry("GameMode", "Controls the game mode of a player."),
            Map.entry("Difficulty", "Controls world difficulty level."),
            Map.entry("Weather", "Controls world weather state."),
            Map.entry("Direction", "Represents a cardinal direction."),
            Map.entry("Hand", "Represents a player's hand slot."),
            Map.entry("SoundCategory", "Categories for sound volume control."),
            Map.entry("EquipmentSlot", "Represents an equipment slot on an entity."),
            Map.entry("CoreGuiType", "Enum for CoreGui visibility control."),
            Map.entry("RenderLayer", "Enum for UI render layers."),
            Map.entry("TextXAlignment", "Horizontal text alignment."),
            Map.entry("TextYAlignment", "Vertical text alignment."),
            Map.entry("ScaleType", "Image scaling mode."),
            Map.entry("ResampleMode", "Image resampling mode."),
            Map.entry("ZIndexBehavior", "Controls Z-index sorting behavior.")
    );

    static {
        // ===== Registry =====
        putParams("Registry.Items:Register", "id: string", "props: ItemDefinition");
        // Keys must match the receiver and method text of a signature up to its "(" exactly,
        // including case, or the override is silently ignored.
        putParams("Registry.Items:GetId", "name: string");
        putParams("Registry.Items:Exists", "name: string");
        putParams("Registry.Blocks:Register", "id: string", "props: BlockDefinition");
        putParams("Registry.Blocks:RegisterItem", "id: string");
        putParams("Registry.Blocks:RegisterState", "id: string", "blockState: string");
        putParams("Registry.Blocks:GetId", "name: string");
        putParams("Registry.Blocks:Exists", "name: string");
        putParams("Registry.Entities:Register", "id: string", "props: EntityDefinition");
        putParams("Registry.Entities:RegisterSpawnEgg", "id: string", "props: SpawnEggDefinition");
        putParams("Registry.Entities:Exists", "name: string");
        putParams("Registry.Effects:Register", "id: string", "props: EffectDefinition");
        putParams("Registry.Potions:Register", "id: string", "props: PotionDefinition");
        putParams("Registry.Particles:Register", "id: string", "props: ParticleDefinition");
        putParams("Registry.Recipes:Register", "definition: RecipeDefinition");
        putParams("Registry.Recipes:RegisterShaped", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterShapeless", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterSmelting", "id: string", "props: RecipeDefinition");
        putParams("Registry.Recipes:RegisterStonecutting", "id: string", "props: RecipeDefinition");
        putParams("Registry.Loot:Register", "definition: LootDefinition");
        putParams("Registry.Loot:RegisterEntity", "id: string", "props: LootDefinition");
        putParams("Registry.Loot:RegisterSimpleBlock", "id: string", "itemId: string");
        putParams("Registry.Loot:RegisterSelfBlock", "id: string");
        putParams("Registry.Loot:RegisterSilkTouchBlock", "id: string", "itemId: string");
        putParams("Registry.Loot:RegisterOreBlock", "id: string", "dropId: string", "minCount: number", "maxCount: number");
        putParams("Registry.Tags:Register", "definition: TagDefinition");
        putParams("Registry.Tags:RegisterItem", "id: string", "items: string[]");
        putParams("Registry.Tags:RegisterBlock", "id: string", "blocks: string[]");
        putParams("Registry.Tags:RegisterEntity", "id: string", "entities: string[]");
        putParams("Registry.Tags:AddToItem", "id: string", "items: string[]");
        putParams("Registry.Tags:AddToBlock", "id: string", "blocks: string[]");
        putParams("Registry.Tags:AddToEntity", "id: string", "entities: string[]");
        putParams("Registry.Projectiles:Register", "id: string", "props: ProjectileDefinition");
        putParams("Registry.Tabs:Register", "id: string", "props: CreativeTabDefinition");
        putParams("Registry.Tabs:GetId", "name: string");
        putParams("Registry.Config:Register", "scope: string", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterCommon", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterClient", "id: string", "config: ConfigDefinition");
        putParams("Registry.Config:RegisterServer", "id: string", "config: ConfigDefinition");
        putParams("Registry.DamageSource:Register", "name: string", "props: DamageSourceDefinition");

        // ===== Commands =====
        putParams("Commands:Register", "name: string", "definition: CommandDefinition");
        putParams("Commands:Execute", "command: string");

        // ===== World =====
        putParams("World:SetBlock", "x: number", "y: number", "z: number", "blockId: string");
        putParams("World:BreakBlock", "x: number", "y: number", "z: number", "dropItems: boolean");
        putParams("World:DestroyBlock", "x: number", "y: number", "z: number", "dropItems: boolean");
        putParams("World:PlaySound", "x: number", "y: number", "z: number", "sound: string", "volume: number", "pitch: number");
        putParams("World:SpawnParticle", "x: number", "y: number", "z: number", "particle: string", "count: number");
        putParams("World:SpawnEntity", "entityId: string", "x: number", "y: number", "z: number", "yaw: number", "pitch: number");
        putParams("World:GetBlock", "x: number", "y: number", "z: number");
        putParams("World:Raycast", "ox: number", "oy: number", "oz: number", "dx: number", "dy: number", "dz: number", "distance: number");

        // ===== Network =====
        putParams("Network:GetRemote", "name: string");
        putParams("Network:HttpGet", "url: string");
        putParams("Network:HttpPost", "url: string", "body: string");
        putParams("Network:HttpGetAsync", "url: string", "callback: function");
        putParams("Network:HttpPostAsync", "url: string", "body: string", "callback: function");
        // "...: any" parses to the name "..." with type "any", so varargs entries keep their
        // literal name.
        putParams("Network:FireClient", "player: Player", "...: any");
        putParams("Network:FireAllClients", "...: any");
        putParams("Network:FireServer", "...: any");

        // ===== Players =====
        putParams("Players:GetPlayerByName", "name: string");
        putParams("Players:GetPlayerByUUID", "uuid: string");
        putParams("Players:Broadcast", "message: string");

        // ===== Chat =====
        putParams("Chat:Broadcast", "message: string");
        putParams("Chat:SendMessage", "target: string", "message: string");
        putParams("Chat:MutePlayer", "name: string", "duration: number");
        putParams("Chat:UnmutePlayer", "name: string");
        putParams("Chat:IsMuted", "name: string");
        putParams("Chat:GetMessageHistory", "player: string", "count: number");
        putParams("Chat:ClearChat", "player: string");
        putParams("Chat:BroadcastToPermission", "permission: string", "message: string");

        // ===== Entity =====
        putParams("Entity:Damage", "amount: number", "sourceName: string", "attacker: Entity");
        putParams("Entity:SetPosition", "x: number", "y: number", "z: number");
        putParams("Entity:Teleport", "x: number", "y: number", "z: number");
        putParams("Entity:LookAt", "x: number", "y: number", "z: number");
        putParams("Entity:DistanceTo", "entityOrPosition: any");
        putParams("Entity:GetEquipment", "slot: string");
        putParams("Entity:SetEquipment", "slot: string", "item: Item");
        putParams("Entity:SetAttribute", "name: string", "value: number");
        putParams("Entity:GetAttribute", "name: string");
        putParams("Entity:LoadAnimation", "animation: Animation", "priority: string", "fadeTime: number");
        putParams("Entity:SetBonePose", "bone: string", "cframe: CFrame");
        putParams("Entity:GetBonePose", "bone: string");
        putParams("Entity:ClearBonePose", "bone: string");

        // ===== Player =====
        putParams("Player:SendMessage", "message: string");
        putParams("Player:SendActionBar", "message: string");
        putParams("Player:SendTitle", "title: string", "subtitle: string", "fadeIn: number", "stay: number", "fadeOut: number");
        putParams("Player:GiveItem", "item: Item");
        putParams("Player:GiveEffect", "effect: string", "duration: number", "amplifier: number", "showParticles: boolean");
        putParams("Player:GiveExperience", "amount: number");
        putParams("Player:GiveExperienceLevels", "levels: number");
        putParams("Player:SetGameMode", "mode: string");
        putParams("Player:SetPosition", "x: number", "y: number", "z: number");
        putParams("Player:Teleport", "x: number", "y: number", "z: number");
        putParams("Player:LookAt", "x: number", "y: number", "z: number");
        putParams("Player:PlaySound", "sound: string", "volume: number", "pitch: number");
        putParams("Player:SetData", "key: string", "value: any");
        putParams("Player:GetData", "key: string");
        putParams("Player:RemoveData", "key: string");
        putParams("Player:SetSlot", "slot: number", "item: Item");
        putParams("Player:SetHotbarSlot", "slot: number", "item: Item");
        putParams("Player:SetArmorSlot", "slot: number", "item: Item");
        putParams("Player:SetOffhandSlot", "item: Item");
        putParams("Player:SetInventory", "items: Item[]");
        putParams("Player:SetViewMode", "mode: string");
        putParams("Player:HasPermission", "level: number");
        putParams("Player:DistanceTo", "entityOrPosition: any");
        putParams("Player:HasEffect", "effect: string");
        putParams("Player:RemoveEffect", "effect: string");
        putParams("Player:SetFood", "food: number");
        putParams("Player:SetFoodLevel", "level: number");
        putParams("Player:SetSaturation", "saturation: number");
        putParams("Player:SetHealth", "health: number");
        putParams("Player:SetSelectedSlot", "slot: number");

        // ===== Camera =====
        putParams("Camera:SetCFrame", "cframe: CFrame");
        putParams("Camera:SetPosition", "position: Vector3");
        putParams("Camera:SetFOV", "fov: number");
        putParams("Camera:SetFOVMultiplier", "multiplier: number");
        putParams("Camera:MultiplyFOV", "multiplier: number");
        putParams("Camera:SetMode", "mode: string");
        putParams("Camera:SetViewMode", "mode: string");
        putParams("Camera:SetSubject", "entity: Entity");
        putParams("Camera:LookAt", "target: Vector3");
        putParams("Camera:SetRightHandOffset", "cframe: CFrame");
        putParams("Camera:SetLeftHandOffset", "cframe: CFrame");

        // ===== Mixin =====
        putParams("Mixin:Inject", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:Overwrite", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:ModifyArg", "targetClass: string", "method: string", "options: table");
        putParams("Mixin:Redirect", "targetClass: string", "method: string", "options: table");

        // ===== InputService =====
        putParams("InputService:RegisterKeybind", "name: string", "props: KeybindDefinition");
        putParams("InputService:RegisterKeybinds", "definitions: KeybindDefinition[]");
        putParams("InputService:SetKeybind", "name: string", "key: string");
        putParams("InputService:SetKey", "name: string", "key: string");
        putParams("InputService:GetKeybind", "name: string");
        putParams("InputService:GetMinecraftKeybind", "name: string");
        putParams("InputService:IsKeyDown", "name: string");
        putParams("InputService:ListenForKeybind", "name: string");

        // ===== Combat =====
        putParams("Combat:DamageSourceExists", "name: string");
        putParams("Combat:GetDamageSourceInfo", "name: string");

        // ===== Config =====
        putParams("Config:Get", "path: string", "scope: string");
        putParams("Config:Set", "path: string", "value: any", "scope: string");
        putParams("Config:Save", "scope: string");
        putParams("Config:Exists", "path: string", "scope: string");

        // ===== Animation =====
        putParams("Animation:Create", "keyframes: KeyframeDefinition[]");
        putParams("Animation:RegisterAnimation", "id: string", "animation: Animation");
        putParams("Animation:GetAnimation", "id: string");
        putParams("Animation:SetPose", "entity: Entity", "bone: string", "cframe: CFrame");
        putParams("Animation:GetPose", "entity: Entity");
        putParams("Animation:ClearPose", "entity: Entity");

        // ===== Files =====
        putParams("Files:ReadText", "path: string");
        putParams("Files:WriteText", "path: string", "content: string");

        // ===== Events =====
        putParams("Events:BlockBreak", "callback: function");
        putParams("Events:BlockPlace", "callback: function");
        putParams("Events:EntityHurt", "callback: function");
        putParams("Events:EntityDeath", "callback: function");
        putParams("Events:EntityInteract", "callback: function");
        putParams("Events:ItemUse", "callback: function");

        // ===== CommandContext =====
        putParams("CommandContext:Reply", "message: string");
        putParams("CommandContext:Broadcast", "message: string");
        putParams("CommandContext:Error", "message: string");

        // ===== Item =====
        putParams("Item:SetDisplayName", "name: string");
        putParams("Item:SetLore", "lore: string[]");
        putParams("Item:SetCount", "count: number");
        putParams("Item:SetDamage", "damage: number");
        putParams("Item:SetNbt", "nbt: string");
        putParams("Item:SetTag", "tag: string");

        // ===== Return type overrides =====
        putReturn("Player:GetInventory", "Container");
        putReturn("Player:GetOpenContainer", "Container");
        putReturn("Player:GetEnderChest", "Container");
        putReturn("Player:GetSlot", "Slot");
        putReturn("Player:GetHotbar", "Slot[]");
        putReturn("Player:GetArmorContents", "Slot[]");
        putReturn("Player:GetOffhandSlot", "Slot");
        putReturn("Block:GetInventory", "Container");
        putReturn("Entity:GetInventory", "Container");
        putReturn("World:GetBlockInventory", "Container");
    }

    /**
     * The varargs array is stored as is, and dluaParamInfo copies its entries into a fresh result
     * on every call.
     */
    private static void putParams(String key, String... params) {
        PARAM_OVERRIDES.put(key, params);
    }

    /**
     * Build param metadata for a DLua entry.
     * Handles signatures like "Minecraft:GetObjectById(id)" by normalizing to "Minecraft:GetObjectById".
     */
    private static String[][] dluaParamInfo(String signature) {
        // Strips the argument list so "Minecraft:GetObjectById(id)" looks up
        // "Minecraft:GetObjectById". A signature without "(" is used whole.
        String lookupKey = signature.contains("(") ? signature.substring(0, signature.indexOf('(')) : signature;
        String[] override = PARAM_OVERRIDES.get(lookupKey);
        if (override != null) {
            String[][] result = new String[override.length][2];
            for (int i = 0; i < override.length; i++) {
                String spec = override[i];
                // Only ": " with a space counts as the separator. "x:number" becomes a parameter
                // named "x:number" of type "any", and a spec starting with ": " also falls back to
                // "any" because colon is 0.
                int colon = spec.indexOf(": ");
                if (colon > 0) {
                    result[i][0] = spec.substring(0, colon);
                    // Skips the two characters of ": ", so "minCount: number" gives {"minCount",
                    // "number"}.
                    result[i][1] = spec.substring(colon + 2);
                } else {
                    result[i][0] = spec;
                    result[i][1] = "any";
                }
            }
            return result;
        }
        // With no override, parameter names come from the signature text itself, and every one is
        // typed "any".
        int paren = signature.indexOf('(');
        if (paren < 0) return new String[0][0];
        int close = signature.lastIndexOf(')');
        // Covers "()" (close is paren + 1), a missing ")" (close is -1) and a ")" before the "(".
        if (close <= paren + 1) return new String[0][0];
        String body = signature.substring(paren + 1, close).trim();
        // A lone "..." means no named parameters, so it yields an empty list rather than a
        // parameter called "...".
        if (body.isEmpty() || body.equals("...")) return new String[0][0];
        // Splits on commas and drops the whitespace around them, so "(a , b)" gives
        // {"a","any"},{"b","any"}. String.split removes trailing empty pieces, so "(a,)" yields
        // only "a".
        String[] names = body.split("\\s*,\\s*");
        String[][] result = new String[names.length][2];
        for (int i = 0; i < names.length; i++) {
            result[i][0] = names[i];
            result[i][1] = "any";
        }
        return result;
    }

    /**
     * A later call for the same key replaces the earlier type.
     */
    private static void putReturn(String key, String type) {
        RETURN_OVERRIDES.put(key, type);
    }

    /**
     * Get return type for a DLua entry.
     * An explicit override wins; otherwise the normalized type is used, with null for "nil".
     */
    private static String dluaReturnType(String type, String lookupKey) {
        // The override is checked before normalization, so it wins even when the passed type is
        // "void".
        String override = RETURN_OVERRIDES.get(lookupKey);
        if (override != null) return override;
        String normalized = dluaType(type);
        // A null result tells the caller there is no return type to declare. For example, "void"
        // becomes "nil" and then null, while a null or blank type becomes "any" and is kept.
        if ("nil".equals(normalized)) {
            return null;
        }
        return normalized;
    }

    /**
     * Maps Java-side type names to annotation types. Blank or null becomes "any", "void" becomes
     * "nil", "function" becomes "any", and every other name passes through unchanged.
     */
    private static String dluaType(String type) {
        if (type == null || type.isBlank()) return "any";
        return switch (type) {
            case "void" -> "nil";
            case "function" -> "any";
            case "Signal" -> "Signal";
            case "Connection" -> "Connection";
            default -> type;
        };
    }

    private static void appendMinecraftGetServiceDefinition(StringBuilder sb, List<DluaTypeSpec> serviceSpecs) {
        // Sorts the caller's list in place, so it must be mutable, and the caller sees the new
        // order afterwards. Locale.ROOT keeps the case-insensitive order the same whatever the
        // default locale is.
        serviceSpecs.sort(Comparator.comparing(spec -> spec.receiverName.toLowerCase(Locale.ROOT)));
        for (DluaTypeSpec spec : serviceSpecs) {
            // Each service gets an overload keyed on its literal name, so a call such as
            // GetService("Players") resolves to that service's type.
            sb.append("---@overload fun(self: Minecraft, serviceName: \"").append(spec.receiverName).append("\"): ")
                    .append(spec.typeName).append("\n");
        }
        // These annotation lines must come after the overloads and directly above the function
        // stub they describe. Names not covered by an overload fall back to the "any" return.
        sb.append("---@return any\n");
        sb.append("function Minecraft:GetService(serviceName) end\n\n");
    }

    /**
     * Carries one documented type. receiverName is the service name used in the GetService
     * overloads, and typeName is the annotation type it returns.
     */
    private record DluaTypeSpec(
            MLuaDocBuilder.DocEntryType kind,
            String receiverName,
            String typeName,
            String sourceClassName,
            String parentTypeName,
            String desc
    ) {}
}
