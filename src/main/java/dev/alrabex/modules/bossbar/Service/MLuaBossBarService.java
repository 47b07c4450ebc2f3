/*
 * Exposes server boss bars to Lua: toLua builds a table with Create, Get, Remove and GetAll, and
 * each returned handle is a table of closures bound to one id and one class_3213 object. Every bar
 * lives in a single static map keyed by a script-chosen id, so all service instances share one
 * registry, and DestroyAll empties it. Every Lua-facing function calls requireServer first. fn
 * wraps each body so that any exception other than LuaError reaches Lua as a LuaError.
 */
package dev.alrabex.modules.bossbar.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Boss bar service. Touches Minecraft only through
 * {@link net.minecraft.class_3213}, {@link net.minecraft.class_2561}, {@link net.minecraft.class_1259.class_1260}, {@link net.minecraft.class_1259.class_1261},
 * and {@link net.minecraft.class_3222}; colour and style names go through the mapping of
 * {@link dev.alrabex.mc.impl.boss.MCBossEventImpl}, since enum constant names differ between game builds.
 */
public final class MLuaBossBarService implements MLuaService, LuaBackedService {

	/**
	 * Read only by requireServer to find out which side the runtime is on.
	 */
	private final MLuaService.Context context;
	/**
	 * Static, so ids are global across services and scripts; ConcurrentHashMap allows access from
	 * more than one thread.
	 */
	private static final ConcurrentHashMap<String, class_3213> bossBars = new ConcurrentHashMap<>();

	/**
	 * Calls method_14094 on each stored bar and then clears the map; handles made earlier keep
	 * their bar objects, but Get and GetAll no longer find them.
	 */
	public static void DestroyAll() {
		for (class_3213 bar : bossBars.values()) {
			bar.method_14094();
		}
		bossBars.clear();
	}

	public MLuaBossBarService(MLuaService.Context context) {
		this.context = context;
	}

	public @Override String name() {
		return "BossBar";
	}

	public @Override LuaTable toLua() {
		LuaTable t = new LuaTable();
		t.set("__type", "BossBar");
		t.set("__side", "Server");

		t.set("Create", fn(args -> {
			requireServer();
			// Argument 1 is the service table from a colon call, so BossBar:Create("boss", "Hi")
			// gives "boss" at index 2 and "Hi" at index 3.
			String id = args.checkjstring(2);
			String title = args.checkjstring(3);
			// The title is a literal text component, and colour and style start at fixed constants
			// until SetColor or SetStyle changes them.
			class_3213 bar = new class_3213(class_2561.method_43470(title), class_1259.class_1260.field_5786,
					class_1259.class_1261.field_5795);
			// An id already in the map has its entry replaced by the new bar, and the old bar is hidden.
			class_3213 old = bossBars.put(id, bar);
			if (old != null)
				old.method_14094();
			return createHandle(id, bar);
		}));

		t.set("Get", fn(args -> {
			requireServer();
			String id = args.checkjstring(2);
			class_3213 bar = bossBars.get(id);
			// An unknown id returns nil instead of raising an error, and each call builds a new
			// handle table, so two Get calls give distinct tables for the same bar.
			return bar == null ? LuaValue.NIL : createHandle(id, bar);
		}));

		t.set("Remove", fn(args -> {
			requireServer();
			String id = args.checkjstring(2);
			// Removing an id that is not present does nothing and returns no values.
			class_3213 bar = bossBars.remove(id);
			if (bar != null)
				bar.method_14094();
			return LuaValue.NONE;
		}));

		t.set("GetAll", fn(args -> {
			requireServer();
			LuaTable result = new LuaTable();
			// Lua arrays start at 1; the order follows ConcurrentHashMap iteration, which does not
			// follow creation order.
			int i = 1;
			for (Map.Entry<String, class_3213> entry : bossBars.entrySet()) {
				LuaTable handle = createHandle(entry.getKey(), entry.getValue());
				handle.set("__name", entry.getKey());
				result.set(i++, handle);
			}
			return result;
		}));

		return t;
	}

