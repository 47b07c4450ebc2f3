package dev.alrabex.minecraft.animation;

import dev.alrabex.common.enums.EasingDirection;
import dev.alrabex.common.enums.EasingStyle;

/**
 * Applies easing curves to normalized alpha values.
 * <p>
 * When direction is {@link EasingDirection#InOut}, the easing function
 * is applied symmetrically around the midpoint:
 * <ul>
 *   <li>t &lt; 0.5: apply In(t * 2) * 0.5</li>
 *   <li>t &ge; 0.5: apply Out((t - 0.5) * 2) * 0.5 + 0.5</li>
 * </ul>
 */
public final class MLuaEasingHelper {

    private MLuaEasingHelper() {}

    /**
     * Applies easing to a normalized alpha value [0, 1].
     *
     * @param t         normalized time [0, 1]
     * @param style     the easing curve style
     * @param direction the easing direction (In/Out/InOut)
     * @return eased alpha value
     */
    public static double apply(double t, EasingStyle style, EasingDirection direction) {
        // t is used as given, not clamped. Outside [0, 1] Circ yields NaN and the other curves
        // extrapolate.
        return switch (direction) {
            case In    -> easeIn(t, style);
            case Out   -> easeOut(t, style);
            case InOut -> easeInOut(t, style);
        };
    }

    // ── In curves (ease-in: slow start, fast end) ──────────────────────

    private static double easeIn(double t, EasingStyle style) {
        return switch (style) {
            case Linear  -> t;
            case Sine    -> 1 - Math.cos((t * Math.PI) / 2);
            case Quad    -> t * t;
            case Cubic   -> t * t * t;
            case Quart   -> t * t * t * t;
            case Quint   -> t * t * t * t * t;
            // Forces an exact 0, since the formula alone would give 2^-10 at t = 0.
            case Expo    -> (t == 0) ? 0 : Math.pow(2, 10 * (t - 1));
            case Circ    -> 1 - Math.sqrt(1 - t * t);
            // Reaches 1 at t = 1 because c3 - c = 1, but dips below 0 first. The Out variant
            // mirrors this with an overshoot above 1.
            case Back    -> { final double c = 1.70158, c3 = c + 1; yield c3 * t * t * t - c * t * t; }
            case Elastic -> {
                if (t == 0 || t == 1) yield t;
                double c = (2 * Math.PI) / 3;
                yield -Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75) * c);
            }
            // Bounce-in is bounce-out mirrored: In(t) = 1 - Out(1 - t).
            case Bounce  -> 1 - easeOut(1 - t, EasingStyle.Bounce);
        };
    }

    // ── Out curves (ease-out: fast start, slow end) ────────────────────

    private static double easeOut(double t, EasingStyle style) {
        return switch (style) {
            case Linear  -> t;
            case Sine    -> Math.sin((t * Math.PI) / 2);
            case Quad    -> t * (2 - t);
            case Cubic   -> { double u = 1 - t; yield 1 - u * u * u; }
            case Quart   -> { double u = 1 - t; yield 1 - u * u * u * u; }
            case Quint   -> { double u = 1 - t; yield 1 - u * u * u * u * u; }
            case Expo    -> (t == 1) ? 1 : 1 - Math.pow(2, -10 * t);
            case Circ    -> Math.sqrt(1 - (t - 1) * (t - 1));
            case Back    -> {
                final double c = 1.70158, c3 = c + 1, u = t - 1;
                yield 1 + c3 * u * u * u + c * u * u;
            }
            case Elastic -> {
                if (t == 0 || t == 1) yield t;
                double c = (2 * Math.PI) / 3;
                yield Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75) * c) + 1;
            }
            case Bounce  -> {
                double n1 = 7.5625, d1 = 2.75;
                // Four parabolic arcs split at 1, 2 and 2.5 over 2.75. The last arc reaches
                // exactly 1 at t = 1.
                if (t < 1 / d1) yield n1 * t * t;
                else if (t < 2 / d1) { t -= 1.5 / d1; yield n1 * t * t + 0.75; }
                else if (t < 2.5 / d1) { t -= 2.25 / d1; yield n1 * t * t + 0.9375; }
                else { t -= 2.625 / d1; yield n1 * t * t + 0.984375; }
            }
        };
    }

    // ── InOut (symmetric ease: slow on both ends) ──────────────────────

    private static double easeInOut(double t, EasingStyle style) {
        // The split below also returns t for Linear; this check only skips that work.
        if (style == EasingStyle.Linear) return t;
        // The halves meet at 0.5 because In(1) = 1 and Out(0) = 0. For example, Quad at 0.25 gives
        // easeIn(0.5) * 0.5 = 0.125.
        return t < 0.5
                ? easeIn(t * 2, style) * 0.5
                : easeOut(t * 2 - 1, style) * 0.5 + 0.5;
    }
}
