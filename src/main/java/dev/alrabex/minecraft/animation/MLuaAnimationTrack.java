package dev.alrabex.minecraft.animation;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.core.MLuaLogger;
import dev.alrabex.math.MLuaCFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaValue;

/**
 * Runtime instance of a playing animation sequence.
 * <p>
 * The track owns all runtime state for one {@link MLuaAnimation} on one
 * entity: current time, weight, speed, loop/fade status, and events.
 */
public final class MLuaAnimationTrack {

    /**
     * Shared by all tracks: each new track takes the next id, starting at 1. Event callbacks
     * receive this id.
     */
    private static int NEXT_TRACK_ID = 1;

    // ── Identity ───────────────────────────────────────────────────────

    private final int      trackId;
    private final int      entityId;
    private final MLuaAnimation animation;
    private final AnimationPriority priority;

    // ── Playback state ─────────────────────────────────────────────────

    private float   speed;        // Playback speed multiplier (1.0 = normal)
    private float   time;         // Current time position in seconds
    private float   weight;       // Blend weight 0.0-1.0
    private float   targetWeight; // Weight to fade towards
    private float   fadeSpeed;    // How fast weight changes per second
    private boolean playing;      // Is actively playing?
    private boolean paused;       // Is paused (retains state)?
    private boolean looped;

    private final List<AnimationEvent> events;
    private float lastEventCheckTime;

    // ── Cached computed state ──────────────────────────────────────────

    /** Map of bone → MLuaCFrame computed for this track. */
    private Map<String, MLuaCFrame> computedPose;

    public MLuaAnimationTrack(int entityId, MLuaAnimation animation, AnimationPriority priority) {
        this.trackId      = NEXT_TRACK_ID++;
        this.entityId     = entityId;
        this.animation    = animation;
        this.priority     = priority;
        this.speed        = 1.0f;
        this.weight       = 1.0f;
        this.targetWeight = 1.0f;
        this.fadeSpeed    = 2.0f;
        this.playing      = false;
        this.paused       = false;
        this.looped       = false;
        this.time         = 0f;
        this.computedPose = new HashMap<>();
        this.events       = new ArrayList<>();
        this.lastEventCheckTime = 0f;
    }

    // ── Getters ────────────────────────────────────────────────────────

    public int trackId() { return trackId; }
    public int entityId() { return entityId; }
    public MLuaAnimation animation() { return animation; }
    public AnimationPriority getPriority() { return priority; }
    public float getSpeed()           { return speed; }
    public float getTime()            { return time; }
    public float getWeight()          { return weight; }
    public float getLength()          { return (float) animation.getLength(); }
    public boolean isPlaying()        { return playing; }
    public boolean isPaused()         { return paused; }
    public boolean isLooped()         { return looped; }
    /**
     * A stopped track stays alive while its weight is still fading above 0.001, so its pose keeps
     * blending out until the fade ends.
     */
    public boolean isAlive()          { return playing || weight > 0.001f; }
    public Map<String, MLuaCFrame> getComputedPose() { return computedPose; }

    public MLuaCFrame getBonePose(String boneName) {
        return computedPose.get(boneName);
    }

    // ── Setters (chainable) ────────────────────────────────────────────

    public MLuaAnimationTrack setLooped(boolean v) {
        this.looped = v;
        return this;
    }

    public MLuaAnimationTrack setSpeed(float speed) {
        // Speed is never negative, so time only moves forward and checkEvents can read a smaller
        // new time as a loop wrap. A speed of 0 freezes the track.
        this.speed = Math.max(0, speed);
        return this;
    }

    public MLuaAnimationTrack setFadeSpeed(float fade) {
        // The 0.1 floor keeps fades finite: at that rate a full 1 → 0 fade takes 10 seconds.
        this.fadeSpeed = Math.max(0.1f, fade);
        return this;
    }

    // ── Playback control ───────────────────────────────────────────────

    public void play() {
        playing      = true;
        paused       = false;
        time         = 0;
        lastEventCheckTime = 0;

        // Fade in smoothly
        fadeTo(1.0f);
    }

    public void stop() {
        // Only sets the fade target. fadeTo clears playing, and later ticks lower the weight until
        // the track is no longer alive.
        fadeTo(0.0f);
    }

