/*
 * Exposes a Lua "Combat" table for querying the damage source names and flags held in
 * MLuaDamageSourceRegistry, and offers static helpers that turn a registered name plus an optional
 * attacker into a class_1282 value. The Lua functions only read the registry. createDamageSource
 * reads the same registry and picks a method_48963() builder on the target. Its fallback in every
 * unmatched case is attackSource.
 */
package dev.alrabex.modules.combat.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.modules.combat.MLuaDamageSourceRegistry;

import java.util.function.Function;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaCombatService implements MLuaService, LuaBackedService {
   private final MLuaService.Context context;

   public MLuaCombatService(MLuaService.Context context) {
      this.context = context;
   }

   public String name() {
      return "Combat";
   }

   public LuaTable toLua() {
      LuaTable t = new LuaTable();
      t.set("__type", "Combat");
      t.set("__side", "Both");

      // Builds a 1-based Lua array in the registry's iteration order, so an empty registry gives
      // an empty table.
      t.set("GetDamageSourceNames", fn((args) -> {
         LuaTable arr = new LuaTable();
         int i = 1;
         for (String name : MLuaDamageSourceRegistry.names()) {
            arr.set(i++, name);
         }
         return arr;
      }));

      t.set("DamageSourceExists", fn((args) -> {
         // Index 2 is used because a colon call such as Combat:DamageSourceExists(name) passes the
         // table itself as argument 1.
         return org.luaj.vm2.LuaValue.valueOf(MLuaDamageSourceRegistry.contains(args.checkjstring(2)));
      }));

      t.set("GetDamageSourceInfo", fn((args) -> {
         MLuaDamageSourceRegistry.DamageSourceDef def = MLuaDamageSourceRegistry.get(args.checkjstring(2));
         // Unknown names give Lua nil rather than an error, so scripts can test the result
         // directly.
         if (def == null) {
            return org.luaj.vm2.LuaValue.NIL;
         }
         LuaTable info = new LuaTable();
         info.set("BypassesArmor", org.luaj.vm2.LuaValue.valueOf(def.bypassesArmor()));
         info.set("IsFire", org.luaj.vm2.LuaValue.valueOf(def.isFire()));
         info.set("IsExplosion", org.luaj.vm2.LuaValue.valueOf(def.isExplosion()));
         info.set("IsMagic", org.luaj.vm2.LuaValue.valueOf(def.isMagic()));
         info.set("IsProjectile", org.luaj.vm2.LuaValue.valueOf(def.isProjectile()));
         info.set("IsFall", org.luaj.vm2.LuaValue.valueOf(def.isFall()));
         info.set("IsLightning", org.luaj.vm2.LuaValue.valueOf(def.isLightning()));
         return info;
      }));

      return t;
   }

   /**
    * Passing a null attacker means the fallback path ends in attackSource's last branch
    * (method_48830).
    */
   public static class_1282 createDamageSource(class_1297 target, String damageSourceName) {
      return createDamageSource(target, damageSourceName, null);
   }

   public static class_1282 createDamageSource(class_1297 target, String damageSourceName, class_1297 nativeAttacker) {
      // Null, blank and the literal "generic" all skip the registry and go straight to
      // attackSource.
      if (damageSourceName != null && !damageSourceName.isBlank() && !damageSourceName.equals("generic")) {
         MLuaDamageSourceRegistry.DamageSourceDef def = MLuaDamageSourceRegistry.get(damageSourceName);
         // A name missing from the registry falls back to attackSource instead of failing.
         if (def == null) {
            return attackSource(target, nativeAttacker);
         }
         // Flags are tested in a fixed order: fire, explosion, magic, fall, projectile, lightning,
         // and the first true flag wins. For example, a definition with both IsFire and
         // IsExplosion set yields the method_48813 source, and one with no flag set reaches the
         // attackSource call below.
         if (def.isFire()) {
            return target.method_37908().method_48963().method_48813();
         }
         if (def.isExplosion()) {
            return target.method_37908().method_48963().method_48807(null);
         }
         if (def.isMagic()) {
            return target.method_37908().method_48963().method_48831();
         }
         if (def.isFall()) {
            return target.method_37908().method_48963().method_48827();
         }
         if (def.isProjectile()) {
            // When no attacker is given, the target itself is passed as the first argument so the
            // call never receives a null there.
            return target.method_37908().method_48963().method_48800(
                    nativeAttacker != null ? nativeAttacker : target,
                    null
            );
         }
         if (def.isLightning()) {
            return target.method_37908().method_48963().method_48809();
         }
         return attackSource(target, nativeAttacker);
      } else {
         return attackSource(target, nativeAttacker);
      }
   }

   private void requireServer() {
      if (this.context.mlua().side() != Side.SERVER) {
         throw new LuaError("[MLua] Combat service methods are server-side only");
      }
   }

   /**
    * Wraps a lambda as a Lua function. LuaErrors pass through unchanged, and any other exception
    * is rethrown as a LuaError whose message is "[MLua] " followed by the exception's toString, so
    * the class name is kept.
    */
   private static VarArgFunction fn(Function<Varargs, LuaValue> body) {
      return new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            try {
               return (Varargs)body.apply(args);
            } catch (LuaError e) {
               throw e;
            } catch (Exception e) {
               throw new LuaError("[MLua] " + e.toString());
            }
         }
      };
   }

   private static class_1282 attackSource(class_1297 target, class_1297 nativeAttacker) {
      // class_1657 is tested before class_1309, so an attacker matching both takes the first
      // branch. A null attacker fails both instanceof checks and gets method_48830.
      if (nativeAttacker instanceof class_1657) {
         class_1657 player = (class_1657)nativeAttacker;
         return target.method_37908().method_48963().method_48802(player);
      } else if (nativeAttacker instanceof class_1309) {
         class_1309 living = (class_1309)nativeAttacker;
         return target.method_37908().method_48963().method_48812(living);
      } else {
         return target.method_37908().method_48963().method_48830();
      }
   }
}
