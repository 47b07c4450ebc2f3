/*
 * Builds the Lua "Config" table that reads and writes settings in MLuaConfigRegistry for the
 * owning mod's id. Values are split into the "common", "client" and "server" scopes. Get and Set
 * take an optional scope name, and the scope helper fills in the registry's default for the path
 * and current side when it is absent. Set saves the touched scope immediately. Save writes one
 * scope, or every scope that has a config. Unlike the other services, this table sets no __type or
 * __side keys.
 */
package dev.alrabex.modules.config.Service;

import dev.alrabex.core.engine.MLuaLuaBindings;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.runtime.config.MLuaConfigRegistry;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaConfigService implements MLuaService, LuaBackedService {
   private final MLuaService.Context context;

   public MLuaConfigService(MLuaService.Context context) {
      this.context = context;
   }

   public String name() {
      return "Config";
   }

   public LuaTable toLua() {
      LuaTable t = new LuaTable();

      t.set("Get", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            String path = args.checkjstring(2);
            // The scope comes after the path at argument 3, so Config:Get("a.b") uses the default
            // scope for "a.b".
            String scope = scope(args, 3, path);
            Object value = MLuaConfigRegistry.get().getValue(MLuaConfigService.this.context.mlua().ownerModId(), scope, path);
            // The registry's Java object is converted back with MLuaLuaBindings.toLuaValue.
            return MLuaLuaBindings.toLuaValue(value);
         }
      });

      t.set("Set", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            String path = args.checkjstring(2);
            // The scope sits at argument 4 because argument 3 holds the value. The value is
            // converted with MLuaLuaBindings.javaValue before storing.
            String scope = scope(args, 4, path);
            MLuaConfigRegistry.get().setValue(MLuaConfigService.this.context.mlua().ownerModId(), scope, path, MLuaLuaBindings.javaValue(args.arg(3)));
            // Each Set writes the scope to storage at once, so many Set calls in a row mean many
            // saves.
            MLuaConfigRegistry.get().save(MLuaConfigService.this.context.mlua().ownerModId(), scope);
            return org.luaj.vm2.LuaValue.NONE;
         }
      });

      t.set("Save", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            // A missing or nil scope argument selects saveAll. So does a name for which
            // scopeFromString returns null.
            String scope = args.narg() >= 2 && !args.arg(2).isnil()
                    ? MLuaConfigRegistry.scopeFromString(args.checkjstring(2))
                    : null;
            if (scope == null) {
               MLuaConfigService.this.saveAll();
            } else {
               MLuaConfigRegistry.get().save(MLuaConfigService.this.context.mlua().ownerModId(), scope);
            }
            return org.luaj.vm2.LuaValue.NONE;
         }
      });

      t.set("Exists", new VarArgFunction() {
         public Varargs invoke(Varargs args) {
            String path = args.checkjstring(2);
            // With an explicit scope, only that scope is checked.
            if (args.narg() >= 3 && !args.arg(3).isnil()) {
               String scope = MLuaConfigRegistry.scopeFromString(args.checkjstring(3));
               return org.luaj.vm2.LuaValue.valueOf(MLuaConfigRegistry.get().hasValue(MLuaConfigService.this.context.mlua().ownerModId(), scope, path));
            }
            // Without a scope, common, client and server are checked in that order, and the search
            // stops at the first hit.
            boolean exists = MLuaConfigRegistry.get().hasValue(MLuaConfigService.this.context.mlua().ownerModId(), "common", path)
                    || MLuaConfigRegistry.get().hasValue(MLuaConfigService.this.context.mlua().ownerModId(), "client", path)
                    || MLuaConfigRegistry.get().hasValue(MLuaConfigService.this.context.mlua().ownerModId(), "server", path);
            return org.luaj.vm2.LuaValue.valueOf(exists);
         }
      });

      return t;
   }

   private String scope(Varargs args, int argIndex, String path) {
      // Treats an explicit nil the same as a missing argument, so Config:Get("a.b", nil) still
      // uses the registry's default scope for this side, mod and path.
      return args.narg() >= argIndex && !args.arg(argIndex).isnil()
              ? MLuaConfigRegistry.scopeFromString(args.checkjstring(argIndex))
              : MLuaConfigRegistry.get().defaultScopeNameFor(this.context.mlua().side(), this.context.mlua().ownerModId(), path);
   }

   /**
    * Saves each of the three scopes only when hasConfig reports a config for it, so absent scopes
    * are skipped rather than created.
    */
   private void saveAll() {
      if (MLuaConfigRegistry.get().hasConfig(this.context.mlua().ownerModId(), "common")) {
         MLuaConfigRegistry.get().save(this.context.mlua().ownerModId(), "common");
      }

      if (MLuaConfigRegistry.get().hasConfig(this.context.mlua().ownerModId(), "client")) {
         MLuaConfigRegistry.get().save(this.context.mlua().ownerModId(), "client");
      }

      if (MLuaConfigRegistry.get().hasConfig(this.context.mlua().ownerModId(), "server")) {
         MLuaConfigRegistry.get().save(this.context.mlua().ownerModId(), "server");
      }

   }
}
