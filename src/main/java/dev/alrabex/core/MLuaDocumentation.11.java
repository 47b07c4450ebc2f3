package dev.alrabex.core;

/**
 * Builds the HTML for the registry reference pages. Every page is assembled from plain string
 * concatenation, so page order and wording come straight from the literals below.
 */
public final class MLuaDocumentation {

    /**
     * Builds the entities page from three parts: the methods list, a properties table and an AI
     * callback section.
     */
    private static String registryEntitiesContent() {
        // The usage line shown at the top of the page. Every registry page here passes "registry"
        // as the second argument.
        String ctxHtml = ctx("Registry.Entities:Register(\"custom_mob\", { attributes = { maxHealth = 40 } })", "registry");
        // Registration methods carry the "registry:Registry" flag, while the lookup method Exists
        // carries "read:Read". Keep that split when adding members.
        String firstMember = memberFull("Registry.Entities:Register(name, properties)", "void", "Registers a custom mob entity.", flags("registry:Registry"));
        String methods = section("Methods", "",
                firstMember +
                memberFull("Registry.Entities:RegisterSpawnEgg(name, properties)", "void", "Registers a spawn egg item.", flags("registry:Registry")) +
                memberFull("Registry.Entities:Exists(id)", "boolean", "Checks if an entity type ID exists.", flags("read:Read")));

        // The table is raw HTML, written without escaping. Any '<' or '&' added to a cell must be
        // written as an entity or it will break the markup. Cells such as "model / Model" list
        // alternative key spellings side by side.
        String entityPropsTable = "<table>"
                + "<tr><th>Property</th><th>Type</th><th>Description</th></tr>"
                + "<tr><td>width / height</td><td>number</td><td>Hitbox size</td></tr>"
                + "<tr><td>trackingRange / updateInterval</td><td>number</td><td>Network tracking</td></tr>"
                + "<tr><td>attributes</td><td>table</td><td>maxHealth, movementSpeed, attackDamage</td></tr>"
                + "<tr><td>category</td><td>string</td><td>creature, monster, ambient, water_creature, misc (default: creature)</td></tr>"
                + "<tr><td>model / Model</td><td>string</td><td>Model type hint (default: zombie)</td></tr>"
                + "<tr><td>texture / Texture / entityTexture</td><td>string</td><td>Texture path. Relative values resolve against owner mod id.</td></tr>"
                + "<tr><td>shadowRadius</td><td>number</td><td>Shadow size (default: 0.5)</td></tr>"
                + "<tr><td>AI</td><td>function(entity)</td><td>Pure Lua AI callback: receives the entity table every tick. Use entity methods to control movement, targeting, and actions.</td></tr>"
                + "<tr><td>onTick / onHurt / onDeath</td><td>function</td><td>Entity callbacks</td></tr>"
                + "</table>";

        // The paragraph and the method table below are concatenated into the third argument of
        // this section call, so they render inside the AI Callback section rather than after it.
        // Moving the closing parenthesis would move them out.
        String aiSection = section("AI Callback",
                "Replace the old configurable goals system with a pure Lua AI callback. The AI function receives the entity table every tick and can use built-in methods to control movement, targeting, world interaction, and persistent data.",
                codeBlock("Registry.Entities:Register(\"custom_mob\", {\n"
                        + "    AI = function(self)\n"
                        + "        local player = self:FindNearestPlayer(16)\n"
                        + "        if player then\n"
                        + "            self:AttackTarget(player)\n"
                        + "            self:MoveTo(player.PositionX, player.PositionY, player.PositionZ, 1.2)\n"
                        + "        end\n"
                        + "    end\n"
                        + "})")
            + "<p>Entity methods available inside the AI callback:</p>"
            + "<table>"
            + "<tr><th>Method</th><th>Arguments</th><th>Description</th></tr>"
            + "<tr><td>MoveTo</td><td>x, y, z, speed?</td><td>Navigate to coordinates. Returns boolean success.</td></tr>"
            + "<tr><td>LookAt</td><td>x, y, z</td><td>Rotate entity head toward coordinates.</td></tr>"
            + "<tr><td>AttackTarget</td><td>entityTable or nil</td><td>Set or clear the attack target.</td></tr>"
            + "<tr><td>GetTarget</td><td>-</td><td>Returns current target entity table or nil.</td></tr>"
            + "<tr><td>FindNearestPlayer</td><td>distance?</td><td>Returns nearest player entity table or nil (default 16).</td></tr>"
            + "<tr><td>FindNearestEntity</td><td>entityType?, distance?</td><td>Returns nearest living entity, optionally filtered by entity type id.</td></tr>"
            + "<tr><td>FindNearestBlock</td><td>blockId, radius?</td><td>Returns {X, Y, Z, Block} of nearest matching block or nil.</td></tr>"
            + "<tr><td>NavigateTo</td><td>x, y, z, speed?</td><td>Alias for MoveTo.</td></tr>"
            + "<tr><td>OpenDoor</td><td>x, y, z</td><td>Toggle a door block at position. Returns boolean.</td></tr>"
            + "<tr><td>CloseDoor</td><td>x, y, z</td><td>Closes a door block if it is open. Returns boolean.</td></tr>"
            + "<tr><td>IsDoorOpen</td><td>x, y, z</td><td>Returns whether a door block is open.</td></tr>"
            + "<tr><td>SetDoorBreakProgress</td><td>x, y, z, progress</td><td>Sets vanilla-style door breaking overlay progress (-1 to clear, 0-10 to show cracking).</td></tr>"
            + "<tr><td>BreakDoor</td><td>x, y, z</td><td>Breaks a wooden door like zombie AI. Returns boolean.</td></tr>"
            + "<tr><td>SetCanOpenDoors</td><td>enabled?</td><td>Enable or disable villager-style door opening for ground navigation.</td></tr>"
            + "<tr><td>SetCanPassDoors</td><td>enabled?</td><td>Enable or disable pathfinding through doors.</td></tr>"
            + "<tr><td>GetData</td><td>-</td><td>Returns persistent entity data table (saved across reloads).</td></tr>"
            + "<tr><td>SetData</td><td>table</td><td>Sets persistent entity data table.</td></tr>"
            + "<tr><td>RandomStroll</td><td>speed?</td><td>Wander to a random nearby position. Returns boolean.</td></tr>"
            + "<tr><td>Panic</td><td>speed?</td><td>Flee from last attacker or random direction. Returns boolean.</td></tr>"
            + "<tr><td>DistanceTo</td><td>entityTable</td><td>Returns Euclidean distance to another entity table.</td></tr>"
            + "<tr><td>CanSee</td><td>entityTable</td><td>Returns whether this entity has line of sight to another living entity.</td></tr>"
            + "<tr><td>MeleeAttack</td><td>entityTable</td><td>Performs an immediate melee hit if the target is in range.</td></tr>"
            + "<tr><td>IsInWater</td><td>-</td><td>Returns boolean.</td></tr>"
            + "</table>");

        // The body order is methods, then properties, then the AI section. Reordering the
        // concatenation reorders the page.
        return content("Registry Entities", "Entity and spawn egg registration options. Scripted entities now use a pure Lua AI callback instead of configurable goals. Supports MoveTo, FindNearestPlayer, AttackTarget, persistent data via GetData/SetData, and full world interaction.",
            ctxHtml, methods + section("Properties", "", entityPropsTable) + aiSection);
    }

