/*
 * Describes one applied effect as its effect, amplifier, duration and three display flags, and
 * builds immutable instances from plain values through two static factories.
 */
package dev.alrabex.mcapi.effect;

public interface MCMobEffectInstance {

    MCMobEffect getEffect();

    int getAmplifier();

    int getDuration();

    boolean isAmbient();

    boolean showParticles();

    boolean showIcon();

    /**
     * Shorthand for the full factory with ambient off and particles and icon shown, so of(e, 1,
     * 200) equals of(e, 1, 200, false, true, true).
     */
    static MCMobEffectInstance of(MCMobEffect effect, int amplifier, int duration) {
        return of(effect, amplifier, duration, false, true, true);
    }

    /**
     * Returns an anonymous instance that captures the arguments; nothing is checked, so a null
     * effect or negative duration is stored as given.
     */
    static MCMobEffectInstance of(MCMobEffect effect, int amplifier, int duration,
                                   boolean ambient, boolean showParticles, boolean showIcon) {
        return new MCMobEffectInstance() {
            @Override public MCMobEffect getEffect() { return effect; }
            @Override public int getAmplifier() { return amplifier; }
            @Override public int getDuration() { return duration; }
            @Override public boolean isAmbient() { return ambient; }
            @Override public boolean showParticles() { return showParticles; }
            @Override public boolean showIcon() { return showIcon; }
        };
    }
}
