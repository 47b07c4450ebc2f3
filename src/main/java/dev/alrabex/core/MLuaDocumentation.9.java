package dev.alrabex.core;

/**
 * Builds the HTML body of each class documentation page by concatenating fragments returned by the
 * shared helpers. Each content method returns one complete page string.
 */
public final class MLuaDocumentation {

    /**
     * Escapes only &, < and >, so the result is meant for HTML text content; quote characters pass
     * through unchanged. A null text throws NullPointerException on the first replace call.
     */
    private static String escapeHtml(String text) {
        // Ampersands must be replaced before the angle brackets. If they were replaced afterwards,
        // the "&lt;" and "&gt;" just produced would become "&amp;lt;" and "&amp;gt;". For example,
        // "a<b&c" becomes "a&lt;b&amp;c".
        String partial = text.replace("&", "&amp;").replace("<", "&lt;");
        return partial.replace(">", "&gt;");
    }

    /**
     * Unlike the Entity, Block and Item pages, this page never consults hasSourceDocs(). It is
     * always built from the hand-written list below, so changes to the player API appear here only
     * when edited by hand.
     */
    private static String playerContent() {
        // Members render in concatenation order. The first entry of each section is held in its
        // own variable and the rest are appended to it in the order listed.
        String ctxHtml = ctx("Minecraft:GetService(\"Players\"):GetPlayerByName(\"Notch\")", "player");
        // Every flags argument is written as "id:Label", and the same pairs (read, write, server,
        // client, shared) are reused on all pages. New flags should keep that form.
        String firstProp = member("player.Name", "string", "The player's username.", flags("read:Read"));
        String props = section("Properties", "Read and write properties on player objects.", 
            firstProp
            + member("player.UUID", "string", "The player's UUID as a string.", flags("read:Read"))
            + member("player.Position", "Vector3", "The player's current position in the world.", flags("read:Read", "write:Write"))
            + member("player.Health", "number", "The player's current health (0-20).", flags("read:Read", "write:Write"))
            + member("player.MaxHealth", "number", "The player's maximum health.", flags("read:Read"))
            + member("player.Food", "number", "The player's current food level.", flags("read:Read", "write:Write"))
            + member("player.Saturation", "number", "The player's current saturation.", flags("read:Read", "write:Write"))
            + member("player.Velocity", "Vector3", "The player's current velocity.", flags("read:Read", "write:Write"))
            + member("player.Rotation", "Vector2", "The player's rotation (yaw, pitch).", flags("read:Read", "write:Write"))
            + member("player.ViewMode", "ViewMode", "The local player's camera perspective. Readable and writable from .client.lua scripts.", flags("read:Read", "write:Write", "client:Client"))
            + member("player.GameMode", "GameMode", "The player's game mode.", flags("read:Read", "write:Write"))
            + member("player.Armor", "number", "The player's current armor value.", flags("read:Read"))
            + member("player.IsAlive", "boolean", "Whether the player is alive.", flags("read:Read"))
            + member("player.IsOnGround", "boolean", "Whether the player is on the ground.", flags("read:Read"))
            + member("player.IsInWater", "boolean", "Whether the player is in water.", flags("read:Read"))
            + member("player.IsOnFire", "boolean", "Whether the player is on fire.", flags("read:Read"))
        );
        String firstMethod = memberFull("player:GetName()", "string", "Returns the player's username.", flags("read:Read"));
        // The callout is concatenated between the Properties and Methods sections, so it renders
        // after the property list and before the methods.
        return content("Player", "Represents a player in the game. Provides methods and properties for player manipulation.", ctxHtml,
            props
            + callout("info", "Use <code>player:GetPersistentData()</code> for server-saved per-player data and <code>player:GetSyncedData()</code> for replicated values that clients can read. Both return live NBT-style tables.")
            + section("Methods", "Callable methods on player objects.", 
                firstMethod
                + memberFull("player:GetUUID()", "string", "Returns the player's UUID.", flags("read:Read"))
                + memberFull("player:GetUserId()", "number", "Returns the player's numeric ID.", flags("read:Read"))
                + memberFull("player:GetDisplayName()", "string", "Returns the player's display name.", flags("read:Read"))
                + memberFull("player:SendMessage(msg)", "void", "Sends a chat message to the player.", flags("server:Server"))
                + memberFull("player:SendTitle(text)", "void", "Sends a title to the player's screen.", flags("server:Server"))
                + memberFull("player:SendActionBar(text)", "void", "Sends an action bar message.", flags("server:Server", "client:Client"))
                + memberFull("player:Teleport(position)", "void", "Teleports the player to a position.", flags("server:Server"))
                + memberFull("player:GetCFrame()", "CFrame", "Returns the player body transform.", flags("read:Read"))
                + memberFull("player:SetCFrame(cframe)", "void", "Teleports/moves the player and applies yaw/pitch from LookVector.", flags("server:Server"))
                + memberFull("player:GetEyeCFrame()", "CFrame", "Returns eye position plus view rotation.", flags("read:Read"))
                + memberFull("player:GetLookVector()", "Vector3", "Returns player forward direction.", flags("read:Read"))
                + memberFull("player:LookAt(positionOrEntity)", "void", "Rotates the player to face a Vector3, Entity, or Player.", flags("server:Server"))
                + memberFull("player:GetCameraCFrame()", "CFrame", "Client-side only; server scripts should use Camera service in client scripts.", flags("client:Client"))
                + memberFull("player:GiveItem(itemId, count)", "void", "Gives an item to the player.", flags("server:Server"))
                + memberFull("player:ClearInventory()", "void", "Clears the player's inventory.", flags("server:Server"))
                + memberFull("player:Damage(amount)", "void", "Damages the player.", flags("server:Server"))
                + memberFull("player:Kill()", "void", "Kills the player.", flags("server:Server"))
                + memberFull("player:GiveEffect(effect, duration, amp, particles)", "void", "Applies a potion effect.", flags("server:Server"))
                + memberFull("player:RemoveEffect(effect)", "void", "Removes a potion effect.", flags("server:Server"))
                + memberFull("player:HasEffect(effect)", "boolean", "Checks if a potion effect is active.", flags("read:Read"))
                + memberFull("player:ClearEffects()", "void", "Removes all potion effects.", flags("server:Server"))
                + memberFull("player:PlaySound(name, volume, pitch)", "void", "Plays a sound for the player.", flags("server:Server"))
                + memberFull("player:GetNearbyEntities(radius)", "table", "Returns nearby entities.", flags("read:Read"))
                + memberFull("player:GetNearbyPlayers(radius)", "table", "Returns nearby players.", flags("read:Read"))
                + memberFull("player:GetAbilities()", "table", "Returns the player's abilities wrapper.", flags("read:Read"))
                + memberFull("player:GetPersistentData()", "Nbt", "Returns the player's persistent MLua data table. Server writes are saved across restarts.", flags("read:Read", "server:Server"))
                + memberFull("player:GetSyncedData()", "Nbt", "Returns replicated player data. Server writes sync to MLua clients; client access is read-only.", flags("read:Read", "server:Server", "client:Client"))
                + memberFull("player:SetData(key, value)", "void", "Convenience setter on the player's persistent data table.", flags("write:Write", "server:Server"))
                + memberFull("player:GetData(key)", "any", "Convenience getter from the player's persistent data table.", flags("read:Read"))
                + memberFull("player:RemoveData(key)", "void", "Removes a key from the player's persistent data table.", flags("write:Write", "server:Server"))
                + memberFull("player:HasPermission(node)", "boolean", "Checks if the player has a permission node.", flags("read:Read"))
                + memberFull("player:IsOperator()", "boolean", "Checks if the player is a server operator.", flags("read:Read"))
            )
        );
    }

