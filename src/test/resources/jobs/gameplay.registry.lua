local Registry = Minecraft:GetService("Registry")
Registry.Items:Register("ruby", {})
Registry.Effects:Register("glow", {color = 0x00FF00, category = "beneficial"})
Registry.DamageSource:Register("acid", {isMagic = true, bypassesArmor = true})
