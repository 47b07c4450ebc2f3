-- Jobs of the gameplay services, run by chat lines "<job> [arg]"; each prints "R <job> ..." lines.
local function G(n) return Minecraft:GetService(n) end
local function out(...) local t = {...}; for i = 1, select("#", ...) do t[i] = tostring(t[i]) end; print("R " .. table.concat(t, " ")) end
local function try(tag, f, ...) local ok, err = pcall(f, ...); out(tag, ok, err) end
local jobs = {}

jobs.title = function(p)
  local T = G("Title")
  T:SetTitle(p, "Big"); T:SetSubtitle(p, "small"); T:SetActionBar(p, "bar")
  T:SetTitleAnimation(p, 1, 3, 2); T:ClearTitle(p); T:ResetTitle(p)
  try("title-bad", function() T:SetTitle({}, "x") end)
end

jobs.bossbar = function(p)
  local B = G("BossBar")
  local b = B:Create("raid", "Raid")
  out("bossbar-new", b:GetColor(), b:GetStyle(), b:GetHealth(), b:IsVisible())
  b:AddPlayer(p); b:SetTitle("Raid!"); b:SetHealth(0.25); b:SetColor("red"); b:SetStyle("notched_10"); b:SetVisible(false)
  local g = B:Get("raid")
  out("bossbar-get", g:GetTitle(), g:GetHealth(), g:GetColor(), g:GetStyle(), g:IsVisible(), #B:GetAll(), B:GetAll()[1].__name)
end
jobs.bossbar_remove = function(p)
  local B = G("BossBar")
  B:Get("raid"):RemovePlayer(p); B:Remove("raid")
  out("bossbar-removed", B:Get("raid"), #B:GetAll())
end
jobs.bossbar_rules = function(p)
  local B = G("BossBar")
  local b = B:Create("r2", "Old")
  b:SetColor("purple"); b:SetStyle("notched_20")
  try("bossbar-color", function() b:SetColor("teal") end)
  try("bossbar-style", function() b:SetStyle("zigzag") end)
  out("bossbar-kept", b:GetColor(), b:GetStyle())
  B:Create("r2", "New")
  out("bossbar-replaced", B:Get("r2"):GetTitle(), B:Get("nope"))
  b:Remove(); out("bossbar-handle-removed", B:Get("r2"):GetTitle()); B:Remove("r2")
end

jobs.score = function(p)
  local S = G("Scoreboard")
  local o = S:CreateObjective("kills", "dummy", "Kills")
  out("score-obj", o.Name, o.DisplayName, o.Criteria, #o.Slots, S:GetObjective("kills").Name)
  S:SetScore("Sam", "kills", 5); S:SetScore("Zed", "kills", 2)
  local list = S:GetScores("kills")
  out("score-set", S:GetScore("Sam", "kills"), #list, list[1].PlayerName, list[1].Score)
  S:ResetScore("Sam", "kills")
  out("score-reset", S:GetScore("Sam", "kills"), S:GetScore("Zed", "kills"), #S:GetScores("kills"))
  local t = S:CreateTeam("blue", "Blue Team")
  S:AddPlayerToTeam("Sam", "blue"); S:AddPlayerToTeam("Zed", "blue")
  out("score-team", t.Name, t.DisplayName, #S:GetTeam("blue").Members)
  S:RemovePlayerFromTeam("Sam", "blue")
  out("score-member", #S:GetTeam("blue").Members, S:GetTeam("blue").Members[1])
end
jobs.score_read = function(p)
  local S = G("Scoreboard")
  local t = S:GetTeam("blue")
  out("score-look", table.concat(S:GetObjective("kills").Slots, ","), t.Prefix, t.Suffix, t.Color)
  S:RemoveTeam("blue"); S:RemoveObjective("kills")
  out("score-gone", S:GetTeam("blue"), S:GetObjective("kills"))
end
jobs.score_rules = function(p)
  local S = G("Scoreboard")
  try("score-criteria", function() S:CreateObjective("x", "no_such_criteria") end)
  try("score-noobj", function() S:SetScore("Sam", "missing", 1) end)
  try("score-noteam", function() S:AddPlayerToTeam("Sam", "missing") end)
  S:CreateObjective("deaths")
  out("score-empty", #S:GetScores("missing"), S:GetScore("Sam", "deaths"), S:GetObjective("deaths").Criteria, S:GetObjective("deaths").DisplayName)
end

jobs.adv = function(p)
  local A = G("Advancements")
  local all = A:GetAllAdvancements()
  local c = A:GetAdvancement("host:collector")
  out("adv-list", #all, all[1].Id, all[2].Title, c.Title, c.Description, c.Parent, #c.Requirements, #c.Requirements[1])
  local function show(tag)
    local pa = A:GetPlayerAdvancements(p)["host:collector"]
    out(tag, pa.Done, pa.Progress.ruby.Done, pa.Progress.emerald.Done, pa.Progress.tool.Done)
  end
  out("adv-grant", A:GrantCriteria(p, "host:collector", "ruby")); show("adv-ruby")
  A:GrantCriteria(p, "host:collector", "tool"); show("adv-tool")
  A:RevokeCriteria(p, "host:collector", "tool"); show("adv-revoked")
  A:GrantAll(p, "host:collector"); show("adv-all")
  A:RevokeAll(p, "host:collector"); show("adv-none")
end
jobs.adv_rules = function(p)
  local A = G("Advancements")
  A:GrantCriteria(p, "host:collector", "emerald"); A:GrantCriteria(p, "host:collector", "tool")
  out("adv-or", A:GetPlayerAdvancements(p)["host:collector"].Done, A:GetPlayerAdvancements(p)["host:root"].Done)
  out("adv-unknown", A:GetAdvancement("host:nothing"), A:GrantCriteria(p, "host:nothing", "x"), A:GetAdvancement("host:root").Parent)
end

jobs.attr = function(p)
  local A = G("Attribute")
  local names = A:GetRegisteredAttributes()
  local a = A:GetAttribute(p, "generic.max_health")
  out("attr-get", #names, names[1], a.Base, a.Value, a.DefaultValue)
  out("attr-set", A:SetBaseValue(p, "minecraft:generic.max_health", 30), A:AddModifier(p, "generic.max_health", "boost", 4))
  a = A:GetAttribute(p, "generic.max_health"); local m = A:GetModifiers(p, "generic.max_health")
  out("attr-mod", a.Base, a.Value, #m, m[1].Name, m[1].Amount, m[1].Operation)
  out("attr-remove", A:RemoveModifier(p, "generic.max_health", "boost"), #A:GetModifiers(p, "generic.max_health"), A:GetAttribute(p, "generic.max_health").Value)
end
jobs.attr_rules = function(p)
  local A = G("Attribute")
  out("attr-unknown", A:GetAttribute(p, "generic.luckiness"), A:SetBaseValue(p, "generic.luckiness", 1),
      A:AddModifier(p, "generic.luckiness", "x", 1), #A:GetModifiers(p, "generic.luckiness"))
  try("attr-entity", function() A:GetAttribute({}, "generic.armor") end)
end

jobs.ench = function(p)
  local E = G("Enchantment")
  local s = G("ItemStackService"):Create("mlua:ruby")
  local all = E:GetAllEnchantments()
  local e = E:GetEnchantment("minecraft:sharpness")
  out("ench-catalogue", #all, all[1].Id, all[1].Name, e.MinLevel, e.MaxLevel, e.Rarity)
  out("ench-add", E:AddEnchantment(s, "minecraft:sharpness", 3), E:AddEnchantment(s, "minecraft:mending"), E:HasEnchantment(s, "minecraft:sharpness"))
  local got = E:GetEnchantments(s)
  out("ench-list", got["minecraft:sharpness"], got["minecraft:mending"])
  out("ench-remove", E:RemoveEnchantment(s, "minecraft:sharpness"), E:HasEnchantment(s, "minecraft:sharpness"), E:HasEnchantment(s, "minecraft:mending"))
end
jobs.ench_rules = function(p)
  local E = G("Enchantment")
  local c = E:GetEnchantment("minecraft:binding_curse")
  out("ench-curse", c.IsCurse, c.IsTreasure, c.Rarity, E:GetEnchantment("minecraft:sharpness").IsCurse)
  try("ench-unknown", function() E:AddEnchantment(G("ItemStackService"):Create("mlua:ruby"), "minecraft:nothing") end)
  out("ench-plain", E:RemoveEnchantment(G("ItemStackService"):Create("mlua:ruby"), "minecraft:sharpness"))
end

jobs.eff = function(p)
  local E = G("PotionEffects")
  local glow = E:Get("mlua:glow")
  out("eff-catalogue", #E:GetAll(), E:Exists("mlua:glow"), E:Exists("speed"), E:Exists("minecraft:nothing"), glow.Id, glow.Color, glow.IsBeneficial, E:Get("minecraft:poison").IsBeneficial)
  out("eff-give", p:GiveEffect("mlua:glow", 100, 2), p:GiveEffect("minecraft:speed"), p:HasEffect("mlua:glow"))
  local list = p:GetEffects()
  out("eff-list", #list, list[1].Id, list[1].Duration, list[1].Amplifier)
  out("eff-remove", p:RemoveEffect("mlua:glow"), p:HasEffect("mlua:glow"), #p:GetEffects())
  p:ClearEffects(); out("eff-clear", #p:GetEffects())
  try("eff-unknown", function() E:Get("minecraft:nothing") end)
end

jobs.combat = function(p)
  local C = G("Combat")
  local acid = C:GetDamageSourceInfo("acid")
  local names = C:GetDamageSourceNames(); table.sort(names)
  out("combat", C:DamageSourceExists("acid"), acid.IsMagic, acid.BypassesArmor, acid.IsFire, table.concat(names, ","), C:DamageSourceExists("lava"), C:GetDamageSourceInfo("lava"))
end

jobs.items = function(p)
  local I, Inv = G("ItemStackService"), G("InventoryService")
  local s = I:Create("mlua:ruby", 3)
  out("items-stack", I:GetId(s), I:GetCount(s), I:IsEmpty(s), I:IsEmpty(I:Empty()), I:GetId(I:Of("mlua:ruby")))
  I:SetCount(s, 5); I:SetNbt(s, "charge", 7)
  local c = I:Clone(s); I:SetCount(c, 1); I:SetNbt(c, "charge", 1)
  out("items-clone", I:GetCount(s), I:GetNbt(s, "charge"), I:GetCount(c), I:GetNbt(c, "charge"))
  out("items-inv", Inv:SetSlot(p, 2, s), I:GetCount(Inv:GetSlot(p, 2)), Inv:AddItem(p, I:Create("mlua:ruby", 2)), I:GetCount(Inv:GetSlot(p, 1)))
  out("items-containers", Inv:GetPlayerInventory(p).__type, Inv:GetEnderChest(p).__type, Inv:GetEnderChest(p):GetSize())
  Inv:Clear(p); out("items-clear", Inv:GetSlot(p, 1), Inv:GetSlot(p, 2))
  -- OpenContainer is a property (the player table maps GetOpenContainer onto it).
  local oc = p.OpenContainer; out("items-open", oc.__type, oc:GetSize() == p:GetOpenContainer():GetSize())
end
jobs.items_rules = function(p)
  local I, Inv = G("ItemStackService"), G("InventoryService")
  try("items-unknown", function() I:Create("minecraft:nothing") end)
  out("items-range", Inv:GetSlot(p, 0), Inv:GetSlot(p, 1000), Inv:SetSlot(p, 0, I:Create("mlua:ruby")), Inv:GetSlot(p.GetName and p:GetName(), 1))
end

jobs.region = function(p)
  local R = G("Region")
  R:CreateBoxRegion("zone", 100, 0, 100, 110, 200, 110)
  R:OnEnter("zone"):Connect(function(a) out("region-enter", a.Region, a.Entity:GetName()) end)
  R:OnWithin("zone"):Connect(function(a) out("region-within", a.Region) end)
  R:OnExit("zone"):Connect(function(a) out("region-exit", a.Region) end)
  out("region-made", #R:GetRegions(), R:GetRegions()[1])
end
jobs.region_in = function(p) p:SetPosition(105, 64, 105) end
jobs.region_count = function(p) local e = G("Region"):GetEntitiesInRegion("zone"); out("region-count", #e, e[1] and e[1]:GetName()) end
jobs.region_out = function(p) p:SetPosition(150, 64, 150) end
jobs.region_remove = function(p) G("Region"):RemoveRegion("zone"); out("region-removed", #G("Region"):GetRegions()) end
jobs.ball = function(p) G("Region"):CreateRegion("ball", 300, 64, 300, 5); p:SetPosition(304, 68, 300) end
jobs.ball_near = function(p) out("ball-corner", #G("Region"):GetEntitiesInRegion("ball")); p:SetPosition(303, 64, 303) end
jobs.ball_count = function(p) out("ball-inside", #G("Region"):GetEntitiesInRegion("ball")); G("Region"):RemoveRegion("ball") end

jobs.quest = function(p)
  local Q = G("Quest")
  Q:CreateQuest("wolves", "Wolves", "Hunt three wolves")
  out("quest-before", Q:IsQuestStarted(p, "wolves"), Q:CompleteQuest(p, "wolves"), Q:IsQuestCompleted(p, "wolves"))
  out("quest-start", Q:StartQuest(p, "wolves"), Q:IsQuestStarted(p, "wolves"), Q:StartQuest(p, "bears"))
  Q:SetObjective(p, "wolves", "killed", 3); Q:SetObjective(p, "wolves", "returned", true)
  out("quest-complete", Q:CompleteQuest(p, "wolves"), Q:IsQuestCompleted(p, "wolves"))
  local q = Q:GetPlayerQuests(p).wolves
  out("quest-progress", q.killed, q.returned, q.__started, q.__completed)
end

jobs.comp = function(p)
  local C = G("Components")
  C:Attach(p, "counter", {State = {ticks = 0},
    onTick = function(e) e.State.ticks = e.State.ticks + 1 end,
    onHurt = function(e) out("comp-hurt", e.Event, e.Amount, e.Source, e.Entity:GetName()) end,
    onInteract = function(e) out("comp-interact", e.Event, e.Player:GetName()) end,
    onDeath = function(e) out("comp-death", e.Event, e.Source) end})
  C:Attach(p, "tag", {})
  local names = C:List(p); table.sort(names)
  out("comp-list", table.concat(names, ","), C:Get(p, "counter").GetState ~= nil, next(C:Get(p, "none")))
end
jobs.comp_state = function(p)
  local C = G("Components")
  out("comp-state", C:Get(p, "counter"):GetState("ticks"))
  C:Remove(p, "tag"); out("comp-removed", #C:List(p), next(C:Get(p, "tag")))
end
jobs.comp_clear = function(p) local C = G("Components"); C:Clear(p); out("comp-cleared", #C:List(p)) end

G("Chat").OnMessage:Connect(function(e)
  local f = jobs[e.Message]
  if f then local ok, err = pcall(f, e.Player); if not ok then out("FAILED", e.Message, err) end end
end)