    private static String entityContent() {
        // When hasSourceDocs() is true, the page comes from the scanned wrapper source and the
        // hand-written list below is never used. That list only shows when scanning is
        // unavailable, so it has to be kept in step with the wrapper by hand.
        if (hasSourceDocs()) {
            // Passes null as the context snippet, whereas the fallback branch below supplies one.
            return scannedContent("Entity", "Represents a living entity.", null,
                "minecraft/service/MLuaEntityWrapper.java", "entity");
        }

        // Lua tables are 1-based, so [1] picks the first entity of the returned list.
        String ctxHtml = ctx("World:GetEntitiesInRadius(position, 10)[1]", "entity");
        String firstProp = member("Entity.Position", "Vector3", "The entity's current position.", flags("read:Read", "write:Write"));
        // The section description is an empty string here, unlike the Player page, which gives
        // each section a sentence.
        String props = section("Properties", "", 
            firstProp
            + member("Entity.Health", "number", "The entity's current health.", flags("read:Read", "write:Write"))
            + member("Entity.MaxHealth", "number", "The entity's maximum health.", flags("read:Read"))
            + member("Entity.Velocity", "Vector3", "The entity's current velocity.", flags("read:Read", "write:Write"))
            + member("Entity.Rotation", "Vector2", "The entity's rotation (yaw, pitch).", flags("read:Read", "write:Write"))
            + member("Entity.Armor", "number", "The entity's armor value.", flags("read:Read"))
            + member("Entity.IsAlive", "boolean", "Whether the entity is alive.", flags("read:Read"))
            + member("Entity.IsOnGround", "boolean", "Whether the entity is on the ground.", flags("read:Read"))
            + member("Entity.IsInWater", "boolean", "Whether the entity is in water.", flags("read:Read"))
            + member("Entity.IsOnFire", "boolean", "Whether the entity is on fire.", flags("read:Read"))
        );
        String firstMethod = memberFull("Entity:GetId()", "number", "Returns the entity's network ID.", flags("read:Read"));
        return content("Entity", "Represents a living entity in the game world. Used for both players and mobs.", ctxHtml,
            props
            + callout("info", "Entity persistent data is stored by MLua per entity UUID. Synced data is a separate replicated table exposed through <code>Entity:GetSyncedData()</code>.")
            + section("Methods", "", 
                firstMethod
                + memberFull("Entity:GetType()", "string", "Returns the entity type ID.", flags("read:Read"))
                + memberFull("Entity:GetName()", "string", "Returns the entity's display name.", flags("read:Read"))
                + memberFull("Entity:Teleport(position)", "void", "Teleports the entity.", flags("server:Server"))
                + memberFull("Entity:GetCFrame()", "CFrame", "Returns position plus rotation.", flags("read:Read"))
                + memberFull("Entity:SetCFrame(cframe)", "void", "Moves the entity and applies orientation when supported.", flags("server:Server"))
                + memberFull("Entity:GetLookVector()", "Vector3", "Returns entity forward direction.", flags("read:Read"))
                + memberFull("Entity:LookAt(positionOrEntity)", "void", "Rotates the entity to face a Vector3, Entity, or Player.", flags("server:Server"))
                + memberFull("Entity:Damage(amount)", "void", "Damages the entity.", flags("server:Server"))
                + memberFull("Entity:Kill()", "void", "Kills the entity.", flags("server:Server"))
                + memberFull("Entity:Remove()", "void", "Removes the entity from the world.", flags("server:Server"))
                + memberFull("Entity:DistanceTo(target)", "number", "Returns the distance to another entity or position.", flags("read:Read"))
                + memberFull("Entity:GetAttribute(name)", "number", "Gets an attribute value (e.g. 'minecraft:generic.movement_speed').", flags("read:Read"))
                + memberFull("Entity:SetAttribute(name, value)", "void", "Sets an attribute value.", flags("write:Write"))
                + memberFull("Entity:GetPersistentData()", "Nbt", "Returns the entity's persistent MLua data table.", flags("read:Read", "server:Server"))
                + memberFull("Entity:GetSyncedData()", "Nbt", "Returns replicated entity data. Server writes sync to MLua clients; client access is read-only.", flags("read:Read", "server:Server", "client:Client"))
                + memberFull("Entity:GetNbt(key?)", "any", "Legacy alias for the entity persistent data table or a single key lookup.", flags("read:Read"))
            )
        );
    }

