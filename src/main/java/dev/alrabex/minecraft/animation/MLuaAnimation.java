/*
 * Keyframe animation of named bones: each keyframe maps bone names to MLuaCFrame values at a point
 * in time, and sample returns the pose at any time. The constructor copies the keyframes, sorts
 * them by time and takes the last time as the length. Between two keyframes the fraction is eased
 * with the later keyframe's style and direction, then each bone is lerped. A bone found on only
 * one side is held at that side's value. fromLuaTable builds an animation from Lua tables with
 * Time, Data and optional EasingStyle and EasingDirection fields.
 */
package dev.alrabex.minecraft.animation;

import dev.alrabex.common.enums.EasingDirection;
import dev.alrabex.common.enums.EasingStyle;
import dev.alrabex.math.MLuaCFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public final class MLuaAnimation {

	/**
	 * Data is copied into an unmodifiable map, so later changes to the caller's map do not reach
	 * the keyframe; the MLuaCFrame values are shared.
	 */
	public static final class Keyframe {
		public final double time;
		public final Map<String, MLuaCFrame> data;
		public final EasingStyle easingStyle;
		public final EasingDirection easingDirection;

		public Keyframe(double time, Map<String, MLuaCFrame> data, EasingStyle easingStyle,
				EasingDirection easingDirection) {
			this.time = time;
			this.data = Collections.unmodifiableMap(new HashMap<>(data));
			this.easingStyle = easingStyle;
			this.easingDirection = easingDirection;
		}

		public Keyframe(double time, Map<String, MLuaCFrame> data) {
			this(time, data, EasingStyle.Linear, EasingDirection.In);
		}
	}

	private final List<Keyframe> keyframes;
	private final double length;

	public MLuaAnimation(List<Keyframe> keyframes) {
		if (keyframes == null || keyframes.isEmpty()) {
			throw new IllegalArgumentException("Animation must have at least one keyframe");
		}
		// The caller's list is copied so sorting leaves it untouched; List.sort is stable, so
		// keyframes with equal times keep their input order.
		this.keyframes = new ArrayList<>(keyframes);
		this.keyframes.sort((a, b) -> Double.compare(a.time, b.time));
		// Length is the largest time, not the span from the first keyframe: keyframes at 1 and 3
		// give length 3.
		this.length = this.keyframes.get(this.keyframes.size() - 1).time;
	}

	public List<Keyframe> getKeyframes() {
		// Read-only view of the sorted list; callers cannot reorder or add keyframes.
		return Collections.unmodifiableList(keyframes);
	}

	public double getLength() {
		return length;
	}

	public Map<String, MLuaCFrame> sample(double time) {
		// A single keyframe is returned as a copy for any time, skipping clamping and easing.
		if (keyframes.size() == 1) {
			return new HashMap<>(keyframes.get(0).data);
		}

		// Clamps to [0, length]: a time past the end samples the last keyframe, and a negative
		// time becomes 0.
		time = Math.max(0, Math.min(time, length));

		Keyframe prev = null;
		Keyframe next = null;

		// Linear scan for the first adjacent pair that brackets time; at a shared boundary the
		// earlier pair wins, so with keyframes at 0, 1 and 2, time 1 picks (0, 1) with rawT 1.
		for (int i = 0; i < keyframes.size() - 1; i++) {
			Keyframe a = keyframes.get(i);
			Keyframe b = keyframes.get(i + 1);
			if (time >= a.time && time <= b.time) {
				prev = a;
				next = b;
				break;
			}
		}

		// Reached when time lies before the first keyframe, which returns that keyframe's data, or
		// when time is NaN, which returns the last keyframe.
		if (prev == null || next == null) {
			if (time <= keyframes.get(0).time) {
				return new HashMap<>(keyframes.get(0).data);
			}
			return new HashMap<>(keyframes.get(keyframes.size() - 1).data);
		}

		// Two keyframes at the same time would divide by zero, so the later one's pose is used.
		if (prev.time == next.time) {
			return new HashMap<>(next.data);
		}

		// The easing of the target keyframe shapes the transition into it
		double rawT = (time - prev.time) / (next.time - prev.time);
		// For example, keyframes at 2 and 4 sampled at 3 give rawT 0.5, which MLuaEasingHelper
		// then reshapes before lerping.
		double easedT = MLuaEasingHelper.apply(rawT, next.easingStyle, next.easingDirection);

		Map<String, MLuaCFrame> result = new HashMap<>();
		// A bone in prev is lerped when next also has it; otherwise it is held at prev's value for
		// the whole segment.
		for (Map.Entry<String, MLuaCFrame> entry : prev.data.entrySet()) {
			MLuaCFrame from = entry.getValue();
			MLuaCFrame to = next.data.get(entry.getKey());
			if (to != null) {
				result.put(entry.getKey(), from.lerp(to, easedT));
			} else {
				result.put(entry.getKey(), from);
			}
		}
		// A bone only in next takes its full target value from the start of the segment, with no
		// blend.
		for (Map.Entry<String, MLuaCFrame> entry : next.data.entrySet()) {
			if (!result.containsKey(entry.getKey())) {
				result.put(entry.getKey(), entry.getValue());
			}
		}

		return result;
	}

	/**
	 * Only table[1] decides the format: if it is not a table, nothing is read and a LuaError
	 * follows. Otherwise every table-valued entry under any key becomes a keyframe and other
	 * values are skipped. Lua iteration order does not matter, because the constructor sorts by
	 * time.
	 */
	public static MLuaAnimation fromLuaTable(LuaTable table) {
		List<Keyframe> frames = new ArrayList<>();

		if (table.get(1).istable()) {
			LuaValue key = LuaValue.NIL;
			while (true) {
				Varargs next = table.next(key);
				key = next.arg1();
				if (key.isnil()) {
					break;
				}
				if (!next.arg(2).istable()) {
					continue;
				}
				LuaTable kfTable = next.arg(2).checktable();
				frames.add(keyframeFromLua(kfTable));
			}
		}

		if (frames.isEmpty()) {
			throw new LuaError("[MLua] Animation keyframes table is empty or invalid");
		}

		return new MLuaAnimation(frames);
	}

	private static Keyframe keyframeFromLua(LuaTable table) {
		// A missing Time defaults to -1 and is rejected along with any negative value, so 0 is the
		// smallest allowed time.
		double time = table.get("Time").optdouble(-1);
		if (time < 0) {
			throw new LuaError("[MLua] Each keyframe must have a valid 'Time' field");
		}

		// Data is required; checktable throws a LuaError when it is missing or not a table.
		LuaTable dataTable = table.get("Data").checktable();

		Map<String, MLuaCFrame> data = new HashMap<>();
		LuaValue key = LuaValue.NIL;
		while (true) {
			Varargs next = dataTable.next(key);
			key = next.arg1();
			if (key.isnil()) {
				break;
			}
			// Every key is made a string, so a numeric key 1 becomes bone "1"; each value goes
			// through MLuaCFrame.fromLua.
			String boneName = key.tojstring();
			MLuaCFrame cframe = MLuaCFrame.fromLua(next.arg(2));
			data.put(boneName, cframe);
		}

		EasingStyle easingStyle = EasingStyle.Linear;
		LuaValue styleVal = table.get("EasingStyle");
		// A non-string value, nil included, keeps the Linear default; a string must match an
		// EasingStyle constant name exactly, including case.
		if (styleVal.isstring()) {
			try {
				easingStyle = EasingStyle.valueOf(styleVal.tojstring());
			} catch (IllegalArgumentException e) {
				throw new LuaError("[MLua] Unknown EasingStyle: " + styleVal.tojstring());
			}
		}

		EasingDirection easingDirection = EasingDirection.In;
		LuaValue dirVal = table.get("EasingDirection");
		// Same rules as the style: a non-string keeps In, and an unknown name raises a LuaError.
		if (dirVal.isstring()) {
			try {
				easingDirection = EasingDirection.valueOf(dirVal.tojstring());
			} catch (IllegalArgumentException e) {
				throw new LuaError("[MLua] Unknown EasingDirection: " + dirVal.tojstring());
			}
		}

		return new Keyframe(time, data, easingStyle, easingDirection);
	}
}
