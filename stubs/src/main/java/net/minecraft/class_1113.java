// Stand-in for the game's class_1113 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A sound being played: what the sound manager reads from it each tick. */
public interface class_1113 {
    class_3414 sound();

    class_3419 category();

    double x();

    double y();

    double z();

    float volume();

    float pitch();

    boolean looping();

    boolean relative();

    /** Called once per sound-manager tick while playing. */
    void method_16896();

    boolean isStopped();

    /** How the volume falls off with distance. */
    enum class_1114 {
        field_5478,
        field_5476
    }
}