    private static String blockContent() {
        if (hasSourceDocs()) {
            // The context snippet is identical to the one in the fallback branch, so both versions
            // of the Block page show the same example.
            return scannedContent("Block", "Represents a block in the Minecraft world.", 
                ctx("World:GetBlock(Vector3.new(0, 5, 0))", "block"),
                "minecraft/binding/MLuaBlockWrapper.java", "block");
        }

        String ctxHtml = ctx("World:GetBlock(Vector3.new(0, 5, 0))", "block");
        String firstProp = member("Block.Id", "string", "The block's registry name (e.g. 'minecraft:stone').", flags("read:Read"));
        String props = section("Properties", "", 
            firstProp
            + member("Block.Name", "string", "The block's display name.", flags("read:Read"))
            + member("Block.Position", "Vector3", "The block's position in the world.", flags("read:Read"))
            + member("Block.IsAir", "boolean", "Whether the block is air.", flags("read:Read"))
            + member("Block.IsSolid", "boolean", "Whether the block is solid.", flags("read:Read"))
        );
        String firstMethod = memberFull("Block:Break(dropItems)", "boolean", "Breaks the block as if mined.", flags("server:Server"));
        return content("Block", "Represents a block in the Minecraft world. Obtained via World:GetBlock().", ctxHtml,
            props
            + section("Methods", "", 
                firstMethod
                + memberFull("Block:Set(blockId)", "void", "Sets the block to another block type.", flags("server:Server"))
            )
        );
    }