	/**
	 * Each closure captures the bar object itself, not a map lookup, so a handle keeps acting on
	 * its bar even after Create has given the id to a new bar.
	 */
	private LuaTable createHandle(String id, class_3213 bar) {
		LuaTable h = new LuaTable();
		h.set("__type", "BossBarHandle");
		h.set("__name", id);

		h.set("SetTitle", fn(a -> {
			requireServer();
			bar.method_5413(class_2561.method_43470(a.checkjstring(2)));
			return LuaValue.NONE;
		}));

		h.set("SetHealth", fn(a -> {
			requireServer();
			// The Lua number is narrowed to float and passed on without a range check here.
			float pct = (float) a.checkdouble(2);
			bar.method_5408(pct);
			return LuaValue.NONE;
		}));

		h.set("SetColor", fn(a -> {
			requireServer();
			String name = a.checkjstring(2);
			try {
				// Uppercasing makes "red" and "RED" match the same constant; valueOf throws
				// IllegalArgumentException for an unknown name, which becomes a LuaError naming
				// the input.
				dev.alrabex.mc.impl.boss.MCBossEventImpl.fromReal(bar).setColor(dev.alrabex.mcapi.boss.MCBossEvent.MCBossEventColor.valueOf(name.toUpperCase()));
			} catch (IllegalArgumentException e) {
				throw new LuaError("[MLua] Unknown boss bar color: " + name);
			}
			return LuaValue.NONE;
		}));

		h.set("SetStyle", fn(a -> {
			requireServer();
			String name = a.checkjstring(2);
			try {
				// Same lookup as SetColor, but against the overlay enum and through setOverlay.
				dev.alrabex.mc.impl.boss.MCBossEventImpl.fromReal(bar).setOverlay(dev.alrabex.mcapi.boss.MCBossEvent.MCOverlay.valueOf(name.toUpperCase()));
			} catch (IllegalArgumentException e) {
				throw new LuaError("[MLua] Unknown boss bar style: " + name);
			}
			return LuaValue.NONE;
		}));

		h.set("SetVisible", fn(a -> {
			requireServer();
			bar.method_14091(a.checkboolean(2));
			return LuaValue.NONE;
		}));

		h.set("GetTitle", fn(a -> {
			requireServer();
			// getString flattens the title component into a plain string.
			return LuaValue.valueOf(bar.method_5414().getString());
		}));

		h.set("GetHealth", fn(a -> {
			requireServer();
			return LuaValue.valueOf(bar.method_5412());
		}));

		h.set("GetColor", fn(a -> {
			requireServer();
			return LuaValue.valueOf(dev.alrabex.mc.impl.boss.MCBossEventImpl.fromReal(bar).getColor().name());
		}));

		h.set("GetStyle", fn(a -> {
			requireServer();
			return LuaValue.valueOf(dev.alrabex.mc.impl.boss.MCBossEventImpl.fromReal(bar).getOverlay().name());
		}));

		h.set("IsVisible", fn(a -> {
			requireServer();
			return LuaValue.valueOf(bar.method_14093());
		}));

		h.set("AddPlayer", fn(a -> {
			requireServer();
			// The player must be a table holding class_3222 userdata under __entity, otherwise
			// extractPlayer raises a LuaError.
			class_3222 player = extractPlayer(a.arg(2));
			bar.method_14088(player);
			return LuaValue.NONE;
		}));

		h.set("RemovePlayer", fn(a -> {
			requireServer();
			class_3222 player = extractPlayer(a.arg(2));
			bar.method_14089(player);
			return LuaValue.NONE;
		}));

		h.set("Remove", fn(a -> {
			requireServer();
			// Hides the bar before removing the id from the shared map, if the id still maps to this bar.
			bar.method_14094();
			// The two-argument remove deletes only when the id still maps to this bar, so an old
			// handle cannot evict a bar that a later Create put under the same id.
			bossBars.remove(id, bar);
			return LuaValue.NONE;
		}));

		return h;
	}

	private void requireServer() {
		if (context.mlua().side() != Side.SERVER)
			throw new LuaError("[MLua] BossBar service methods are server-side only");
	}

	private static class_3222 extractPlayer(LuaValue playerVal) {
		// checktable raises a LuaError for non-table values, and get may consult the table's
		// metatable.
		LuaTable t = playerVal.checktable();
		LuaValue ent = t.get("__entity");
		if (ent.isuserdata(class_3222.class))
			return (class_3222) ent.checkuserdata(class_3222.class);
		throw new LuaError("[MLua] Expected a Player table");
	}

	/**
	 * A LuaError passes through with its message unchanged; any other exception is rewrapped with
	 * the prefix, so an exception without a message shows as "[MLua] null".
	 */
	private static VarArgFunction fn(java.util.function.Function<Varargs, LuaValue> body) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				try {
					return body.apply(args);
				} catch (LuaError e) {
					throw e;
				} catch (Exception e) {
					throw new LuaError("[MLua] " + e.getMessage());
				}
			}
		};
	}
}