    public void stopImmediate() {
        playing      = false;
        weight       = 0.0f;
        targetWeight = 0.0f;
        computedPose.clear();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused) {
            paused = false;
            playing = true;
        }
    }

    public void resumePlaying() {
        playing = true;
        paused  = false;
        fadeTo(1.0f);
    }

    public void fadeTo(float newWeight) {
        // Clamped to [0, 1]. Once playing is cleared, time stops advancing during a fade-out, and
        // the pose at that time is blended down.
        targetWeight = Math.max(0, Math.min(1, newWeight));
        // If fading to zero, mark as no longer playing
        if (targetWeight <= 0.001f) {
            playing = false;
        }
    }

    public void adjustSpeed(float newSpeed) {
        speed = Math.max(0, newSpeed);
    }

    public void setTimePosition(float timePos) {
        time = Math.max(0, Math.min(timePos, (float) animation.getLength()));
        lastEventCheckTime = time;
    }

    // ── Events ─────────────────────────────────────────────────────────

    public void addEvent(float time, LuaValue callback) {
        events.add(new AnimationEvent(time, callback));
        // Keeps events sorted by trigger time, so a non-wrapping tick fires them earliest first.
        // The sort is stable, so events with equal times keep insertion order.
        events.sort((a, b) -> Float.compare(a.triggerTime, b.triggerTime));
    }

    // ── Tick ───────────────────────────────────────────────────────────

    /**
     * Advances the animation by {@code delta} seconds.
     */
    public void tick(float delta) {
        // A finished non-looped track also takes this path. Its weight and target stay at 1, so
        // the final frame keeps being produced until stop() or stopImmediate().
        if (!playing || paused) {
            // Still process fade even when paused
            handleFade(delta);
            updateComputedPose();
            return;
        }

        float oldTime = time;

        // 1. Handle fade
        handleFade(delta);

        // If fully faded out, stop producing poses
        if (weight <= 0.001f) {
            computedPose.clear();
            return;
        }

        // 2. Advance time
        time += delta * speed;

        // 3. Handle looping
        if (looped && time > animation.getLength()) {
            // Wraps the overshoot: a length of 2.0 and a time of 2.3 give 0.3. A time exactly
            // equal to the length is not wrapped here.
            time = (float)(time % animation.getLength());
            // Reset event tracking on loop wrap
            if (time < 0.01f && oldTime < animation.getLength()) {
                lastEventCheckTime = 0;
            }
        }

        // 4. Non-looped end check
        if (!looped && time >= animation.getLength()) {
            time = (float) animation.getLength();
            // Animation finished naturally
            playing = false;
        }

        // 5. Compute pose at current time
        updateComputedPose();

        // 6. Fire events
        checkEvents(oldTime, time);
    }

    // ── Internal helpers ───────────────────────────────────────────────

    private void updateComputedPose() {
        if (weight <= 0.001f || animation.getLength() <= 0) {
            computedPose.clear();
            return;
        }

        Map<String, MLuaCFrame> rawPose = animation.sample(time);
        computedPose.clear();

        if (weight >= 0.999f) {
            // Full weight - no blending needed
            computedPose.putAll(rawPose);
        } else {
            // Blend from identity to target pose
            MLuaCFrame identity = MLuaCFrame.angles(0, 0, 0);
            for (Map.Entry<String, MLuaCFrame> e : rawPose.entrySet()) {
                computedPose.put(e.getKey(), identity.lerp(e.getValue(), weight));
            }
        }
    }

    private void handleFade(float delta) {
        // Snaps once within 0.001, so the weight settles exactly on the target instead of hovering
        // near it.
        if (Math.abs(weight - targetWeight) < 0.001f) {
            weight = targetWeight;
            return;
        }

        float diff = targetWeight - weight;
        // Weight moves by at most fadeSpeed * delta per tick. At the default 2.0 and a 0.05 s tick
        // that is 0.1, so a full fade takes 10 ticks.
        float maxDelta = fadeSpeed * delta;

        if (Math.abs(diff) <= maxDelta) {
            weight = targetWeight;
        } else {
            weight += Math.signum(diff) * maxDelta;
        }

        weight = Math.max(0, Math.min(1, weight));
    }

    private void checkEvents(float fromTime, float toTime) {
        for (AnimationEvent evt : events) {
            // Fire event if it lies in (fromTime, toTime],
            // or in the wrapped range when a looped track passed its end
            boolean inRange;
            // On a wrap, e.g. 1.8 → 0.3 on a 2.0 track, events after 1.8 or at or before 0.3 fire.
            if (toTime >= fromTime) {
                // Half-open window: an event exactly at fromTime already fired on the previous
                // tick. So an event at 0 is skipped on the first tick after play() and fires only
                // on a loop wrap.
                inRange = evt.triggerTime > fromTime && evt.triggerTime <= toTime;
            } else if (looped) {
                // Looped: wrapped around the end
                inRange = evt.triggerTime > fromTime || evt.triggerTime <= toTime;
            } else {
                inRange = false;
            }

            if (inRange && evt.callback != null && !evt.callback.isnil()) {
                // A callback exception is logged, and the loop goes on with the remaining events
                // instead of aborting the tick.
                try {
                    evt.callback.invoke(
                        LuaValue.valueOf(trackId),
                        LuaValue.valueOf(evt.triggerTime)
                    );
                } catch (Exception e) {
                    MLuaLogger.LOGGER.warn(
                        "[MLua] Animation event callback failed at t={}: {}",
                        evt.triggerTime, e.getMessage());
                }
            }
        }
    }

    // ── Animation Event wrapper ────────────────────────────────────────

    public static final class AnimationEvent {
        public final float triggerTime;
        public final LuaValue callback;

        public AnimationEvent(float triggerTime, LuaValue callback) {
            this.triggerTime = triggerTime;
            this.callback = callback;
        }
    }
}