    private static String itemContent() {
        if (hasSourceDocs()) {
            // The scanned page uses Item.Find for its context and a description naming
            // Player:GetHeldItem(). The fallback below uses a different snippet and description,
            // so what readers see depends on hasSourceDocs().
            return scannedContent("Item", "Represents an item stack in the Minecraft world. Obtain from Player:GetHeldItem(), Player inventory access, or Item.Find(id, count).", 
                ctx("Item.Find(\"minecraft:diamond\", 1)", "item"),
                "minecraft/binding/MLuaItemWrapper.java", "Item");
        }

        // Unlike the other context snippets, this one is a full local assignment rather than a
        // bare expression.
        String ctxHtml = ctx("local held = player:GetHeldItem()", "item");
        String firstProp = member("Item.Id", "string", "The item's registry name (e.g. 'minecraft:diamond').", flags("read:Read"));
        String props = section("Properties", "", 
            firstProp
            + member("Item.Name", "string", "The item's registry name (alias for Id).", flags("read:Read"))
            + member("Item.Count", "number", "The current stack size.", flags("read:Read", "write:Write"))
            + member("Item.MaxCount", "number", "The maximum stack size.", flags("read:Read"))
            + member("Item.MaxDamage", "number", "The maximum damage value before breaking.", flags("read:Read"))
            + member("Item.IsEmpty", "boolean", "Whether the stack is empty.", flags("read:Read"))
            + member("Item.IsDamageable", "boolean", "Whether the item can take damage.", flags("read:Read"))
            + member("Item.HasTag", "boolean", "Whether the stack has NBT data.", flags("read:Read"))
            + member("Item.DisplayName", "string", "The item's display name.", flags("read:Read", "write:Write"))
            + member("Item.Lore", "table", "The item's lore as a table of strings.", flags("read:Read", "write:Write"))
        );
        String firstMethod = memberFull("Item:GetId()", "string", "Returns the registry name.", flags("read:Read"));
        // Each related-class row is {page file, link title, description}. For the links to
        // resolve, the file names have to name existing pages.
        return content("Item", "Represents an item stack in the Minecraft world. Obtain from player inventory, World drops, or Item.Find().", ctxHtml,
            props
            + section("Methods", "", 
                firstMethod
                + memberFull("Item:GetCount()", "number", "Returns the current stack size.", flags("read:Read"))
                + memberFull("Item:SetCount(count)", "void", "Sets the stack size.", flags("write:Write"))
                + memberFull("Item:GetMaxCount()", "number", "Returns the maximum stack size.", flags("read:Read"))
                + memberFull("Item:GetMaxDamage()", "number", "Returns the maximum damage.", flags("read:Read"))
                + memberFull("Item:GetDamage()", "number", "Returns the current damage value.", flags("read:Read"))
                + memberFull("Item:SetDamage(damage)", "void", "Sets the damage value.", flags("write:Write"))
                + memberFull("Item:GetDisplayName()", "string", "Returns the JSON display name.", flags("read:Read"))
                + memberFull("Item:SetDisplayName(json)", "void", "Sets the display name (JSON or plain text).", flags("write:Write"))
                + memberFull("Item:GetLore()", "table", "Returns lore lines as a table.", flags("read:Read"))
                + memberFull("Item:SetLore(lore)", "void", "Sets the lore from a table of strings or single string.", flags("write:Write"))
                + memberFull("Item:GetTag(key)", "string", "Gets an NBT tag value by key.", flags("read:Read"))
                + memberFull("Item:SetTag(key, value)", "void", "Sets an NBT tag value.", flags("write:Write"))
                + memberFull("Item:HasTagKey(key)", "boolean", "Checks if an NBT key exists.", flags("read:Read"))
                + memberFull("Item:Clone()", "Item", "Returns a copy of the item stack.", flags("read:Read"))
                + memberFull("Item:GetItemId()", "string", "Alias for GetId.", flags("read:Read"))
                + memberFull("Item.ToString()", "string", "Returns a string representation.", flags("read:Read"))
            )
            + section("Global API", "", 
                memberFull("Item.Find(id, count)", "Item", "Creates an item stack by registry ID. Count defaults to 1.", flags("shared:Shared"))
                + memberFull("Item(id, count)", "Item", "Callable constructor (same as Find).", flags("shared:Shared"))
            )
            + subclassSection("Related Classes", "Items are closely tied to these types.", new String[][]{
                {"player.html", "Player", "Players have inventories that hold Item objects."},
                {"block.html", "Block", "Blocks can drop items when broken."},
                {"registry-items.html", "Registry.Items", "Register custom items with properties and callbacks."}
            })
        );
    }

}