    /**
     * The property table is appended inside the Methods section body, directly after the Register
     * member, rather than given its own Properties section as the other pages do. The color value
     * 0x4fd1ff is Lua source text inside a Java string, not a Java integer.
     */
    private static String registryEffectsContent() { return content("Registry Effects", "Scripted mob effect registration.", ctx("Registry.Effects:Register(\"charged\", { color = 0x4fd1ff })", "registry"), section("Methods", "", memberFull("Registry.Effects:Register(name, properties)", "void", "Registers a scripted mob effect.", flags("registry:Registry")) + "<table><tr><th>Property</th><th>Type</th><th>Meaning</th></tr><tr><td><code>category</code></td><td>string</td><td><code>beneficial</code>, <code>harmful</code>, or <code>neutral</code>.</td></tr><tr><td><code>color</code></td><td>number or hex string</td><td>ARGB/RGB color used by the effect.</td></tr><tr><td><code>name</code> / <code>translation</code></td><td>string</td><td>Translation key used as the effect name.</td></tr><tr><td><code>icon</code></td><td>string</td><td>Resource-pack texture path resolved like item/block textures.</td></tr><tr><td><code>tickInterval</code></td><td>number</td><td>How often <code>onTick</code> fires. Default: <code>1</code>.</td></tr><tr><td><code>onApplied</code></td><td>function(ctx)</td><td>Called when the effect is applied.</td></tr><tr><td><code>onTick</code></td><td>function(ctx)</td><td>Called while the effect is active.</td></tr><tr><td><code>onEnding</code></td><td>function(ctx)</td><td>Called when the effect is removed or expires.</td></tr></table>" + codeBlock("Registry.Effects:Register(\"charged\", {\n    category = \"beneficial\",\n    color = 0x4fd1ff,\n    name = \"effect.mlua.charged\",\n    icon = \"mlua:mob_effect/charged\"\n})")));}
    /**
     * The one-line ctx example and the code block below describe the same "long_glow" potion. Keep
     * both in step when the effect entry fields change.
     */
    private static String registryPotionsContent() { return content("Registry Potions", "Potion registrations built from effect entries.", ctx("Registry.Potions:Register(\"long_glow\", { effects = { { effect = \"minecraft:glowing\", duration = 1200, amplifier = 0 } } })", "registry"), section("Methods", "", memberFull("Registry.Potions:Register(name, properties)", "void", "Registers a potion from effect entries.", flags("registry:Registry"))) + section("Definition", "", codeBlock("Registry.Potions:Register(\"long_glow\", {\n    effects = {\n        { effect = \"minecraft:glowing\", duration = 1200, amplifier = 0 }\n    }\n})") )); }
    private static String registryParticlesContent() { return content("Registry Particles", "Simple particle registrations.", ctx("Registry.Particles:Register(\"sparkle\", { overrideLimiter = false })", "registry"), section("Methods", "", memberFull("Registry.Particles:Register(name, properties)", "void", "Registers a SimpleParticleType. Properties: overrideLimiter.", flags("registry:Registry")))); }
    /**
     * The ctx example builds a shaped recipe from a three-row pattern whose letters R and S are
     * mapped in the key table. The member list documents five registration methods, all with the
     * "registry:Registry" flag.
     */
    private static String registryRecipesContent() { return content("Registry Recipes", "Raw and helper recipe registrations.", ctx("Registry.Recipes:RegisterShaped(\"ruby_pickaxe\", { pattern = { \"RRR\", \" S \", \" S \" }, key = { R = { item = \"yourmod:ruby\" }, S = { item = \"minecraft:stick\" } }, result = { item = \"yourmod:ruby_pickaxe\" } })", "registry"), section("Methods", "", memberFull("Registry.Recipes:Register(name, definition)", "void", "Registers raw recipe JSON.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterShaped(name, definition)", "void", "Registers a shaped crafting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterShapeless(name, definition)", "void", "Registers a shapeless crafting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterSmelting(name, definition)", "void", "Registers a smelting recipe.", flags("registry:Registry")) + memberFull("Registry.Recipes:RegisterStonecutting(name, definition)", "void", "Registers a stonecutting recipe.", flags("registry:Registry")))); }
    private static String registryLootContent() { return content("Registry Loot", "Raw and helper loot registrations.", ctx("Registry.Loot:RegisterSelfBlock(\"ruby_block\")", "registry"), section("Methods", "", memberFull("Registry.Loot:Register(name, definition)", "void", "Registers raw loot table JSON.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterEntity(entityName, definition)", "void", "Registers an entity loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSimpleBlock(blockName, dropId?)", "void", "Registers a simple block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSelfBlock(blockName)", "void", "Registers a self-drop block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterSilkTouchBlock(blockName, normalDropId, count?)", "void", "Registers a Silk Touch aware block loot table.", flags("registry:Registry")) + memberFull("Registry.Loot:RegisterOreBlock(blockName, dropId, minCount?, maxCount?)", "void", "Registers an ore-style block loot table.", flags("registry:Registry")))); }
    private static String registryTagsContent() { return content("Registry Tags", "Item, block, and entity tag registrations.", ctx("Registry.Tags:RegisterItem(\"gems\", { \"yourmod:ruby\" })", "registry"), section("Methods", "", memberFull("Registry.Tags:Register(kind, name, definition)", "void", "Registers a tag by kind.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterItem(name, definition)", "void", "Registers an item tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToItem(name, values)", "void", "Appends values to an item tag.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterBlock(name, definition)", "void", "Registers a block tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToBlock(name, values)", "void", "Appends values to a block tag.", flags("registry:Registry")) + memberFull("Registry.Tags:RegisterEntity(name, definition)", "void", "Registers an entity type tag.", flags("registry:Registry")) + memberFull("Registry.Tags:AddToEntity(name, values)", "void", "Appends values to an entity type tag.", flags("registry:Registry")))); }
    /**
     * This is the only registration member here whose stated return type is not void: Register
     * documents a ProjectileType wrapper. The "bullet" damage source in the example matches the
     * name registered on the DamageSource page.
     */
    private static String registryProjectilesContent() { return content("Registry Projectiles", "Projectile definitions and runtime projectile type wrappers.", ctx("Registry.Projectiles:Register(\"bullet\", { Speed = 90, Damage = 8, DamageSource = \"bullet\" })", "registry"), section("Methods", "", memberFull("Registry.Projectiles:Register(name, properties)", "ProjectileType", "Registers a projectile definition and returns the projectile type wrapper.", flags("registry:Registry"))) + section("Properties", "", "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr><tr><td>Speed</td><td>number</td><td>Projectile speed.</td></tr><tr><td>Damage</td><td>number</td><td>Base hit damage.</td></tr><tr><td>Gravity</td><td>boolean</td><td>Whether gravity affects the projectile.</td></tr><tr><td>Piercing</td><td>boolean</td><td>Whether the projectile continues after impact.</td></tr><tr><td>DamageSource</td><td>string</td><td>Damage source id used on hit.</td></tr><tr><td>FireTicks</td><td>number</td><td>Sets targets on fire when greater than zero.</td></tr><tr><td>Knockback</td><td>number</td><td>Horizontal knockback strength.</td></tr><tr><td>OnTick / OnHitEntity / OnHitBlock / OnExpired</td><td>function</td><td>Projectile callbacks.</td></tr></table>")); }

