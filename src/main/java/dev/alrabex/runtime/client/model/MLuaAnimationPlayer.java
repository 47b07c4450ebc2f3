/*
 * Tracks playback of one named animation from an MLuaBBModelAsset and samples its keyframes. play
 * selects an animation and resets time, tick advances time by delta times speed and applies the
 * animation's loop mode at its end, and sample interpolates one bone channel at the current time.
 * The asset is passed into each call rather than stored, and tick looks up the active name in
 * whichever asset it is given. copyStateFrom copies all four playback fields.
 */
package dev.alrabex.runtime.client.model;

import dev.alrabex.runtime.client.model.MLuaBBModelAsset.Animation;
import dev.alrabex.runtime.client.model.MLuaBBModelAsset.Keyframe;

import java.util.List;
import java.util.Map;

public final class MLuaAnimationPlayer {
    private String active;
    private float time;
    private float speed = 1.0f;
    private boolean playing;

    public void play(String name, MLuaBBModelAsset asset, boolean loop, float speed) {
        if (!asset.animations().containsKey(name)) {
            throw new IllegalArgumentException("Unknown BBModel animation: " + name);
        }
        this.active = name;
        this.time = 0.0f;
        this.speed = speed;
        this.playing = true;
    }

    /**
     * Leaves the active name set, so sample still reads that animation at time zero.
     */
    public void stop() {
        playing = false;
        time = 0.0f;
    }

    public void tick(float deltaSeconds, MLuaBBModelAsset asset) {
        if (!playing || active == null) {
            return;
        }
        Animation animation = asset.animations().get(active);
        time += deltaSeconds * speed;
        // A length of zero or less skips end handling, so time grows without bound. Example:
        // length 2, time 2.5 becomes 0.5 under "loop"; any other mode clamps to 2, and playback
        // keeps going only under "hold".
        if (animation.length() > 0.0f && time > animation.length()) {
            if ("loop".equalsIgnoreCase(animation.loop())) {
                time %= animation.length();
            } else {
                time = animation.length();
                playing = "hold".equalsIgnoreCase(animation.loop());
            }
        }
    }

    public String active() {
        return active;
    }

    public float time() {
        return time;
    }

    public boolean playing() {
        return playing;
    }

    public void copyStateFrom(MLuaAnimationPlayer other) {
        this.active = other.active;
        this.time = other.time;
        this.speed = other.speed;
        this.playing = other.playing;
    }

    public float[] sample(Animation animation, String bone, String channel) {
        Map<String, List<Keyframe>> channels = animation.tracks().get(bone);
        if (channels == null) {
            return new float[] {0.0f, 0.0f, 0.0f};
        }
        List<Keyframe> frames = channels.get(channel);
        if (frames == null || frames.isEmpty()) {
            return new float[] {0.0f, 0.0f, 0.0f};
        }
        Keyframe first = frames.get(0);
        Keyframe last = frames.get(frames.size() - 1);
        Keyframe left = first;
        Keyframe right = last;
        // Find the keyframes surrounding the current time.
        for (Keyframe frame : frames) {
            if (frame.time() <= time) {
                left = frame;
            }
            if (frame.time() >= time) {
                right = frame;
                break;
            }
        }
        if (left == right || right.time() <= left.time()) {
            // Returns a copy so the caller cannot change the keyframe's stored array.
            return left.value().clone();
        }
        // Example: left at 1.0 with value 0 and right at 2.0 with value 10, at time 1.5, give
        // alpha 0.5 and a result of 5.
        float alpha = (time - left.time()) / (right.time() - left.time());
        // A "step" right frame holds the left value until time reaches that frame.
        if ("step".equalsIgnoreCase(right.interpolation())) {
            alpha = 0.0f;
        }
        float[] a = left.value();
        float[] b = right.value();
        return new float[] {
                a[0] + (b[0] - a[0]) * alpha,
                a[1] + (b[1] - a[1]) * alpha,
                a[2] + (b[2] - a[2]) * alpha
        };
    }
}
