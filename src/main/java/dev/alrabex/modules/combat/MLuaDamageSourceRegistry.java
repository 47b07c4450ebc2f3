/*
 * Keeps a static, concurrent table of named damage-source flag sets that scripts can extend. It
 * starts with "generic", all flags false. register adds or replaces entries, and get, contains and
 * names read them.
 */
package dev.alrabex.modules.combat;

import dev.alrabex.core.MLuaLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.luaj.vm2.LuaTable;

public final class MLuaDamageSourceRegistry {

    /**
     * Seven independent flags; nothing here stops several being true at once.
     */
    public record DamageSourceDef(
        boolean bypassesArmor,
        boolean isFire,
        boolean isExplosion,
        boolean isMagic,
        boolean isProjectile,
        boolean isFall,
        boolean isLightning
    ) {}

    private static final Map<String, DamageSourceDef> DAMAGE_SOURCES = new ConcurrentHashMap<>();

    static {
        DAMAGE_SOURCES.put("generic", new DamageSourceDef(false, false, false, false, false, false, false));
    }

    private MLuaDamageSourceRegistry() {}

    public static void register(String name, LuaTable props) {
        // Each flag accepts a camelCase or PascalCase key and is true if either is true; a null
        // table or missing keys leave every flag false.
        boolean bypassArmor = props != null && (props.get("bypassesArmor").optboolean(false) || props.get("BypassesArmor").optboolean(false));
        boolean isFire = props != null && (props.get("isFire").optboolean(false) || props.get("IsFire").optboolean(false));
        boolean isExplosion = props != null && (props.get("isExplosion").optboolean(false) || props.get("IsExplosion").optboolean(false));
        boolean isMagic = props != null && (props.get("isMagic").optboolean(false) || props.get("IsMagic").optboolean(false));
        boolean isProjectile = props != null && (props.get("isProjectile").optboolean(false) || props.get("IsProjectile").optboolean(false));
        boolean isFall = props != null && (props.get("isFall").optboolean(false) || props.get("IsFall").optboolean(false));
        boolean isLightning = props != null && (props.get("isLightning").optboolean(false) || props.get("IsLightning").optboolean(false));

        // put overwrites an existing name, including "generic", without error.
        DAMAGE_SOURCES.put(name, new DamageSourceDef(bypassArmor, isFire, isExplosion, isMagic, isProjectile, isFall, isLightning));
        MLuaLogger.LOGGER.info("Registered custom damage source '{}'", name);
    }

    public static DamageSourceDef get(String name) {
        return DAMAGE_SOURCES.get(name);
    }

    public static boolean contains(String name) {
        return DAMAGE_SOURCES.containsKey(name);
    }

    /**
     * Returns the map's live key view, so later registrations appear in it rather than in a
     * snapshot.
     */
    public static Set<String> names() {
        return DAMAGE_SOURCES.keySet();
    }
}
