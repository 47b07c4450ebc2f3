/*
 * Keeps a set of particle emitters keyed by integer ids and spawns their particles each time tick
 * runs, and also offers one-shot burst, ring and cone spawns. Each Emitter holds a position, a
 * per-second rate, a spread for each axis, a base velocity and an optional entity to follow. tick
 * adds a share of the rate to each emitter's accumulator and spawns one particle per whole unit.
 * Every spawn path turns a ParticleSpec into a particle through resolve, and returns early when
 * field_1687 of the method_1551 instance is null or the spec does not resolve. Callers hold the
 * returned ids and must call remove or clearAll to stop an emitter.
 */
package dev.alrabex.runtime.client;

import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2392;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.joml.Vector3f;

public final class MLuaClientParticleManager {
    /**
     * Ids start at 1 and only go up, and neither remove nor clearAll resets the counter, so no id
     * is handed out twice while the class is loaded.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * A concurrent map lets emitters be created or removed while tick is iterating; that iteration
     * is weakly consistent, so an emitter added during a tick may or may not fire in that tick.
     */
    private static final ConcurrentHashMap<Integer, Emitter> EMITTERS = new ConcurrentHashMap<>();

    private MLuaClientParticleManager() {
    }

    public static int createEmitter(String particleId, double x, double y, double z, double rate, double spread, double speed) {
        // Shorthand for a "simple" particle with no color and size 1.0, so resolve takes its
        // default branch and looks the id up directly.
        return createEmitter(new ParticleSpec(particleId, "simple", null, null, null, 1.0f), x, y, z, rate, spread, speed);
    }

    public static int createEmitter(ParticleSpec spec, double x, double y, double z, double rate, double spread, double speed) {
        int id = NEXT_ID.getAndIncrement();
        EMITTERS.put(id, new Emitter(id, spec, x, y, z, rate, spread, speed));
        return id;
    }

    public static Emitter get(int id) {
        // Returns null for an unknown or removed id; the Emitter it returns is the live one, so
        // its setters take effect on the next tick.
        return EMITTERS.get(id);
    }

    public static void remove(int id) {
        EMITTERS.remove(id);
    }

    public static void clearAll() {
        EMITTERS.clear();
    }

