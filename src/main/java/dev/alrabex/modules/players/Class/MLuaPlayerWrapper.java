/*
 * Builds the Lua tables that scripts receive for players. playerTable wraps a server-side player
 * with read and write methods, and localPlayerTable wraps the client's own player with mostly
 * read-only methods plus camera and view-mode access. Each table starts from the entity table of
 * MLuaEntityWrapper, is tagged as class "Player" under "Entity", and stores the raw entity under
 * "__entity". Its closures capture the player, so each call reads live state rather than a
 * snapshot. Shared helpers add CFrame methods, inventory and container accessors and vector
 * argument parsing, and luaFn and varArg turn Java exceptions into LuaError. The finished table
 * goes through MLuaServiceProperties.attach, and that result is what callers get.
 */
package dev.alrabex.modules.players.Class;

import dev.alrabex.core.service.MLuaServiceProperties;
import dev.alrabex.math.MLuaVector;
import dev.alrabex.mc.impl.container.MCAbstractContainerMenuImpl;
import dev.alrabex.mc.impl.container.MCContainerImpl;
import dev.alrabex.mc.impl.core.MCComponentImpl;
import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mc.impl.entity.MCPlayerImpl;
import dev.alrabex.mc.impl.entity.MCServerPlayerImpl;
import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.container.MCAbstractContainerMenu;
import dev.alrabex.mcapi.container.MCContainer;
import dev.alrabex.mcapi.core.MCAABB;
import dev.alrabex.mcapi.core.MCComponent;
import dev.alrabex.mcapi.core.MCMutableComponent;
import dev.alrabex.mcapi.core.MCResourceLocation;
import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCLivingEntity;
import dev.alrabex.mcapi.entity.MCLocalPlayer;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.entity.MCServerPlayer;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.sound.MCSoundEvent;
import dev.alrabex.mcapi.sound.MCSoundSource;
import dev.alrabex.mcapi.world.MCGameType;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.minecraft.binding.MLuaClassRegistry;
import dev.alrabex.minecraft.binding.MLuaContainer;
import dev.alrabex.minecraft.binding.MLuaItemWrapper;
import dev.alrabex.minecraft.binding.MLuaMinecraftEnums;
import dev.alrabex.minecraft.binding.MLuaPlayerAbilities;
import dev.alrabex.minecraft.binding.MLuaSlot;
import dev.alrabex.minecraft.client.MLuaCameraController;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.effects.Service.MLuaPotionEffectsService;
import dev.alrabex.runtime.data.MLuaDataManager;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5904;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class MLuaPlayerWrapper {

    /**
     * Resolved once, when the class loads, by findPlayerGetGameProfile. It stays null when no
     * matching method exists; gameProfile then builds a profile from the UUID with an empty name.
     */
    private static final Method PLAYER_GET_GAME_PROFILE = findPlayerGetGameProfile();

    private MLuaPlayerWrapper() {
    }

    /**
     * The entity class table is set up first so that "Entity" exists before "Player" is created
     * with it as parent. The value that call returns is not used.
     */
    public static LuaTable classTable() {
        MLuaEntityWrapper.classTable();
        return MLuaClassRegistry.getOrCreate("Player", "Entity");
    }

    /**
     * Lua colon calls pass the table itself as argument 1, so every varArg closure reads its first
     * real argument at index 2; for example, p:SetHealth(10) has args.arg(2) = 10. The entity
     * table is built first, so any key rawset here replaces an entity method of the same name. The
     * closures capture player and raw, so one table keeps acting on that same player for as long
     * as a script holds it.
     */
    public static LuaTable playerTable(MCServerPlayer player) {
        class_3222 raw = (class_3222) ((MCEntityImpl) player).inner();
        LuaTable table = MLuaEntityWrapper.entityTable(raw);
        MLuaClassRegistry.attachInstance(table, "Player", "Entity");
        table.rawset("__entity", LuaValue.userdataOf(raw));
        // The name comes from the game profile. It is an empty string when the profile's name is
        // null or when no profile method could be resolved.
        table.rawset("GetName", luaFn(() -> LuaValue.valueOf(playerName(player))));
        table.rawset("GetUUID", luaFn(() -> LuaValue.valueOf(player.getUUID().toString())));
        table.rawset("GetUserId", luaFn(() -> LuaValue.valueOf(player.getId())));
        // entityDisplayName is used only when it is not blank. Otherwise this falls back to the
        // profile name, so a player with no custom name still gets text.
        table.rawset("GetDisplayName", luaFn(() -> LuaValue.valueOf(
                !MLuaEntityWrapper.entityDisplayName(player).isBlank() ? MLuaEntityWrapper.entityDisplayName(player) : playerName(player)
        )));
        // The message is parsed as JSON and reduced to its plain string with getString, so any
        // styling in a JSON message is dropped. If parsing throws, for example on ordinary text
        // that is not JSON, the raw text is sent as a literal instead.
        table.rawset("SendMessage", varArg(args -> {
            String rawMsg = args.checkjstring(2);
            class_2561 component;
            try {
                component = class_2561.method_43470(
                        MCComponent.fromJson(rawMsg).getString());
            } catch (Exception e) {
                component = class_2561.method_43470(rawMsg);
            }
            raw.method_43496(component);
            return LuaValue.NONE;
        }));
        // Unlike SendMessage, the parsed component is passed on unchanged, so JSON styling
        // survives. The true flag sends it to the action bar rather than chat.
        table.rawset("SendActionBar", varArg(args -> {
            MCMutableComponent msg;
            try {
                msg = MCComponent.fromJson(args.checkjstring(2));
            } catch (Exception e) {
                msg = MCComponent.literal(args.checkjstring(2));
            }
            player.displayClientMessage(msg, true);
            return LuaValue.NONE;
        }));
        // Does nothing when the player has no connection. Otherwise the text is flattened the same
        // way as SendMessage, wrapped in a new class_5904 and sent through raw.field_13987.
        table.rawset("SendTitle", varArg(args -> {
            if (player.getConnection() != null) {
                String rawText = args.checkjstring(2);
                class_2561 component;
                try {
                    component = class_2561.method_43470(
                            MCComponent.fromJson(rawText).getString());
                } catch (Exception e) {
                    component = class_2561.method_43470(rawText);
                }
                raw.field_13987.method_14364(new class_5904(component));
            }
            return LuaValue.NONE;
        }));
        table.rawset("GetHealth", luaFn(() -> LuaValue.valueOf(player.getHealth())));
        // The Lua number is narrowed to float, and no clamping is done here.
        table.rawset("SetHealth", varArg(args -> {
            player.setHealth((float) args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.rawset("GetMaxHealth", luaFn(() -> LuaValue.valueOf(player.getMaxHealth())));
        table.rawset("GetArmor", luaFn(() -> LuaValue.valueOf(player.getArmorValue())));
        table.rawset("GetFood", luaFn(() -> LuaValue.valueOf(player.getFoodData().getFoodLevel())));
        // SetFood and SetFoodLevel are identical, as are GetFood and GetFoodLevel. checkint raises
        // a LuaError when argument 2 is not a number.
        table.rawset("SetFood", varArg(args -> {
            player.getFoodData().setFoodLevel(args.checkint(2));
            return LuaValue.NONE;
        }));
        table.rawset("GetFoodLevel", luaFn(() -> LuaValue.valueOf(player.getFoodData().getFoodLevel())));
        table.rawset("SetFoodLevel", varArg(args -> {
            player.getFoodData().setFoodLevel(args.checkint(2));
            return LuaValue.NONE;
        }));
        table.rawset("GetSaturation", luaFn(() -> LuaValue.valueOf(player.getFoodData().getSaturationLevel())));
        table.rawset("SetSaturation", varArg(args -> {
            player.getFoodData().setSaturation((float) args.checkdouble(2));
            return LuaValue.NONE;
        }));
        table.rawset("GetExperienceLevel", luaFn(() -> LuaValue.valueOf(player.experienceLevel())));
        table.rawset("GetExperienceProgress", luaFn(() -> LuaValue.valueOf(player.experienceProgress())));
        // GiveExperience adds points, while GiveExperienceLevels adds whole levels; both require
        // an integer argument.
        table.rawset("GiveExperience", varArg(args -> {
            player.giveExperiencePoints(args.checkint(2));
            return LuaValue.NONE;
        }));
        table.rawset("GiveExperienceLevels", varArg(args -> {
            player.giveExperienceLevels(args.checkint(2));
            return LuaValue.NONE;
        }));
        // Counts as online only when a connection exists and the player is alive, so a dead but
        // connected player reports false.
        table.rawset("IsOnline", luaFn(() -> LuaValue.valueOf(player.getConnection() != null && player.isAlive())));
        table.rawset("IsCreative", luaFn(() -> LuaValue.valueOf(player.isCreative())));
        table.rawset("IsSpectator", luaFn(() -> LuaValue.valueOf(player.isSpectator())));
        table.rawset("IsSleeping", luaFn(() -> LuaValue.valueOf(player.isSleeping())));
        table.rawset("IsCrouching", luaFn(() -> LuaValue.valueOf(player.isCrouching())));
        table.rawset("IsSprinting", luaFn(() -> LuaValue.valueOf(player.isSprinting())));
        table.rawset("IsSwimming", luaFn(() -> LuaValue.valueOf(player.isSwimming())));
        // blockPosition is read once per component and returned as a Vector3 through
        // positionTable.
        table.rawset("GetBlockPosition", luaFn(() -> positionTable(
                player.blockPosition().getX(),
                player.blockPosition().getY(),
                player.blockPosition().getZ()
        )));
        table.rawset("GetLookDirection", luaFn(() -> {
            MCVec3 look = MLuaEntityWrapper.lookAngle(player);
            return positionTable(look.x(), look.y(), look.z());
        }));
        table.rawset("GetPosition", luaFn(() -> {
            MCVec3 p = MLuaEntityWrapper.position(player);
            return positionTable(p.x(), p.y(), p.z());
        }));
        // SetPosition and Teleport share positionArgs, so both accept a vector table or three
        // numbers. Only coordinates are passed; rotation and dimension are not.
        table.rawset("SetPosition", varArg(args -> {
            double[] pos = positionArgs(args, 2);
            player.teleportTo(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));
        table.rawset("Teleport", varArg(args -> {
            double[] pos = positionArgs(args, 2);
            player.teleportTo(pos[0], pos[1], pos[2]);
            return LuaValue.NONE;
        }));
        // X holds pitch (getXRot) and Y holds yaw (getYRot), both in degrees; GetRotationRadians
        // converts each with Math.toRadians.
        table.rawset("GetRotation", luaFn(() -> MLuaVector.vector2(player.getXRot(), player.getYRot())));
        table.rawset("GetRotationRadians", luaFn(() -> MLuaVector.vector2(
                Math.toRadians(player.getXRot()), Math.toRadians(player.getYRot())
        )));
        // Only tables are accepted. X and Y are used when they are numbers, with lowercase x and y
        // as the fallback. Radians are converted to degrees before applyRotation; for example, X =
        // π/2 and Y = π give pitch 90 and yaw 180.
        table.rawset("SetRotationRadians", varArg(args -> {
            LuaValue value = args.arg(2);
            if (!value.istable()) {
                throw new LuaError("[MLua] SetRotationRadians expects Vector2(pitch, yaw)");
            }
            LuaTable rotation = value.checktable();
            double pitch = rotation.get("X").isnumber() ? rotation.get("X").todouble() : rotation.get("x").checkdouble();
            double yaw = rotation.get("Y").isnumber() ? rotation.get("Y").todouble() : rotation.get("y").checkdouble();
            MLuaEntityWrapper.applyRotation(player, MLuaVector.vector2(Math.toDegrees(pitch), Math.toDegrees(yaw)));
            return LuaValue.NONE;
        }));
        // Takes two separate numbers rather than a Vector2. Argument 2 goes to setYRot and
        // argument 3 goes to setXRot.
        table.rawset("SetRotation", varArg(args -> {
            player.setYRot((float) args.checkdouble(2));
            player.setXRot((float) args.checkdouble(3));
            return LuaValue.NONE;
        }));
        // Adds GetCFrame, SetCFrame, GetLookVector and LookAt, the same set the local table
        // receives.
        addCFrameMethods(table, player);
        // The eye frame takes X and Z from the player but Y from raw.method_23320(), and is
        // oriented along the current look vector.
        table.rawset("GetEyeCFrame", luaFn(() -> {
            MCVec3 look = MLuaEntityWrapper.lookAngle(player);
            return dev.alrabex.math.MLuaCFrame.fromEntity(
                    player.getX(), raw.method_23320(), player.getZ(),
                    look.x(), look.y(), look.z()
            ).toLua();
        }));
        // Exists so a server script gets an explanatory error rather than calling a nil field; the
        // local table supplies the working version.
        table.rawset("GetCameraCFrame", varArg(args -> {
            throw new LuaError("[MLua] player:GetCameraCFrame() is client-side only. Use Minecraft:GetService(\"Camera\") in a .client.lua script.");
        }));
        table.rawset("GetVelocity", luaFn(() -> {
            MCVec3 v = player.getDeltaMovement();
            return positionTable(v.x(), v.y(), v.z());
        }));
        table.rawset("SetVelocity", varArg(args -> {
            // positionArgs accepts both forms, so SetVelocity(Vector3(0, 1, 0)) and SetVelocity(0,
            // 1, 0) both set the motion to (0, 1, 0) before setHurtMarked(true) is applied.
            double[] vel = positionArgs(args, 2);
            player.setDeltaMovement(MCVec3.of(vel[0], vel[1], vel[2]));
            player.setHurtMarked(true);
            return LuaValue.NONE;
        }));
        // Straight-line distance from the player's position to a point read by positionArgs. For
        // example, the player at (0, 64, 0) and a target at (3, 64, 4) give sqrt(9 + 0 + 16) = 5.
        table.rawset("DistanceTo", varArg(args -> {
            double[] other = positionArgs(args, 2);
            MCVec3 p = MLuaEntityWrapper.position(player);
            double dx = p.x() - other[0];
            double dy = p.y() - other[1];
            double dz = p.z() - other[2];
            return LuaValue.valueOf(Math.sqrt(dx * dx + dy * dy + dz * dz));
        }));
        table.rawset("GetGameMode", luaFn(() -> getGameModeLua(player)));
        // The argument goes through MLuaMinecraftEnums.resolveGameMode. The name from its
        // method_8381() is then mapped with MCGameType.byName before it is applied.
        table.rawset("SetGameMode", varArg(args -> {
            MCGameType type = MCGameType.byName(
                    MLuaMinecraftEnums.resolveGameMode(args.arg(2)).method_8381());
            player.setGameMode(type);
            return LuaValue.NONE;
        }));
        // Argument 2 must be an integer permission level; the boolean from hasPermissions is
        // returned.
        table.rawset("HasPermission", varArg(args ->
                LuaValue.valueOf(player.hasPermissions(args.checkint(2)))));
        // False when there is no server. Otherwise the op list is checked with the profile from
        // gameProfile, which may be a UUID-only profile with an empty name.
        table.rawset("IsOperator", luaFn(() -> LuaValue.valueOf(
                player.getServer() != null && player.getServer().getPlayerList().isOp(gameProfile(player))
        )));
        // The inventory stores selection 0-based; adding 1 lets Lua see 1 through 9.
        table.rawset("GetSelectedSlot", luaFn(() -> LuaValue.valueOf(player.getInventory().getSelected() + 1)));
        table.rawset("SetSelectedSlot", varArg(args -> {
            // Converts back to 0-based and rejects anything outside the hotbar. For example,
            // SetSelectedSlot(9) stores 8, while SetSelectedSlot(0) or SetSelectedSlot(10) raises
            // a LuaError.
            int slot = args.checkint(2) - 1;
            if (slot < 0 || slot >= 9) {
                throw new LuaError("[MLua] Selected slot must be between 1 and 9.");
            }
            player.getInventory().setSelected(slot);
            return LuaValue.NONE;
        }));
        table.rawset("GetHeldItem", varArg(args -> heldItem(player.getMainHandItem())));
        table.rawset("GetOffhandItem", varArg(args -> heldItem(player.getOffhandItem())));
        // On server tables both view-mode accessors only raise errors; the local table implements
        // them through MLuaCameraController.
        table.rawset("GetViewMode", varArg(args -> {
            throw new LuaError("[MLua] Player.ViewMode is client-side only for server player tables.");
        }));
        table.rawset("SetViewMode", varArg(args -> {
            throw new LuaError("[MLua] Player.ViewMode can only be written from a .client.lua script.");
        }));
        // Accepts either a table with Id and an optional Count, or an id string with an optional
        // count; both forms default the count to 1. The id goes through
        // MLuaResourceLocations.parse and a registry lookup that yields an Optional. An unknown id
        // raises a LuaError before anything is added.
        table.rawset("GiveItem", varArg(args -> {
            LuaValue arg = args.arg(2);
            if (arg.istable()) {
                // p:GiveItem(itemTable) with Id and optional Count
                LuaValue idVal = arg.get("Id");
                LuaValue countVal = arg.get("Count");
                if (idVal.isnil()) throw new LuaError("[MLua] Item table missing Id");
                String idx = idVal.tojstring();
                int count = countVal.isnil() ? 1 : countVal.checkint();
                class_1792 item = class_7923.field_41178.method_17966(MLuaResourceLocations.parse(idx)).orElse(null);
                if (item == null) throw new LuaError("[MLua] Unknown item: " + idx);
                player.addItem(MCItemStackImpl.fromReal(new class_1799(item, count)));
            } else {
                // p:GiveItem(id, count)
                String id = arg.checkjstring();
                int count = args.optint(3, 1);
                class_1792 item = class_7923.field_41178.method_17966(MLuaResourceLocations.parse(id)).orElse(null);
                if (item == null) throw new LuaError("[MLua] Unknown item: " + id);
                player.addItem(MCItemStackImpl.fromReal(new class_1799(item, count)));
            }
            return LuaValue.NONE;
        }));
        // This entry does not last. attachInventoryMethods below runs with includeMutationMethods
        // true and rawsets its own ClearInventory over this key, so that version is the one
        // scripts call.
        table.rawset("ClearInventory", luaFn(() -> {
            player.getInventory().clearContent();
            return LuaValue.NONE;
        }));
        // Server tables get writable containers and the mutation methods; the local table passes
        // false for both flags.
        attachInventoryMethods(table, player, true, true);
        // The slot is 1-based over the whole container. An out-of-range slot returns nil instead
        // of raising, and a nil item empties the slot. Any other value is converted with
        // MLuaItemWrapper.toItemStack.
        table.rawset("SetSlot", varArg(args -> {
            int slot = args.checkint(2) - 1;
            LuaValue itemVal = args.arg(3);
            if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
                return LuaValue.NIL;
            }
            if (itemVal.isnil()) {
                player.getInventory().setItem(slot, MCItemStack.EMPTY);
            } else {
                player.getInventory().setItem(slot, MCItemStackImpl.fromReal(MLuaItemWrapper.toItemStack(itemVal)));
            }
            return LuaValue.NONE;
        }));
        // Goes through setInventorySlot, which checks against the full container size rather than
        // only the first nine slots, so it accepts the same range as SetSlot.
        table.rawset("SetHotbarSlot", varArg(args -> setInventorySlot(player, args.checkint(2), args.arg(3))));
        // Armor slots are numbered 1 through 4. Out of range returns nil; otherwise slot - 1
        // indexes the armor list in setArmorSlot.
        table.rawset("SetArmorSlot", varArg(args -> {
            int slot = args.checkint(2);
            if (slot < 1 || slot > 4) return LuaValue.NIL;
            setArmorSlot(player, slot - 1, args.arg(3));
            return LuaValue.NONE;
        }));
        // Writes index 0 of the raw inventory's field_7544 list directly; nil stores
        // class_1799.field_8037 instead of a converted item.
        table.rawset("SetOffhandSlot", varArg(args -> {
            class_1657 rawPlayer = (class_1657) ((MCEntityImpl) player).inner();
            rawPlayer.method_31548().field_7544.set(0,
                    args.arg(2).isnil() ? class_1799.field_8037 : MLuaItemWrapper.toItemStack(args.arg(2)));
            return LuaValue.NONE;
        }));
        table.rawset("GetAbilities", luaFn(() ->
                MLuaPlayerAbilities.abilitiesTable((class_1657) ((MCEntityImpl) player).inner())));
        // GetWorld, GetLevel and GetDimension return the same string, built from
        // raw.method_51469().
        table.rawset("GetWorld", luaFn(() -> LuaValue.valueOf(
                raw.method_51469().method_27983().method_29177().toString())));
        table.rawset("GetLevel", luaFn(() -> LuaValue.valueOf(
                raw.method_51469().method_27983().method_29177().toString())));
        table.rawset("GetDimension", luaFn(() -> LuaValue.valueOf(
                raw.method_51469().method_27983().method_29177().toString())));
        // Collects only living entities inside the player's bounding box inflated by radius. The
        // test is the box alone, with no distance check, so entities near its corners can be
        // farther away than radius. i advances only on a match, so the results get consecutive
        // indices from 1.
        table.rawset("GetNearbyEntities", varArg(args -> {
            double radius = args.checkdouble(2);
            MCAABB box = player.getBoundingBox().inflate(radius);
            LuaTable list = new LuaTable();
            int i = 1;
            for (MCEntity e : player.level().getEntities(player, box)) {
                if (e instanceof MCLivingEntity le) {
                    list.set(i++, MLuaEntityWrapper.entityTable(
                            (class_1309) ((MCEntityImpl) le).inner()));
                }
            }
            return list;
        }));
        // Queries the raw level instead of the MCLevel wrapper. This lets the query filter by
        // class_3222 and exclude this player by identity in the predicate. Each match is wrapped
        // in a complete new playerTable, so the cost grows with the number of nearby players.
        table.rawset("GetNearbyPlayers", varArg(args -> {
            double radius = args.checkdouble(2);
            MCAABB box = player.getBoundingBox().inflate(radius);
            LuaTable list = new LuaTable();
            int i = 1;
            // Use raw method to get other players within box, then wrap each
            class_1937 rawLevel = ((MCLevelImpl) player.level()).inner();
            // The raw query takes a class_238, so the inflated box is rebuilt from its six bounds.
            class_238 rawBox = new class_238(box.minX(), box.minY(), box.minZ(),
                    box.maxX(), box.maxY(), box.maxZ());
            for (class_3222 e : rawLevel.method_8390(class_3222.class, rawBox,
                    (class_3222 p) -> p != raw)) {
                list.set(i++, playerTable(MCServerPlayerImpl.fromReal(e)));
            }
            return list;
        }));
        // The whole Varargs, self at index 1 included, is handed to giveEffect, which reads its
        // own arguments.
        table.rawset("GiveEffect", varArg(args ->
                MLuaPotionEffectsService.giveEffect((class_1309) ((MCEntityImpl) player).inner(), args)));
        // RemoveEffect and HasEffect both resolve the effect from argument 2 with resolveFromLua
        // and return the boolean result of the raw call.
        table.rawset("RemoveEffect", varArg(args -> {
            class_1309 rawEntity = (class_1309) ((MCEntityImpl) player).inner();
            return LuaValue.valueOf(rawEntity.method_6016(
                    MLuaPotionEffectsService.resolveFromLua(args.arg(2))));
        }));
        table.rawset("HasEffect", varArg(args -> {
            class_1309 rawEntity = (class_1309) ((MCEntityImpl) player).inner();
            return LuaValue.valueOf(rawEntity.method_6059(
                    MLuaPotionEffectsService.resolveFromLua(args.arg(2))));
        }));
        table.rawset("GetEffects", luaFn(() ->
                MLuaPotionEffectsService.effectsTable((class_1309) ((MCEntityImpl) player).inner())));
        table.rawset("ClearEffects", luaFn(() -> {
            class_1309 rawEntity = (class_1309) ((MCEntityImpl) player).inner();
            rawEntity.method_6012();
            return LuaValue.NONE;
        }));
        // The id must be found in the sound registry, or a LuaError is raised. The registry entry
        // only serves as that check; the sound played is built from the parsed location with
        // MCSoundEvent.create, in the PLAYERS source. Volume and pitch default to 1.0.
        table.rawset("PlaySound", varArg(args -> {
            MCResourceLocation loc = MCResourceLocation.parse(args.checkjstring(2));
            class_2960 rawLoc = new class_2960(loc.getNamespace(), loc.getPath());
            class_3414 rawSound = class_7923.field_41172.method_10223(rawLoc);
            if (rawSound == null) {
                throw new LuaError("[MLua] Unknown sound: " + args.checkjstring(2));
            }
            float volume = (float) args.optdouble(3, 1.0);
            float pitch = (float) args.optdouble(4, 1.0);
            player.playNotifySound(MCSoundEvent.create(loc), MCSoundSource.PLAYERS, volume, pitch);
            return LuaValue.NONE;
        }));
        // Server tables pass true as the second argument to playerPersistentData, while the local
        // table passes false.
        table.rawset("GetPersistentData", luaFn(() -> MLuaDataManager.playerPersistentData(raw, true)));
        table.rawset("GetSyncedData", luaFn(() -> MLuaDataManager.playerSyncedData(raw)));
        // SetData, GetData and RemoveData fetch the persistent table and call its Set, Get or
        // Remove field with that table as the first argument, as a colon call would. The key must
        // be a string; the value given to SetData can be any Lua value, including nil.
        table.rawset("SetData", varArg(args -> {
            LuaTable persistent = MLuaDataManager.playerPersistentData(raw, true);
            persistent.get("Set").call(persistent, LuaValue.valueOf(args.checkjstring(2)), args.arg(3));
            return LuaValue.NONE;
        }));
        table.rawset("GetData", varArg(args -> {
            LuaTable persistent = MLuaDataManager.playerPersistentData(raw, true);
            return persistent.get("Get").call(persistent, LuaValue.valueOf(args.checkjstring(2)));
        }));
        table.rawset("RemoveData", varArg(args -> {
            LuaTable persistent = MLuaDataManager.playerPersistentData(raw, true);
            persistent.get("Remove").call(persistent, LuaValue.valueOf(args.checkjstring(2)));
            return LuaValue.NONE;
        }));
        // Callers receive whatever attach returns, not necessarily the table built above.
        return MLuaServiceProperties.attach(table);
    }

    /**
     * Follows the same base steps as playerTable but adds far fewer setters; only rotation, CFrame
     * and view mode can be changed. IsLocalPlayer is stored as a plain boolean rather than a
     * function, so scripts read p.IsLocalPlayer instead of calling it.
     */
    public static LuaTable localPlayerTable(MCLocalPlayer player) {
        class_746 raw = (class_746) ((MCEntityImpl) player).inner();
        LuaTable table = MLuaEntityWrapper.entityTable(raw);
        MLuaClassRegistry.attachInstance(table, "Player", "Entity");
        table.rawset("__entity", LuaValue.userdataOf(raw));
        table.rawset("IsLocalPlayer", LuaValue.TRUE);
        table.rawset("GetName", luaFn(() -> LuaValue.valueOf(playerName(player))));
        table.rawset("GetUUID", luaFn(() -> LuaValue.valueOf(player.getUUID().toString())));
        table.rawset("GetDisplayName", luaFn(() -> LuaValue.valueOf(
                !MLuaEntityWrapper.entityDisplayName(player).isBlank() ? MLuaEntityWrapper.entityDisplayName(player) : playerName(player)
        )));
        // The text is flattened like the server version. It is then shown through the chat HUD
        // reached from MLuaMinecraftClient.instance() when field_1705 and its method_1743() are
        // present. When either is missing, or anything throws, it falls back to
        // displayClientMessage with the chat flag false.
        table.rawset("SendMessage", varArg(args -> {
            String rawMsg = args.checkjstring(2);
            class_2561 component;
            try {
                component = class_2561.method_43470(MCComponent.fromJson(rawMsg).getString());
            } catch (Exception e) {
                component = class_2561.method_43470(rawMsg);
            }
            try {
                net.minecraft.class_310 minecraft = MLuaMinecraftClient.instance();
                if (minecraft.field_1705 != null && minecraft.field_1705.method_1743() != null) {
                    minecraft.field_1705.method_1743().method_1812(component);
                } else {
                    player.displayClientMessage(MCComponentImpl.fromReal(component), false);
                }
            } catch (Exception e) {
                player.displayClientMessage(MCComponentImpl.fromReal(component), false);
            }
            return LuaValue.NONE;
        }));
        // Unlike the server SendActionBar, this flattens JSON to plain text. It then tries
        // showActionBar, and on any exception uses displayClientMessage with the overlay flag
        // true.
        table.rawset("SendActionBar", varArg(args -> {
            class_2561 component;
            try {
                component = class_2561.method_43470(
                        MCComponent.fromJson(args.checkjstring(2)).getString());
            } catch (Exception e) {
                component = class_2561.method_43470(args.checkjstring(2));
            }
            try {
                MLuaMinecraftClient.showActionBar(component);
            } catch (Exception e) {
                player.displayClientMessage(MCComponentImpl.fromReal(component), true);
            }
            return LuaValue.NONE;
        }));
        table.rawset("GetHealth", luaFn(() -> LuaValue.valueOf(player.getHealth())));
        table.rawset("GetMaxHealth", luaFn(() -> LuaValue.valueOf(player.getMaxHealth())));
        table.rawset("GetArmor", luaFn(() -> LuaValue.valueOf(player.getArmorValue())));
        table.rawset("GetFood", luaFn(() -> LuaValue.valueOf(player.getFoodData().getFoodLevel())));
        table.rawset("GetFoodLevel", luaFn(() -> LuaValue.valueOf(player.getFoodData().getFoodLevel())));
        table.rawset("GetSaturation", luaFn(() -> LuaValue.valueOf(player.getFoodData().getSaturationLevel())));
        table.rawset("GetExperienceLevel", luaFn(() -> LuaValue.valueOf(player.experienceLevel())));
        table.rawset("GetExperienceProgress", luaFn(() -> LuaValue.valueOf(player.experienceProgress())));
        table.rawset("IsCreative", luaFn(() -> LuaValue.valueOf(player.isCreative())));
        table.rawset("IsSpectator", luaFn(() -> LuaValue.valueOf(player.isSpectator())));
        table.rawset("IsSleeping", luaFn(() -> LuaValue.valueOf(player.isSleeping())));
        table.rawset("IsCrouching", luaFn(() -> LuaValue.valueOf(player.isCrouching())));
        table.rawset("IsSprinting", luaFn(() -> LuaValue.valueOf(player.isSprinting())));
        table.rawset("IsSwimming", luaFn(() -> LuaValue.valueOf(player.isSwimming())));
        // Only liveness is checked; the local table has no connection test.
        table.rawset("IsOnline", luaFn(() -> LuaValue.valueOf(player.isAlive())));
        table.rawset("GetBlockPosition", luaFn(() -> positionTable(
                player.blockPosition().getX(),
                player.blockPosition().getY(),
                player.blockPosition().getZ()
        )));
        table.rawset("GetLookDirection", luaFn(() -> {
            MCVec3 look = MLuaEntityWrapper.lookAngle(player);
            return positionTable(look.x(), look.y(), look.z());
        }));
        table.rawset("GetPosition", luaFn(() -> {
            MCVec3 p = MLuaEntityWrapper.position(player);
            return positionTable(p.x(), p.y(), p.z());
        }));
        table.rawset("GetRotation", luaFn(() -> MLuaVector.vector2(player.getXRot(), player.getYRot())));
        table.rawset("GetRotationRadians", luaFn(() -> MLuaVector.vector2(
                Math.toRadians(player.getXRot()), Math.toRadians(player.getYRot())
        )));
        table.rawset("SetRotationRadians", varArg(args -> {
            LuaValue value = args.arg(2);
            if (!value.istable()) {
                throw new LuaError("[MLua] SetRotationRadians expects Vector2(pitch, yaw)");
            }
            LuaTable rotation = value.checktable();
            double pitch = rotation.get("X").isnumber() ? rotation.get("X").todouble() : rotation.get("x").checkdouble();
            double yaw = rotation.get("Y").isnumber() ? rotation.get("Y").todouble() : rotation.get("y").checkdouble();
            MLuaEntityWrapper.applyRotation(player, MLuaVector.vector2(Math.toDegrees(pitch), Math.toDegrees(yaw)));
            return LuaValue.NONE;
        }));
        // Argument 2 is passed straight to applyRotation, so this form takes one value, whereas
        // the server version takes two numbers.
        table.rawset("SetRotation", varArg(args -> {
            MLuaEntityWrapper.applyRotation(player, args.arg(2));
            return LuaValue.NONE;
        }));
        table.rawset("GetVelocity", luaFn(() -> {
            MCVec3 v = player.getDeltaMovement();
            return positionTable(v.x(), v.y(), v.z());
        }));
        addCFrameMethods(table, player);
        table.rawset("GetEyeCFrame", luaFn(() -> {
            MCVec3 look = MLuaEntityWrapper.lookAngle(player);
            return dev.alrabex.math.MLuaCFrame.fromEntity(
                    player.getX(), raw.method_23320(), player.getZ(),
                    look.x(), look.y(), look.z()
            ).toLua();
        }));
        // Camera frame, view mode and its setter all go through MLuaCameraController, which the
        // server table's error messages reserve for client scripts.
        table.rawset("GetCameraCFrame", luaFn(() -> MLuaCameraController.getCFrame().toLua()));
        table.rawset("GetViewMode", luaFn(() -> LuaValue.valueOf(MLuaCameraController.getViewMode())));
        table.rawset("SetViewMode", varArg(args -> {
            MLuaCameraController.setViewMode(args.checkjstring(2));
            return LuaValue.NONE;
        }));
        // Reads the level from raw.field_17892, where the server version calls method_51469().
        table.rawset("GetWorld", luaFn(() -> LuaValue.valueOf(
                raw.field_17892.method_27983().method_29177().toString())));
        table.rawset("GetLevel", luaFn(() -> LuaValue.valueOf(
                raw.field_17892.method_27983().method_29177().toString())));
        table.rawset("GetDimension", luaFn(() -> LuaValue.valueOf(
                raw.field_17892.method_27983().method_29177().toString())));
        table.rawset("GetPersistentData", luaFn(() -> MLuaDataManager.playerPersistentData(raw, false)));
        table.rawset("GetSyncedData", luaFn(() -> MLuaDataManager.playerSyncedData(raw)));
        // Reads from the client's field_1761. It returns "unknown" when that field is null or when
        // the conversion throws, so this call never raises for a missing source.
        table.rawset("GetGameMode", luaFn(() -> {
            net.minecraft.class_310 mc = MLuaMinecraftClient.instance();
            if (mc.field_1761 != null) {
                try {
                    return MLuaMinecraftEnums.gameModeOf(mc.field_1761.method_2920());
                } catch (Exception ignored) {
                    return LuaValue.valueOf("unknown");
                }
            }
            return LuaValue.valueOf("unknown");
        }));
        table.rawset("GetHeldItem", luaFn(() -> heldItem(player.getMainHandItem())));
        table.rawset("GetOffhandItem", luaFn(() -> heldItem(player.getOffhandItem())));
        // Read-only containers, and no ClearInventory or SetInventory.
        attachInventoryMethods(table, player, false, false);
        table.rawset("GetSelectedSlot", luaFn(() -> LuaValue.valueOf(player.getInventory().getSelected() + 1)));
        table.rawset("GetEffects", luaFn(() ->
                MLuaPotionEffectsService.effectsTable((class_1309) ((MCEntityImpl) player).inner())));
        // The same box query as the server version: living entities only, with consecutive indices
        // from 1.
        table.rawset("GetNearbyEntities", varArg(args -> {
            double radius = args.checkdouble(2);
            MCAABB box = player.getBoundingBox().inflate(radius);
            LuaTable list = new LuaTable();
            int i = 1;
            for (MCEntity e : player.level().getEntities(player, box)) {
                if (e instanceof MCLivingEntity le) {
                    list.set(i++, MLuaEntityWrapper.entityTable(
                            (class_1309) ((MCEntityImpl) le).inner()));
                }
            }
            return list;
        }));
        return MLuaServiceProperties.attach(table);
    }

    /**
     * Every Vector3 these tables return (positions, look directions, velocity) is built here.
     */
    public static LuaTable positionTable(double x, double y, double z) {
        return MLuaVector.vector3(x, y, z);
    }

    /**
     * Takes an MCEntity so that both the server player and the local player can share these four
     * methods.
     */
    private static void addCFrameMethods(LuaTable table, MCEntity base) {
        table.rawset("GetCFrame", luaFn(() -> MLuaEntityWrapper.cframe(base).toLua()));
        table.rawset("SetCFrame", varArg(args -> {
            MLuaEntityWrapper.applyCFrame(base, dev.alrabex.math.MLuaCFrame.fromLua(args.arg(2)));
            return LuaValue.NONE;
        }));
        table.rawset("GetLookVector", luaFn(() -> {
            MCVec3 look = MLuaEntityWrapper.lookAngle(base);
            return positionTable(look.x(), look.y(), look.z());
        }));
        // The target comes from MLuaEntityWrapper.targetPosition. MLuaCFrame.lookAt builds a frame
        // starting at the current position and pointing toward that target, which applyCFrame then
        // applies.
        table.rawset("LookAt", varArg(args -> {
            double[] target = MLuaEntityWrapper.targetPosition(args.arg(2));
            MCVec3 p = MLuaEntityWrapper.position(base);
            MLuaEntityWrapper.applyCFrame(base, dev.alrabex.math.MLuaCFrame.lookAt(
                    p.x(), p.y(), p.z(), target[0], target[1], target[2]));
            return LuaValue.NONE;
        }));
    }

    /**
     * Reads either a vector table at index or three numbers at index, index + 1 and index + 2. For
     * example, p:Teleport(1, 2, 3) with index 2 yields {1, 2, 3}. A missing or non-numeric
     * component raises a LuaError from checkdouble.
     */
    public static double[] positionArgs(Varargs args, int index) {
        LuaValue first = args.arg(index);
        if (first.istable()) {
            LuaTable vector = first.checktable();
            // Accept either upper- or lower-case component keys
            return new double[]{
                    vector.get("X").isnumber() ? vector.get("X").todouble() : vector.get("x").checkdouble(),
                    vector.get("Y").isnumber() ? vector.get("Y").todouble() : vector.get("y").checkdouble(),
                    vector.get("Z").isnumber() ? vector.get("Z").todouble() : vector.get("z").checkdouble(),
            };
        }
        return new double[]{args.checkdouble(index), args.checkdouble(index + 1), args.checkdouble(index + 2)};
    }

    /**
     * Invokes the resolved method on the raw player. Any reflective failure is swallowed, and the
     * fallback profile uses the UUID and an empty name.
     */
    private static com.mojang.authlib.GameProfile gameProfile(MCPlayer player) {
        if (PLAYER_GET_GAME_PROFILE != null) {
            try {
                return (com.mojang.authlib.GameProfile) PLAYER_GET_GAME_PROFILE.invoke(((MCPlayerImpl) player).inner());
            } catch (Exception ignored) {
            }
        }
        return new com.mojang.authlib.GameProfile(player.getUUID(), "");
    }

    /**
     * Never returns null: a null profile name becomes an empty string.
     */
    private static String playerName(MCPlayer player) {
        var profile = gameProfile(player);
        String name = profile.getName();
        return name != null ? name : "";
    }

    /**
     * Name lookups come first and are kept only when the method returns GameProfile. Failing that,
     * every public method of class_1657, inherited ones included, is scanned for the first no-arg
     * method returning GameProfile. getMethods has no defined order, so if several methods match,
     * which one is chosen is not fixed. Returns null when nothing matches.
     */
    private static Method findPlayerGetGameProfile() {
        for (String name : List.of(
                "getGameProfile",
                "getGameProfile")) {
            try {
                var m = class_1657.class.getMethod(name);
                if (m.getReturnType() != com.mojang.authlib.GameProfile.class) continue;
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Fall back to any no-arg public method returning a GameProfile
        for (var m : class_1657.class.getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() == com.mojang.authlib.GameProfile.class) {
                m.setAccessible(true);
                return m;
            }
        }
        return null;
    }

    /**
     * Converts raw.field_13974.method_14257() with MLuaMinecraftEnums.gameModeOf.
     */
    private static LuaValue getGameModeLua(MCServerPlayer player) {
        class_3222 raw = (class_3222) ((MCEntityImpl) player).inner();
        return MLuaMinecraftEnums.gameModeOf(raw.field_13974.method_14257());
    }

    /**
     * An empty stack (which fromReal gives as null) is returned as nil, not as an empty item table.
     */
    private static LuaValue heldItem(MCItemStack stack) {
        return stack == null || stack.isEmpty() ? LuaValue.NIL
                : MLuaItemWrapper.itemTable(((MCItemStackImpl) stack).inner());
    }

    /**
     * Lua slots are 1-based, so slot 1 writes index 0. Out of range returns nil and success
     * returns NONE; a nil item stores MCItemStack.EMPTY.
     */
    private static LuaValue setInventorySlot(MCPlayer player, int slot, LuaValue itemValue) {
        int rawIndex = slot - 1;
        if (rawIndex < 0 || rawIndex >= player.getInventory().getContainerSize()) {
            return LuaValue.NIL;
        }
        player.getInventory().setItem(rawIndex, itemValue.isnil()
                ? MCItemStack.EMPTY
                : MCItemStackImpl.fromReal(MLuaItemWrapper.toItemStack(itemValue)));
        return LuaValue.NONE;
    }

    /**
     * armorIndex is already 0-based, and no range check is done here; SetArmorSlot checks 1 to 4
     * before calling.
     */
    private static void setArmorSlot(MCPlayer player, int armorIndex, LuaValue itemValue) {
        class_1657 raw = (class_1657) ((MCEntityImpl) player).inner();
        raw.method_31548().field_7548.set(armorIndex,
                itemValue.isnil() ? class_1799.field_8037 : MLuaItemWrapper.toItemStack(itemValue));
    }

    /**
     * writable is passed to every container and slot table, while includeMutationMethods decides
     * whether ClearInventory and SetInventory are added. The raw player and inventory are resolved
     * once, here, so every closure keeps targeting those same objects.
     */
    private static void attachInventoryMethods(LuaTable table, MCPlayer player,
                                              boolean writable, boolean includeMutationMethods) {
        class_1657 rawPlayer = (class_1657) ((MCEntityImpl) player).inner();
        class_1661 rawInventory = rawPlayer.method_31548();

        // Inventory and GetInventory share this one wrapper made at attach time. The ender chest
        // and open-container accessors wrap anew on each call, so they follow whichever menu is
        // open at that moment.
        MCContainer invContainer = MCContainerImpl.fromReal(rawInventory);
        table.rawset("Inventory", luaFn(() -> MLuaContainer.containerTable(invContainer, writable)));
        table.rawset("EnderChest", luaFn(() ->
                MLuaContainer.containerTable(MCContainerImpl.fromReal(rawPlayer.method_7274()), writable)));
        table.rawset("OpenContainer", luaFn(() ->
                MLuaContainer.containerTable(
                        MCAbstractContainerMenuImpl.fromReal(rawPlayer.field_7512),
                        MCComponent.literal(containerTitle(MCAbstractContainerMenuImpl.fromReal(rawPlayer.field_7512))),
                        writable)));
        table.rawset("GetInventory", luaFn(() -> MLuaContainer.containerTable(invContainer, writable)));
        // The slot table gets getter and setter closures over rawIndex rather than a copied stack,
        // so later reads see the slot's current contents. For example, GetSlot(1) binds raw index
        // 0, and GetSlot(0) returns nil.
        table.rawset("GetSlot", varArg(args -> {
            int slot = args.checkint(2);
            int rawIndex = slot - 1;
            if (rawIndex < 0 || rawIndex >= rawInventory.method_5439()) {
                return LuaValue.NIL;
            }
            return MLuaSlot.slotTable(
                    () -> MCItemStackImpl.fromReal(rawInventory.method_5438(rawIndex)),
                    () -> rawIndex,
                    slot,
                    (MCItemStack stack) -> rawInventory.method_5447(rawIndex, ((MCItemStackImpl) stack).inner()),
                    writable
            );
        }));
        table.rawset("GetInventorySize", luaFn(() -> LuaValue.valueOf(rawInventory.method_5439())));
        // The loop index is copied into resolvedRawIndex because a lambda can only capture
        // effectively final locals. Lua slots 1 through 9 map to raw indices 0 through 8.
        table.rawset("GetHotbar", luaFn(() -> {
            LuaTable hotbar = new LuaTable();
            for (int rawIndex = 0; rawIndex < 9; rawIndex++) {
                int resolvedRawIndex = rawIndex;
                int slot = resolvedRawIndex + 1;
                hotbar.set(slot, MLuaSlot.slotTable(
                        () -> MCItemStackImpl.fromReal(rawInventory.method_5438(resolvedRawIndex)),
                        () -> resolvedRawIndex,
                        slot,
                        (MCItemStack stack) -> rawInventory.method_5447(resolvedRawIndex, ((MCItemStackImpl) stack).inner()),
                        writable
                ));
            }
            return hotbar;
        }));
        // There is one entry per armor list element. The reported index is 36 plus its position,
        // so armor slot 1 reports 36 and slot 3 reports 38, while reads and writes go to the armor
        // list itself.
        table.rawset("GetArmorContents", luaFn(() -> {
            LuaTable armor = new LuaTable();
            for (int armorIndex = 0; armorIndex < rawInventory.field_7548.size(); armorIndex++) {
                int resolvedArmorIndex = armorIndex;
                int slot = resolvedArmorIndex + 1;
                int rawIndex = 36 + resolvedArmorIndex;
                armor.set(slot, MLuaSlot.slotTable(
                        () -> MCItemStackImpl.fromReal(rawInventory.field_7548.get(resolvedArmorIndex)),
                        () -> rawIndex,
                        slot,
                        (MCItemStack stack) -> rawInventory.field_7548.set(resolvedArmorIndex, ((MCItemStackImpl) stack).inner()),
                        writable
                ));
            }
            return armor;
        }));
        // A single slot over index 0 of field_7544, reported with index 40 and slot number 1.
        table.rawset("GetOffhandSlot", luaFn(() -> MLuaSlot.slotTable(
                () -> MCItemStackImpl.fromReal(rawInventory.field_7544.get(0)),
                () -> 40,
                1,
                (MCItemStack stack) -> rawInventory.field_7544.set(0, ((MCItemStackImpl) stack).inner()),
                writable
        )));
        table.rawset("GetEnderChest", luaFn(() ->
                MLuaContainer.containerTable(MCContainerImpl.fromReal(rawPlayer.method_7274()), writable)));
        table.rawset("GetOpenContainer", luaFn(() ->
                MLuaContainer.containerTable(
                        MCAbstractContainerMenuImpl.fromReal(rawPlayer.field_7512),
                        MCComponent.literal(containerTitle(MCAbstractContainerMenuImpl.fromReal(rawPlayer.field_7512))),
                        writable)));
        table.rawset("GetOpenContainerTitle", luaFn(() ->
                LuaValue.valueOf(containerTitle(MCAbstractContainerMenuImpl.fromReal(rawPlayer.field_7512)))));
        // The size of the field_7761 list of whichever menu is currently open.
        table.rawset("GetOpenContainerSize", luaFn(() ->
                LuaValue.valueOf(rawPlayer.field_7512.field_7761.size())));
        if (includeMutationMethods) {
            table.rawset("ClearInventory", luaFn(() -> {
                rawInventory.method_5448();
                return LuaValue.NONE;
            }));
            // Walks every slot up to the container size, and a nil entry empties its slot. A table
            // holding only entry 1 therefore sets slot 1 and empties every other slot, and entries
            // beyond the size are ignored.
            table.rawset("SetInventory", varArg(args -> {
                LuaValue inventoryValue = args.arg(2);
                if (!inventoryValue.istable()) {
                    throw new LuaError("[MLua] SetInventory expects an array-style table of items or nil values.");
                }
                LuaTable inventoryTable = inventoryValue.checktable();
                int size = rawInventory.method_5439();
                for (int slot = 1; slot <= size; slot++) {
                    LuaValue value = inventoryTable.get(slot);
                    rawInventory.method_5447(slot - 1, value.isnil()
                            ? class_1799.field_8037
                            : MLuaItemWrapper.toItemStack(value));
                }
                return LuaValue.NONE;
            }));
        }
    }

    /**
     * Uses the menu type's string form. A menu with a null type falls back to its simple Java
     * class name.
     */
    private static String containerTitle(MCAbstractContainerMenu menu) {
        return menu.getType() != null ? menu.getType().toString() : menu.getClass().getSimpleName();
    }

    /**
     * ZeroArgFunction ignores every argument, self included, so p:GetHealth() and p.GetHealth()
     * behave the same. A LuaError passes through unchanged. Any other exception is rethrown as a
     * LuaError prefixed with "[MLua] ", which reads "[MLua] null" when the exception has no
     * message.
     */
    private static LuaValue luaFn(Supplier<LuaValue> fn) {
        return new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                try {
                    return fn.get();
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }

    /**
     * Same error handling as luaFn, but for functions that read arguments. With a colon call,
     * Varargs holds self at index 1.
     */
    private static LuaValue varArg(Function<Varargs, LuaValue> fn) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    return fn.apply(args);
                } catch (LuaError e) {
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("[MLua] " + e.getMessage());
                }
            }
        };
    }

}
