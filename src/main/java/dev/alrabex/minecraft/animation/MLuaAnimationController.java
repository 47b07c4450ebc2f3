/*
 * Per-entity registry of animation tracks, held in a static map keyed by entity id and turned into
 * a bone pose on each tick. tickEntity advances every track and drops tracks that report they are
 * not alive. blendPose then clears the entity's MLuaBonePose entry and, for each of six fixed
 * bones, copies the pose of the highest-priority track that has one. stopAll, removeEntity and
 * clearAll release tracks and poses.
 */
package dev.alrabex.minecraft.animation;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.math.MLuaCFrame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class MLuaAnimationController {

	/**
	 * Entity id to its tracks in load order; an entry stays after its list empties until
	 * removeEntity or clearAll.
	 */
	private static final ConcurrentHashMap<Integer, List<MLuaAnimationTrack>> TRACKS = new ConcurrentHashMap<>();

	/**
	 * Only these bone names are blended; a track pose for any other name is never read.
	 */
	private static final String[] ALL_BONES = { "head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg" };

	private MLuaAnimationController() {
	}

	public static MLuaAnimationTrack loadAnimation(int entityId, MLuaAnimation animation, AnimationPriority priority) {
		MLuaAnimationTrack track = new MLuaAnimationTrack(entityId, animation, priority);
		// Appends, never replacing a track already loaded for the entity.
		TRACKS.computeIfAbsent(entityId, k -> new ArrayList<>()).add(track);
		return track;
	}

	public static void tickEntity(int entityId, float delta) {
		List<MLuaAnimationTrack> tracks = TRACKS.get(entityId);
		// With no tracks the pose is still cleared, so no earlier pose lingers.
		if (tracks == null || tracks.isEmpty()) {
			MLuaBonePose.clearPose(entityId);
			return;
		}

		for (MLuaAnimationTrack track : tracks) {
			track.tick(delta);
		}

		// Dead tracks are dropped after ticking, so a track that ends during this tick adds
		// nothing to this pose.
		tracks.removeIf(t -> !t.isAlive());

		blendPose(entityId, tracks);
	}

	private static void blendPose(int entityId, List<MLuaAnimationTrack> tracks) {
		MLuaBonePose.clearPose(entityId);

		if (tracks.isEmpty()) {
			return;
		}

		// Highest priority first; per bone, the first track with a pose wins
		List<MLuaAnimationTrack> sorted = new ArrayList<>(tracks);
		// Negating the ordinal puts later AnimationPriority constants first; the sort is stable,
		// so among equal priorities the earlier-loaded track wins a bone.
		sorted.sort(Comparator.comparingInt(a -> -a.getPriority().ordinal()));

		Map<String, MLuaCFrame> blended = new HashMap<>();

		for (String bone : ALL_BONES) {
			for (MLuaAnimationTrack track : sorted) {
				MLuaCFrame pose = track.getBonePose(bone);
				// On null, the next track in priority order is asked; a bone no track poses stays
				// cleared.
				if (pose != null) {
					blended.put(bone, pose);
					break;
				}
			}
		}

		for (Map.Entry<String, MLuaCFrame> entry : blended.entrySet()) {
			MLuaBonePose.setPose(entityId, entry.getKey(), entry.getValue());
		}
	}

	public static List<MLuaAnimationTrack> getTracks(int entityId) {
		List<MLuaAnimationTrack> tracks = TRACKS.get(entityId);
		// Returns a new list, so callers cannot change the registry's list; the track objects are
		// shared.
		return tracks != null ? new ArrayList<>(tracks) : new ArrayList<>();
	}

	public static List<MLuaAnimationTrack> getTracksByPriority(int entityId, AnimationPriority priority) {
		List<MLuaAnimationTrack> tracks = TRACKS.get(entityId);
		if (tracks == null) {
			return new ArrayList<>();
		}
		// Returns a new list that keeps load order.
		return tracks.stream()
				.filter(t -> t.getPriority() == priority)
				.collect(Collectors.toList());
	}

	public static void stopAll(int entityId) {
		List<MLuaAnimationTrack> tracks = TRACKS.get(entityId);
		if (tracks != null) {
			for (MLuaAnimationTrack track : tracks) {
				// Tracks are stopped before the list is cleared; the pose is cleared even when the
				// entity had no entry.
				track.stopImmediate();
			}
			tracks.clear();
		}
		MLuaBonePose.clearPose(entityId);
	}

	public static void removeEntity(int entityId) {
		// Unlike stopAll, tracks are not stopped; the map entry is simply dropped.
		TRACKS.remove(entityId);
		MLuaBonePose.clearPose(entityId);
	}

	public static void clearAll() {
		TRACKS.clear();
		MLuaBonePose.clearAll();
	}

	public static List<Integer> getTrackedEntityIds() {
		// The snapshot includes entities whose track lists are empty.
		return new ArrayList<>(TRACKS.keySet());
	}
}
