/*
 * Exposes client camera control to Lua: toLua returns one table of functions for the camera
 * CFrame, FOV, subject, modes and held-item offsets, plus Reset, and each one delegates to static
 * methods on MLuaCameraController. The service holds no camera state apart from its Context, which
 * ensureClient reads to reject calls made outside the client side. Values cross to and from Lua
 * through MLuaCFrame conversions, the entity and player wrappers, and userdata stored under
 * __entity. fn turns exceptions other than LuaError into LuaError.
 */
package dev.alrabex.modules.camera.Service;

import dev.alrabex.common.enums.Side;
import dev.alrabex.core.service.LuaBackedService;
import dev.alrabex.core.service.MLuaService;
import dev.alrabex.math.MLuaCFrame;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.minecraft.client.MLuaCameraController;
import dev.alrabex.minecraft.client.MLuaMinecraftClient;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;
import dev.alrabex.modules.players.Class.MLuaPlayerWrapper;

import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * Client-only camera service. Exposed as
 * {@code Minecraft:GetService("Camera")}.
 *
 * <p>Camera state goes through
 * {@link MLuaCameraController}; this service
 * is a thin facade that adds side validation + Lua wrapping.</p>
 */
public final class MLuaCameraService implements MLuaService, LuaBackedService {

	/**
	 * Used only by ensureClient for the side check.
	 */
	private final MLuaService.Context context;

	public MLuaCameraService(MLuaService.Context context) {
		this.context = context;
	}

	public @Override String name() {
		return "Camera";
	}

