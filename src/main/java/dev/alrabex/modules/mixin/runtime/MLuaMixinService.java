/*
 * Builds the Lua table behind the "Mixin" service, whose Inject, Overwrite, Redirect and ModifyArg
 * functions turn script requests into transformation rules. Each reads a class name, a method name
 * and an options table, and stores the Lua callback in the MixinRuleEngine singleton under a
 * string id from callbackId. It then builds an MLuaMixinRule, remaps it through
 * MLuaMixinTargetMapper and adds the remapped rule to the engine. CallOriginal forwards to
 * MLuaMixinCallbackRegistry. The table can be built only in the MIXIN or REGISTRY phase, and every
 * function reports failures as LuaError through varArg.
 */
package dev.alrabex.modules.mixin.runtime;

import dev.alrabex.common.enums.InjectionPoint;
import dev.alrabex.common.enums.MixinType;
import dev.alrabex.common.enums.RegistrationPhase;
import dev.alrabex.common.mixin.MLuaMixinCallbackRegistry;
import dev.alrabex.common.mixin.MLuaMixinRule;
import dev.alrabex.common.mixin.MLuaMixinTargetMapper;
import dev.alrabex.common.mixin.MixinRuleEngine;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.util.function.Function;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public final class MLuaMixinService implements MLuaService, LuaBackedService {
    private final Context context;

    public MLuaMixinService(Context context) {
        this.context = context;
    }

    @Override
    public String name() {
        return "Mixin";
    }

    @Override
    public LuaTable toLua() {
        // The phase is checked once, when the table is built; its functions do not check it again
        // when later called.
        var phase = context.mlua().phase();
        if (phase != RegistrationPhase.MIXIN && phase != RegistrationPhase.REGISTRY) {
            throw new LuaError("[MLua] Mixins can only be registered during the mixin or registry phase (.mixin.lua or .registry.lua files)");
        }
        LuaTable t = new LuaTable();

        // ─── CallOriginal ────────────────────────────────────────
        t.set("CallOriginal", varArg(args -> {
            // Arguments are ignored; the result of callOriginalLua is returned to the script as
            // is.
            return MLuaMixinCallbackRegistry.callOriginalLua();
        }));

        // ─── Inject ──────────────────────────────────────────────
        t.set("Inject", varArg(args -> {
            // Index 1 holds the service table itself because scripts call these with colon syntax,
            // as in Mixin:Inject(class, method, opts); missing or wrongly typed arguments raise a
            // Lua argument error.
            String className = args.checkjstring(2);
            String method = args.checkjstring(3);
            LuaTable opts = args.checktable(4);

            LuaValue atVal = opts.get("at");
            String descriptor = optString(opts.get("descriptor"), null);
            LuaValue callback = opts.get("callback");
            // The callback check runs before registerCallback, so a call without one registers
            // nothing.
            if (callback.isnil()) {
                throw new LuaError("[MLua] Mixin:Inject requires a 'callback' function");
            }

            InjectionPoint injectionPoint;
            // Matching is exact and case-sensitive: nil or "HEAD" gives HEAD, "RETURN" gives
            // RETURN, and anything else, such as "head", is rejected.
            if (atVal.isnil() || "HEAD".equals(atVal.tojstring())) {
                injectionPoint = InjectionPoint.HEAD;
            } else if ("RETURN".equals(atVal.tojstring())) {
                injectionPoint = InjectionPoint.RETURN;
            } else {
                throw new LuaError("[MLua] Mixin:Inject 'at' must be \"HEAD\" or \"RETURN\"");
            }

            // Example: class "a.B", method "tick" and descriptor "()V" at HEAD give
            // "a.B#tick()V:inject:HEAD"; the id uses the names as the script wrote them, not the
            // remapped ones.
            String callbackId = callbackId(className, method, descriptor, "inject", injectionPoint.name());
            MixinRuleEngine transformer = MixinRuleEngine.get();
            transformer.registerCallback(callbackId, callback);

            MLuaMixinRule rule = new MLuaMixinRule(className, method, descriptor, MixinType.INJECT, injectionPoint, null, 0, callbackId);
            // remapRule yields null when it cannot map the rule; that is reported as an error and
            // no rule is added.
            MLuaMixinRule remapped = MLuaMixinTargetMapper.remapRule(rule);
            if (remapped == null) {
                throw new LuaError("[MLua] Failed to remap mixin rule");
            }
            transformer.addRule(remapped);
            // The log shows the remapped class and descriptor but the method name as the script
            // passed it.
            MLuaLogger.LOGGER.info("[MLua] Registered Inject mixin: {}#{}{}", remapped.targetClassName(), method, remapped.methodDescriptor() != null ? " " + remapped.methodDescriptor() : "");
            return LuaValue.NONE;
        }));

        // ─── Overwrite ───────────────────────────────────────────
        t.set("Overwrite", varArg(args -> {
            String className = args.checkjstring(2);
            String method = args.checkjstring(3);
            LuaTable opts = args.checktable(4);

            String descriptor = optString(opts.get("descriptor"), null);
            LuaValue callback = opts.get("callback");
            if (callback.isnil()) {
                throw new LuaError("[MLua] Mixin:Overwrite requires a 'callback' function");
            }

            // Overwrite has no injection point, so the qualifier is empty, e.g.
            // "a.B#tick:overwrite:".
            String callbackId = callbackId(className, method, descriptor, "overwrite", "");
            MixinRuleEngine transformer = MixinRuleEngine.get();
            transformer.registerCallback(callbackId, callback);

            // Overwrite rules carry no injection point, no inner target and argument index 0.
            MLuaMixinRule rule = new MLuaMixinRule(className, method, descriptor, MixinType.OVERWRITE, null, null, 0, callbackId);
            MLuaMixinRule remapped = MLuaMixinTargetMapper.remapRule(rule);
            if (remapped == null) {
                throw new LuaError("[MLua] Failed to remap mixin rule");
            }
            transformer.addRule(remapped);
            MLuaLogger.LOGGER.info("[MLua] Registered Overwrite mixin: {}#{}{}", remapped.targetClassName(), method, remapped.methodDescriptor() != null ? " " + remapped.methodDescriptor() : "");
            return LuaValue.NONE;
        }));

        // ─── Redirect ────────────────────────────────────────────
        t.set("Redirect", varArg(args -> {
            String className = args.checkjstring(2);
            String method = args.checkjstring(3);
            LuaTable opts = args.checktable(4);

            LuaValue targetVal = opts.get("target");
            if (targetVal.isnil()) {
                throw new LuaError("[MLua] Mixin:Redirect requires a 'target' (inner method with descriptor)");
            }
            // tojstring accepts non-string values too, so a number target such as 5 becomes "5";
            // an empty string passes the nil check and is rejected below.
            String redirectTarget = targetVal.tojstring();
            LuaValue callback = opts.get("callback");
            if (callback.isnil()) {
                throw new LuaError("[MLua] Mixin:Redirect requires a 'callback' function");
            }
            if (redirectTarget.isEmpty()) {
                throw new LuaError("[MLua] Mixin:Redirect requires a 'target' (inner method with descriptor)");
            }

            // Redirect ids never include a descriptor; the inner target is the qualifier, so two
            // redirects of one method differ by target.
            String callbackId = callbackId(className, method, null, "redirect", redirectTarget);
            MixinRuleEngine transformer = MixinRuleEngine.get();
            transformer.registerCallback(callbackId, callback);

            MLuaMixinRule rule = new MLuaMixinRule(className, method, null, MixinType.REDIRECT, null, redirectTarget, 0, callbackId);
            MLuaMixinRule remapped = MLuaMixinTargetMapper.remapRule(rule);
            if (remapped == null) {
                throw new LuaError("[MLua] Failed to remap mixin rule");
            }
            transformer.addRule(remapped);
            MLuaLogger.LOGGER.info("[MLua] Registered Redirect mixin: {}#{} -> {}", remapped.targetClassName(), method, remapped.redirectTarget());
            return LuaValue.NONE;
        }));

        // ─── ModifyArg ───────────────────────────────────────────
        t.set("ModifyArg", varArg(args -> {
            String className = args.checkjstring(2);
            String method = args.checkjstring(3);
            LuaTable opts = args.checktable(4);

            LuaValue targetVal = opts.get("target");
            if (targetVal.isnil()) {
                throw new LuaError("[MLua] Mixin:ModifyArg requires a 'target' (inner method with descriptor)");
            }
            String modifyArgTarget = targetVal.tojstring();
            // A missing index defaults to 0, and the cast truncates fractions, so 1.9 becomes 1.
            int argIndex = (int) opts.get("index").optdouble(0);
            LuaValue callback = opts.get("callback");
            if (callback.isnil()) {
                throw new LuaError("[MLua] Mixin:ModifyArg requires a 'callback' function");
            }
            if (modifyArgTarget.isEmpty()) {
                throw new LuaError("[MLua] Mixin:ModifyArg requires a 'target' (inner method with descriptor)");
            }

            // Appending "@" and the index keeps ids distinct when several arguments of one inner
            // call are modified, e.g. "a.B#tick:modifyarg:foo(I)V@1".
            String callbackId = callbackId(className, method, null, "modifyarg", modifyArgTarget + "@" + argIndex);
            MixinRuleEngine transformer = MixinRuleEngine.get();
            transformer.registerCallback(callbackId, callback);

            // The inner target goes in the same rule slot Redirect uses, so the log reads it back
            // with redirectTarget().
            MLuaMixinRule rule = new MLuaMixinRule(className, method, null, MixinType.MODIFY_ARG, null, modifyArgTarget, argIndex, callbackId);
            MLuaMixinRule remapped = MLuaMixinTargetMapper.remapRule(rule);
            if (remapped == null) {
                throw new LuaError("[MLua] Failed to remap mixin rule");
            }
            transformer.addRule(remapped);
            MLuaLogger.LOGGER.info("[MLua] Registered ModifyArg mixin: {}#{} -> {}[{}]", remapped.targetClassName(), method, remapped.redirectTarget(), argIndex);
            return LuaValue.NONE;
        }));

        return t;
    }

    /**
     * Joins the parts as class#method[descriptor]:type:qualifier, leaving out a null descriptor
     * entirely.
     */
    private static String callbackId(String className, String method, String descriptor, String type, String qualifier) {
        return className + "#" + method + (descriptor != null ? descriptor : "") + ":" + type + ":" + qualifier;
    }

    /**
     * Returns defaultValue only for nil; any other value, including false, becomes its Lua string
     * form.
     */
    private static String optString(LuaValue v, String defaultValue) {
        return v.isnil() ? defaultValue : v.tojstring();
    }

    /**
     * Wraps a Java lambda as a Lua function. A LuaError passes through unchanged so scripts see
     * the original message. Any other exception becomes a LuaError prefixed "[MLua] " with its
     * message, which reads "null" when the exception has none.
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