    /**
     * Builds the creative tab page in four sections: methods, properties, behavior and examples.
     */
    private static String registryTabsContent() {
        // GetId is a lookup and takes the read flag, unlike Register.
        String methods = section("Methods", "",
            memberFull("Registry.Tabs:Register(name, properties)", "void", "Registers a creative tab for the current mod id.", flags("registry:Registry")) +
            memberFull("Registry.Tabs:GetId(name)", "string", "Returns the fully-qualified creative tab id, using the current owner mod id as the namespace.", flags("read:Read")));
        // The defaults named here (title MLua, icon minecraft:stone) are text only. Nothing in
        // this class applies them.
        String properties = section("Properties",
            "Creative tabs currently accept a small table of display-focused fields.",
            "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr>"
            + "<tr><td>title</td><td>string</td><td>Tab label shown in the creative inventory. Defaults to <code>MLua</code>.</td></tr>"
            + "<tr><td>icon</td><td>string</td><td>Item id used as the tab icon. Defaults to <code>minecraft:stone</code>.</td></tr>"
            + "<tr><td>items</td><td>table</td><td>Array of item ids to show in the tab contents, in order.</td></tr>"
            + "</table>");
        // These rows describe how tab registration behaves: namespacing, unresolved ids being
        // skipped and the empty tab. This class only renders the description and enforces none of
        // it. The namespace value in the first row is passed through escapeHtml, while the other
        // cells are literal HTML.
        String behavior = section("Behavior", "",
            "<table><tr><th>Behavior</th><th>Details</th></tr>"
            + "<tr><td>Namespace</td><td><code>Registry.Tabs:Register(\"ruby\", ...)</code> registers the tab as <code>" + escapeHtml("yourmod:ruby") + "</code> for the current script owner mod id.</td></tr>"
            + "<tr><td>Items list</td><td>Entries in <code>items</code> should be item id strings such as <code>yourmod:ruby</code> or <code>minecraft:diamond</code>.</td></tr>"
            + "<tr><td>Missing items</td><td>If an item id in <code>items</code> cannot be resolved, it is skipped and does not appear in the tab.</td></tr>"
            + "<tr><td>Empty tab</td><td>If <code>items</code> is omitted, the tab is still created, but it has no displayed contents.</td></tr>"
            + "<tr><td>Current scope</td><td>This API currently exposes title, icon, and explicit item contents only. It does not currently document ordering relative to vanilla tabs or advanced creative-tab flags.</td></tr>"
            + "</table>");
        // The printed result in the second example, yourmod:ruby, must agree with the namespace
        // row above. Both assume the owner mod id yourmod.
        String examples = section("Examples", "",
            codeBlock("Registry.Tabs:Register(\"ruby\", {\n"
                + "    title = \"Ruby\",\n"
                + "    icon = \"yourmod:ruby\",\n"
                + "    items = {\n"
                + "        \"yourmod:ruby\",\n"
                + "        \"yourmod:ruby_block\",\n"
                + "        \"yourmod:ruby_pickaxe\"\n"
                + "    }\n"
                + "})")
            + "<p>Use <code>GetId</code> when another registry definition needs the full tab id:</p>"
            + codeBlock("local rubyTabId = Registry.Tabs:GetId(\"ruby\")\nprint(rubyTabId) -- yourmod:ruby"));
        return content(
            "Registry Tabs",
            "Creative tab registrations for your mod's items.",
            ctx("Registry.Tabs:Register(\"ruby\", { title = \"Ruby\", icon = \"yourmod:ruby\" })", "registry"),
            methods + properties + behavior + examples);
    }