	public @Override LuaTable toLua() {
		LuaTable t = new LuaTable();
		t.set("__type", "Camera");
		t.set("__side", "Client");

		// ── CFrame ────────────────────────────────────────────

		t.set("GetCFrame", fn(a -> {
			ensureClient();
			return MLuaCameraController.getCFrame().toLua();
		}));

		t.set("SetCFrame", fn(a -> {
			ensureClient();
			MLuaCameraController.setCFrame(MLuaCFrame.fromLua(a.arg(2)));
			return LuaValue.NONE;
		}));

		t.set("GetPosition", fn(a -> {
			ensureClient();
			// Builds the whole CFrame table and picks its Position field, so this depends on toLua
			// producing that key.
			return MLuaCameraController.getCFrame().toLua().get("Position");
		}));

		t.set("SetPosition", fn(a -> {
			ensureClient();
			// Keeps the current facing by aiming at a point one look vector past the new position;
			// for example, position (10, 64, 0) with look (0, 0, -1) gives a target of (10, 64,
			// -1).
			double[] p = MLuaCFrame.vector(a.arg(2));
			MLuaCFrame current = MLuaCameraController.getCFrame();
			double[] look = current.lookVector();
			MLuaCameraController.setCFrame(MLuaCFrame.lookAt(
					p[0], p[1], p[2],
					p[0] + look[0], p[1] + look[1], p[2] + look[2]));
			return LuaValue.NONE;
		}));

		t.set("GetLookVector", fn(a -> {
			ensureClient();
			return MLuaCameraController.getCFrame().toLua().get("LookVector");
		}));

		t.set("LookAt", fn(a -> {
			ensureClient();
			// The reverse of SetPosition: the position stays fixed and only the orientation turns
			// toward the target, which targetPosition resolves from the argument.
			MLuaCFrame current = MLuaCameraController.getCFrame();
			double[] target = MLuaEntityWrapper.targetPosition(a.arg(2));
			MLuaCameraController.setCFrame(MLuaCFrame.lookAt(
					current.x(), current.y(), current.z(),
					target[0], target[1], target[2]));
			return LuaValue.NONE;
		}));

		// ── FOV ───────────────────────────────────────────────

		t.set("GetFOV", fn(a -> {
			ensureClient();
			return LuaValue.valueOf(MLuaCameraController.getFov());
		}));

		t.set("SetFOV", fn(a -> {
			ensureClient();
			// The raw number goes to the controller; no range is checked here.
			MLuaCameraController.setFov(a.checkdouble(2));
			return LuaValue.NONE;
		}));

		t.set("GetFOVMultiplier", fn(a -> {
			ensureClient();
			return LuaValue.valueOf(MLuaCameraController.getFovMultiplier());
		}));

		t.set("SetFOVMultiplier", fn(a -> {
			ensureClient();
			MLuaCameraController.setFovMultiplier(a.checkdouble(2));
			return LuaValue.NONE;
		}));

		// Multipliers compound, so a multiplier of 1.5 followed by MultiplyFOV(2) stores 3.0.
		t.set("MultiplyFOV", fn(a -> {
			ensureClient();
			double m = a.checkdouble(2);
			MLuaCameraController.setFovMultiplier(MLuaCameraController.getFovMultiplier() * m);
			return LuaValue.NONE;
		}));

		// ── Subject ───────────────────────────────────────────

		t.set("GetSubject", fn(a -> {
			ensureClient();
			class_1297 entity = MLuaCameraController.getSubject();
			// A null subject also fails instanceof, so both a missing subject and a non-living
			// entity return nil.
			if (!(entity instanceof class_1309 living))
				return LuaValue.NIL;
			// The client's own player gets the local-player table, and any other living entity
			// gets the generic entity table.
			return (living instanceof class_746 player)
					? MLuaPlayerWrapper.localPlayerTable(MCLocalPlayerImpl.fromReal(player))
					: MLuaEntityWrapper.entityTable(living);
		}));

		t.set("SetSubject", fn(a -> {
			ensureClient();
			LuaValue val = a.arg(2);
			// nil restores mc.field_1724 as the subject when the client instance and that field
			// are non-null; otherwise the subject is left unchanged.
			if (val.isnil()) {
				class_310 mc = MLuaMinecraftClient.instance();
				if (mc != null && mc.field_1724 != null) {
					MLuaCameraController.setSubject(mc.field_1724);
				}
				return LuaValue.NONE;
			}
			// Only tables carrying an entity userdata under __entity are accepted.
			LuaValue ent = val.istable()
					? val.checktable().rawget("__entity") : LuaValue.NIL;
			if (!ent.isuserdata(class_1297.class)) {
				throw new org.luaj.vm2.LuaError("[MLua] Camera:SetSubject expects a Player or Entity from the client world");
			}
			MLuaCameraController.setSubject((class_1297) ent.checkuserdata(class_1297.class));
			return LuaValue.NONE;
		}));

		// ── Mode ──────────────────────────────────────────────

		t.set("GetMode", fn(a -> {
			ensureClient();
			return LuaValue.valueOf(MLuaCameraController.getMode());
		}));

		t.set("SetMode", fn(a -> {
			ensureClient();
			// tojstring accepts any value, so a nil argument arrives as the string "nil";
			// validating the mode is left to the controller.
			MLuaCameraController.setMode(a.arg(2).tojstring());
			return LuaValue.NONE;
		}));

		t.set("GetViewMode", fn(a -> {
			ensureClient();
			return LuaValue.valueOf(MLuaCameraController.getViewMode());
		}));

		t.set("SetViewMode", fn(a -> {
			ensureClient();
			MLuaCameraController.setViewMode(a.arg(2).tojstring());
			return LuaValue.NONE;
		}));

		// ── HUD offsets ───────────────────────────────────────

		t.set("SetRightHandOffset", fn(a -> {
			ensureClient();
			// The right hand maps to setHeldItemOffset, while the left hand has its own setter.
			MLuaCameraController.setHeldItemOffset(MLuaCFrame.fromLua(a.arg(2)));
			return LuaValue.NONE;
		}));

		t.set("GetRightHandOffset", fn(a -> {
			ensureClient();
			MLuaCFrame offset = MLuaCameraController.getHeldItemOffset();
			// While no offset has been set the controller returns null, which reaches Lua as nil.
			return offset != null ? offset.toLua() : LuaValue.NIL;
		}));

		t.set("SetLeftHandOffset", fn(a -> {
			ensureClient();
			MLuaCameraController.setHeldItemLeftOffset(MLuaCFrame.fromLua(a.arg(2)));
			return LuaValue.NONE;
		}));

		t.set("GetLeftHandOffset", fn(a -> {
			ensureClient();
			MLuaCFrame offset = MLuaCameraController.getHeldItemLeftOffset();
			return offset != null ? offset.toLua() : LuaValue.NIL;
		}));

		t.set("Reset", fn(a -> {
			ensureClient();
			MLuaCameraController.reset();
			return LuaValue.NONE;
		}));

		return t;
	}

	/**
	 * Compares the runtime side with CLIENT; the error text tells script authors to call Camera
	 * from a .client.lua script.
	 */
	private void ensureClient() {
		if (context.mlua().side() != Side.CLIENT) {
			throw new LuaError(
					"[MLua] Camera is client-side only. Use Minecraft:GetService(\"Camera\") from a .client.lua script. Server camera control needs a future networked player.Camera API.");
		}
	}

	/**
	 * A LuaError is rethrown untouched; any other exception is wrapped with the "[MLua] " prefix
	 * and its message, which may be null.
	 */
	private static VarArgFunction fn(java.util.function.Function<Varargs, LuaValue> body) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs a) {
				try {
					return body.apply(a);
				} catch (LuaError e) {
					throw e;
				} catch (Exception e) {
					throw new LuaError("[MLua] " + e.getMessage());
				}
			}
		};
	}
}