    /**
     * The rate math below assumes one call per client tick. Nothing happens while field_1687 is
     * null, and a disabled emitter keeps its accumulator frozen.
     */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        for (Emitter emitter : EMITTERS.values()) {
            if (!emitter.enabled) {
                continue;
            }
            // While following, the position is rewritten from the looked-up entity plus the
            // offset, which overrides setPosition. If the lookup returns null or method_5805 is
            // false, the whole emitter is skipped, accumulator included, so no backlog builds
            // while the target is gone.
            if (emitter.followEntityId != null) {
                class_1297 entity = mc.field_1687.method_8469(emitter.followEntityId);
                if (entity == null || !entity.method_5805()) {
                    continue;
                }
                emitter.x = entity.method_23317() + emitter.offsetX;
                emitter.y = entity.method_23318() + emitter.offsetY;
                emitter.z = entity.method_23321() + emitter.offsetZ;
            }

            // rate is per second; this runs once per client tick (20 per second)
            emitter.accumulator += emitter.rate / 20.0d;
            // Only whole particles are spawned and the fraction carries over. With rate 30, each
            // tick adds 1.5: the first tick goes 0 to 1.5, spawns one and keeps 0.5, and the
            // second reaches 2.0 and spawns two. With rate 5, each tick adds 0.25, giving one
            // particle every fourth tick.
            while (emitter.accumulator >= 1.0d) {
                emitter.accumulator -= 1.0d;
                // The spec is resolved per particle, so spec changes apply at once. A spec that
                // fails to resolve still uses up the counted particle, so the accumulator drains
                // and does not pile up.
                class_2394 particle = resolve(emitter.spec);
                if (particle == null) {
                    continue;
                }
                // Each offset is uniform in [-spread/2, spread/2), so a spread of 2 places
                // particles up to 1 block either side of the center on that axis.
                double dx = (Math.random() - 0.5d) * emitter.spreadX;
                double dy = (Math.random() - 0.5d) * emitter.spreadY;
                double dz = (Math.random() - 0.5d) * emitter.spreadZ;
                mc.field_1687.method_8406(
                        particle,
                        emitter.x + dx,
                        emitter.y + dy,
                        emitter.z + dz,
                        emitter.velocityX,
                        emitter.velocityY + emitter.speed,
                        emitter.velocityZ
                );
            }
        }
    }

    public static void spawnOnce(String particleId, double x, double y, double z, int count, double spread, double speed) {
        spawnOnce(new ParticleSpec(particleId, "simple", null, null, null, 1.0f), x, y, z, count, spread, speed);
    }

    /**
     * Uses the same spread on all three axes, and speed as the vertical velocity only.
     */
    public static void spawnOnce(ParticleSpec spec, double x, double y, double z, int count, double spread, double speed) {
        spawnBurst(spec, x, y, z, count, spread, spread, spread, 0.0d, speed, 0.0d);
    }

    public static void spawnBurst(
            ParticleSpec spec,
            double x,
            double y,
            double z,
            int count,
            double spreadX,
            double spreadY,
            double spreadZ,
            double velocityX,
            double velocityY,
            double velocityZ
    ) {
        // The spec is resolved once for the whole batch. A count of zero or less spawns nothing
        // here, unlike spawnRing and spawnCone, which spawn at least one.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        class_2394 particle = resolve(spec);
        if (particle == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            double dx = (Math.random() - 0.5d) * spreadX;
            double dy = (Math.random() - 0.5d) * spreadY;
            double dz = (Math.random() - 0.5d) * spreadZ;
            mc.field_1687.method_8406(
                    particle,
                    x + dx,
                    y + dy,
                    z + dz,
                    velocityX,
                    velocityY,
                    velocityZ
            );
        }
    }

    public static void spawnRing(ParticleSpec spec, double x, double y, double z, int count, double radius, double outwardSpeed) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        class_2394 particle = resolve(spec);
        if (particle == null) {
            return;
        }
        // Clamped to at least one so the division below never divides by zero; zero and negative
        // counts give a single particle.
        int safeCount = Math.max(1, count);
        for (int i = 0; i < safeCount; i++) {
            // Spaces the particles evenly round a horizontal circle. A count of 4 gives angles 0,
            // π/2, π and 3π/2, which place them at (x+r, z), (x, z+r), (x-r, z) and (x, z-r). Each
            // velocity points the same way outward with no vertical part, and a negative
            // outwardSpeed points inward.
            double angle = (Math.PI * 2.0d * i) / safeCount;
            double px = x + (Math.cos(angle) * radius);
            double pz = z + (Math.sin(angle) * radius);
            double vx = Math.cos(angle) * outwardSpeed;
            double vz = Math.sin(angle) * outwardSpeed;
            mc.field_1687.method_8406(
                    particle,
                    px,
                    y,
                    pz,
                    vx,
                    0.0d,
                    vz
            );
        }
    }

    public static void spawnCone(
            ParticleSpec spec,
            double x,
            double y,
            double z,
            double dirX,
            double dirY,
            double dirZ,
            int count,
            double angleDegrees,
            double speed
    ) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        class_2394 particle = resolve(spec);
        if (particle == null) {
            return;
        }

        Vector3f direction = new Vector3f((float) dirX, (float) dirY, (float) dirZ);
        // A zero or near-zero direction cannot be normalized, so it falls back to straight up, (0,
        // 1, 0).
        if (direction.lengthSquared() <= 1.0e-6f) {
            direction.set(0.0f, 1.0f, 0.0f);
        } else {
            direction.normalize();
        }
        // Negative angles clamp to zero, which makes sin(angle) zero, so every particle flies
        // exactly along the direction.
        double angle = Math.toRadians(Math.max(0.0d, angleDegrees));
        for (int i = 0; i < Math.max(1, count); i++) {
            // Each jitter component is uniform within ±sin(angle)/2, which is ±0.5 per axis at 90
            // degrees. Adding the jitter to the unit direction, renormalizing and scaling by speed
            // gives every particle the same speed in a scattered direction. All particles start at
            // the same point.
            Vector3f jitter = new Vector3f(
                    (float) ((Math.random() - 0.5d) * Math.sin(angle)),
                    (float) ((Math.random() - 0.5d) * Math.sin(angle)),
                    (float) ((Math.random() - 0.5d) * Math.sin(angle))
            );
            Vector3f velocity = new Vector3f(direction).add(jitter).normalize().mul((float) speed);
            mc.field_1687.method_8406(
                    particle,
                    x,
                    y,
                    z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    /**
     * Maps kind to a particle: "dust", "block" and "item" build particles with parameters, and any
     * other kind, including "simple", goes to resolveSimple. Returns null when an id fails to
     * parse or is not registered, and callers treat null as "spawn nothing". kind must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private static class_2394 resolve(ParticleSpec spec) {
        return switch (spec.kind) {
            // Color channels left null default to 1.0f, so a dust spec with only red set to 0
            // gives (0, 1, 1).
            case "dust" -> new class_2390(
                    new Vector3f(
                            spec.red != null ? spec.red : 1.0f,
                            spec.green != null ? spec.green : 1.0f,
                            spec.blue != null ? spec.blue : 1.0f
                    ),
                    spec.size
            );
            case "block" -> {
                class_2960 blockId = MLuaResourceLocations.tryParseOrNull(spec.id);
                // The id is checked with method_10250 before method_10223 is called, so an unknown
                // id yields null rather than whatever method_10223 returns for a missing key.
                if (blockId == null || !class_7923.field_41175.method_10250(blockId)) {
                    yield null;
                }
                class_2248 block = class_7923.field_41175.method_10223(blockId);
                // Pairs particle type field_11217 with the method_9564 value of the looked-up
                // block.
                yield new class_2388(class_2398.field_11217, block.method_9564());
            }
            case "item" -> {
                class_2960 itemId = MLuaResourceLocations.tryParseOrNull(spec.id);
                if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
                    yield null;
                }
                class_1935 item = class_7923.field_41178.method_10223(itemId);
                // Works like the block branch, but uses the item registry field_41178 and wraps
                // the result in a class_1799.
                yield new class_2392(class_2398.field_11218, new class_1799(item));
            }
            default -> resolveSimple(spec.id);
        };
    }

    private static class_2394 resolveSimple(String id) {
        class_2960 location = MLuaResourceLocations.tryParseOrNull(id);
        if (location == null) {
            return null;
        }
        // Keeps only class_2400 entries. A registered particle of any other type resolves to null,
        // because it needs parameters that only the branches above supply.
        return class_7923.field_41180.method_17966(location)
                .filter(class_2400.class::isInstance)
                .map(class_2400.class::cast)
                .orElse(null);
    }

    /**
     * The color channels are boxed so that null can mean "use the default"; size is read only by
     * the "dust" branch.
     */
    public record ParticleSpec(String id, String kind, Float red, Float green, Float blue, float size) { }

    /**
     * Mutable state of one emitter. Rate and spread are clamped to zero or more, while position,
     * speed, velocity and offsets are stored as given.
     */
    public static final class Emitter {
        private final int id;
        private ParticleSpec spec;
        private double x;
        private double y;
        private double z;
        private double rate;
        private double spreadX;
        private double spreadY;
        private double spreadZ;
        private double speed;
        private double velocityX;
        private double velocityY;
        private double velocityZ;
        /**
         * Null means a fixed position; otherwise tick moves the emitter to this entity plus
         * offsetX, offsetY and offsetZ.
         */
        private Integer followEntityId;
        private double offsetX;
        private double offsetY;
        private double offsetZ;
        private boolean enabled = true;
        /**
         * Fractional particles owed from earlier ticks; the loop in tick brings it back below 1.0
         * each time it processes this emitter.
         */
        private double accumulator;

        private Emitter(int id, ParticleSpec spec, double x, double y, double z, double rate, double spread, double speed) {
            this.id = id;
            this.spec = spec;
            this.x = x;
            this.y = y;
            this.z = z;
            // Negative rate and spread are clamped to zero. Velocity starts at zero, nothing is
            // followed, and the emitter starts enabled.
            this.rate = Math.max(0.0d, rate);
            this.spreadX = Math.max(0.0d, spread);
            this.spreadY = Math.max(0.0d, spread);
            this.spreadZ = Math.max(0.0d, spread);
            this.speed = speed;
        }

        public int id() {
            return this.id;
        }

        public ParticleSpec spec() {
            return this.spec;
        }

        public double x() {
            return this.x;
        }

        public double y() {
            return this.y;
        }

        public double z() {
            return this.z;
        }

        public double rate() {
            return this.rate;
        }

        /**
         * Three axes are reported as one value, the largest, so after setSpread(1, 3, 2) this
         * returns 3.
         */
        public double spread() {
            return Math.max(this.spreadX, Math.max(this.spreadY, this.spreadZ));
        }

        public double speed() {
            return this.speed;
        }

        public boolean enabled() {
            return this.enabled;
        }

        public Integer followEntityId() {
            return this.followEntityId;
        }

        public double offsetX() {
            return this.offsetX;
        }

        public double offsetY() {
            return this.offsetY;
        }

        public double offsetZ() {
            return this.offsetZ;
        }

        public double velocityX() {
            return this.velocityX;
        }

        public double velocityY() {
            return this.velocityY;
        }

        public double velocityZ() {
            return this.velocityZ;
        }

        /**
         * Replaces the whole spec with a plain "simple" one, which drops any dust color, size, or
         * block or item kind set earlier.
         */
        public void setParticleId(String particleId) {
            this.spec = new ParticleSpec(particleId, "simple", null, null, null, 1.0f);
        }

        public void setSpec(ParticleSpec spec) {
            this.spec = spec;
        }

        public void setPosition(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public void setRate(double rate) {
            this.rate = Math.max(0.0d, rate);
        }

        public void setSpread(double spread) {
            double safe = Math.max(0.0d, spread);
            this.spreadX = safe;
            this.spreadY = safe;
            this.spreadZ = safe;
        }

        public void setSpread(double x, double y, double z) {
            this.spreadX = Math.max(0.0d, x);
            this.spreadY = Math.max(0.0d, y);
            this.spreadZ = Math.max(0.0d, z);
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setVelocity(double x, double y, double z) {
            this.velocityX = x;
            this.velocityY = y;
            this.velocityZ = z;
        }

        /**
         * Passing null stops following, and the emitter stays at its last computed position.
         */
        public void setFollowEntity(Integer followEntityId) {
            this.followEntityId = followEntityId;
        }

        public void setOffset(double x, double y, double z) {
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
        }

        /**
         * Disabling leaves the accumulator as it is, so re-enabling resumes with the same
         * fraction.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