    /**
     * The scope strings client, common and server in the summary correspond to the three shorthand
     * Register methods listed after the general one.
     */
    private static String registryConfigContent() { return content("Registry Config", "Client/common/server config registrations.", ctx("Registry.Config:Register(\"server\", \"weapons\", schema)", "registry"), section("Methods", "", memberFull("Registry.Config:Register(scope, name, schema)", "void", "Registers a config schema for a given scope.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterCommon(name, schema)", "void", "Registers a common config schema.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterClient(name, schema)", "void", "Registers a client config schema.", flags("registry:Registry")) + memberFull("Registry.Config:RegisterServer(name, schema)", "void", "Registers a server config schema.", flags("registry:Registry")))); }

    /**
     * The example registers a "bullet" damage source and then a projectile that refers to it by
     * the same name. The ctx line repeats that name, so all three must change together.
     */
    private static String registryDamageSourceContent() {
        // Each property row lists a lower-case key and a capitalised key as alternatives, in the
        // same style as the entity properties table.
        return content("Registry.DamageSource", "Damage source registrations that runtime combat and projectile systems can reference by name.", ctx("Registry.DamageSource:Register(\"bullet\", { isProjectile = true })", "registry"),
            section("Methods", "", memberFull("Registry.DamageSource:Register(name, properties)", "void", "Registers a named damage source definition during the registry phase.", flags("registry:Registry")))
            + section("Properties", "", "<table><tr><th>Property</th><th>Type</th><th>Description</th></tr><tr><td>bypassesArmor / BypassesArmor</td><td>boolean</td><td>Damage ignores armor mitigation.</td></tr><tr><td>isFire / IsFire</td><td>boolean</td><td>Marks the damage as fire damage.</td></tr><tr><td>isExplosion / IsExplosion</td><td>boolean</td><td>Marks the damage as explosion damage.</td></tr><tr><td>isMagic / IsMagic</td><td>boolean</td><td>Marks the damage as magic damage.</td></tr><tr><td>isProjectile / IsProjectile</td><td>boolean</td><td>Marks the damage as projectile damage.</td></tr><tr><td>isFall / IsFall</td><td>boolean</td><td>Marks the damage as fall damage.</td></tr><tr><td>isLightning / IsLightning</td><td>boolean</td><td>Marks the damage as lightning damage.</td></tr></table>")
            + section("Example", "", codeBlock("Registry.DamageSource:Register(\"bullet\", {\n    isProjectile = true\n})\n\nRegistry.Projectiles:Register(\"bullet\", {\n    Speed = 90,\n    Damage = 8,\n    DamageSource = \"bullet\"\n})")));
    }
}
