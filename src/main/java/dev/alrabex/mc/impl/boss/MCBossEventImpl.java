/*
 * Adapts a wrapped class_1259 to MCBossEvent. Id, name and progress pass straight through to it.
 * Color and overlay are translated between the API enums and the class_1259 nested constants,
 * using comparison chains when reading and switches when writing. Each getter and its setter use
 * the same pairing of constants in both directions.
 */
package dev.alrabex.mc.impl.boss;

import dev.alrabex.mcapi.boss.MCBossEvent;

import java.util.UUID;

import net.minecraft.class_1259;

public class MCBossEventImpl implements MCBossEvent {
    private final class_1259 inner;

    public MCBossEventImpl(class_1259 inner) {
        this.inner = inner;
    }

    public static MCBossEventImpl fromReal(class_1259 inner) {
        return inner == null ? null : new MCBossEventImpl(inner);
    }

    public class_1259 inner() {
        return inner;
    }

    @Override public UUID getId() {
        return inner.method_5407();
    }

    /**
     * The name is returned as a plain Object, the wrapped value itself with no conversion to an
     * API type.
     */
    @Override public Object getName() {
        return inner.method_5414();
    }

    @Override public float getProgress() {
        return inner.method_5412();
    }

    @Override public void setProgress(float progress) {
        inner.method_5408(progress);
    }

    /**
     * Constants are compared by identity. Anything not listed, null included, falls back to WHITE,
     * so the field_5786 check only spells out a mapping the final return already gives.
     */
    @Override public MCBossEventColor getColor() {
        class_1259.class_1260 color = inner.method_5420();
        if (color == class_1259.class_1260.field_5788) return MCBossEventColor.PINK;
        if (color == class_1259.class_1260.field_5780) return MCBossEventColor.BLUE;
        if (color == class_1259.class_1260.field_5784) return MCBossEventColor.RED;
        if (color == class_1259.class_1260.field_5785) return MCBossEventColor.GREEN;
        if (color == class_1259.class_1260.field_5782) return MCBossEventColor.YELLOW;
        if (color == class_1259.class_1260.field_5783) return MCBossEventColor.PURPLE;
        if (color == class_1259.class_1260.field_5786) return MCBossEventColor.WHITE;
        return MCBossEventColor.WHITE;
    }

    /**
     * WHITE and any enum constant without a case go to field_5786 through default. A null color
     * throws NullPointerException when the switch is reached.
     */
    @Override public void setColor(MCBossEventColor color) {
        class_1259.class_1260 mapped;
        switch (color) {
            case PINK:   mapped = class_1259.class_1260.field_5788; break;
            case BLUE:   mapped = class_1259.class_1260.field_5780; break;
            case RED:    mapped = class_1259.class_1260.field_5784; break;
            case GREEN:  mapped = class_1259.class_1260.field_5785; break;
            case YELLOW: mapped = class_1259.class_1260.field_5782; break;
            case PURPLE: mapped = class_1259.class_1260.field_5783; break;
            default:     mapped = class_1259.class_1260.field_5786;
        }
        inner.method_5416(mapped);
    }

    /**
     * Any overlay that matches none of the five constants, null included, reads as PROGRESS.
     */
    @Override public MCOverlay getOverlay() {
        class_1259.class_1261 overlay = inner.method_5415();
        if (overlay == class_1259.class_1261.field_5795) return MCOverlay.PROGRESS;
        if (overlay == class_1259.class_1261.field_5796) return MCOverlay.NOTCHED_6;
        if (overlay == class_1259.class_1261.field_5791) return MCOverlay.NOTCHED_10;
        if (overlay == class_1259.class_1261.field_5793) return MCOverlay.NOTCHED_12;
        if (overlay == class_1259.class_1261.field_5790) return MCOverlay.NOTCHED_20;
        return MCOverlay.PROGRESS;
    }

    /**
     * PROGRESS has no case of its own and reaches field_5795 through default. A null overlay
     * throws NullPointerException at the switch.
     */
    @Override public void setOverlay(MCOverlay overlay) {
        class_1259.class_1261 mapped;
        switch (overlay) {
            case NOTCHED_6:  mapped = class_1259.class_1261.field_5796; break;
            case NOTCHED_10: mapped = class_1259.class_1261.field_5791; break;
            case NOTCHED_12: mapped = class_1259.class_1261.field_5793; break;
            case NOTCHED_20: mapped = class_1259.class_1261.field_5790; break;
            default:         mapped = class_1259.class_1261.field_5795;
        }
        inner.method_5409(mapped);
    }
}
