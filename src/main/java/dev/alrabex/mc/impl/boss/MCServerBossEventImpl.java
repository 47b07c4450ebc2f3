/*
 * Adapts a wrapped class_3002 to MCServerBossEvent. It adds player membership on top of the same
 * id, name, progress, color and overlay forwarding that MCBossEventImpl uses. Players come in as
 * MCPlayerImpl wrappers and are unwrapped to class_3222 before reaching the wrapped event, and
 * getPlayers wraps them back through MCPlayerImpl.fromReal. The static create builds a new event
 * from fixed arguments, while fromReal wraps an existing one.
 */
package dev.alrabex.mc.impl.boss;

import dev.alrabex.mc.impl.entity.MCPlayerImpl;
import dev.alrabex.mcapi.boss.MCBossEvent;
import dev.alrabex.mcapi.boss.MCServerBossEvent;
import dev.alrabex.mcapi.entity.MCPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3002;
import net.minecraft.class_3222;

public class MCServerBossEventImpl implements MCServerBossEvent {
    private final class_3002 inner;

    public MCServerBossEventImpl(class_3002 inner) {
        this.inner = inner;
    }

    public static MCServerBossEventImpl fromReal(class_3002 inner) {
        return inner == null ? null : new MCServerBossEventImpl(inner);
    }

    public class_3002 inner() {
        return inner;
    }

    /**
     * Only an MCPlayerImpl whose wrapped object is a class_3222 is passed on. Any other player,
     * null included, is ignored without error or return value.
     */
    @Override public void addPlayer(MCPlayer player) {
        if (player instanceof MCPlayerImpl && ((MCPlayerImpl) player).inner() instanceof class_3222) {
            inner.method_14088((class_3222) ((MCPlayerImpl) player).inner());
        }
    }

    /**
     * Uses the same filter as addPlayer, so a player that could not have been added is also
     * skipped here rather than failing.
     */
    @Override public void removePlayer(MCPlayer player) {
        if (player instanceof MCPlayerImpl && ((MCPlayerImpl) player).inner() instanceof class_3222) {
            inner.method_14089((class_3222) ((MCPlayerImpl) player).inner());
        }
    }

    @Override public void removeAllPlayers() {
        inner.method_14094();
    }

    /**
     * Builds a new ArrayList on every call. Changes to the returned list never reach the event,
     * and the list does not follow later additions or removals.
     */
    @Override public Collection<MCPlayer> getPlayers() {
        Collection<MCPlayer> result = new ArrayList<>();
        for (class_3222 player : inner.method_14092()) {
            result.add(MCPlayerImpl.fromReal(player));
        }
        return result;
    }

    @Override public UUID getId() {
        return inner.method_5407();
    }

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
     * Same mapping as MCBossEventImpl.getColor: identity comparisons, with WHITE for anything
     * unmatched, null included.
     */
    @Override public MCBossEvent.MCBossEventColor getColor() {
        class_1259.class_1260 color = inner.method_5420();
        if (color == class_1259.class_1260.field_5788) return MCBossEvent.MCBossEventColor.PINK;
        if (color == class_1259.class_1260.field_5780) return MCBossEvent.MCBossEventColor.BLUE;
        if (color == class_1259.class_1260.field_5784) return MCBossEvent.MCBossEventColor.RED;
        if (color == class_1259.class_1260.field_5785) return MCBossEvent.MCBossEventColor.GREEN;
        if (color == class_1259.class_1260.field_5782) return MCBossEvent.MCBossEventColor.YELLOW;
        if (color == class_1259.class_1260.field_5783) return MCBossEvent.MCBossEventColor.PURPLE;
        if (color == class_1259.class_1260.field_5786) return MCBossEvent.MCBossEventColor.WHITE;
        return MCBossEvent.MCBossEventColor.WHITE;
    }

    /**
     * WHITE and any constant without a case go to field_5786 through default. A null color throws
     * NullPointerException at the switch.
     */
    @Override public void setColor(MCBossEvent.MCBossEventColor color) {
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
     * An overlay matching none of the five constants, or null, reads as PROGRESS.
     */
    @Override public MCBossEvent.MCOverlay getOverlay() {
        class_1259.class_1261 overlay = inner.method_5415();
        if (overlay == class_1259.class_1261.field_5795) return MCBossEvent.MCOverlay.PROGRESS;
        if (overlay == class_1259.class_1261.field_5796) return MCBossEvent.MCOverlay.NOTCHED_6;
        if (overlay == class_1259.class_1261.field_5791) return MCBossEvent.MCOverlay.NOTCHED_10;
        if (overlay == class_1259.class_1261.field_5793) return MCBossEvent.MCOverlay.NOTCHED_12;
        if (overlay == class_1259.class_1261.field_5790) return MCBossEvent.MCOverlay.NOTCHED_20;
        return MCBossEvent.MCOverlay.PROGRESS;
    }

    /**
     * PROGRESS maps to field_5795 through default. A null overlay throws NullPointerException at
     * the switch.
     */
    @Override public void setOverlay(MCBossEvent.MCOverlay overlay) {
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

    /**
     * Each call constructs a new class_3002 from the same two arguments: a class_2960 made from
     * "mlua:boss_event" and a class_2561 made from "Boss". Repeated calls therefore return
     * separate events built with identical constructor arguments.
     */
    public static MCServerBossEvent create() {
        return new MCServerBossEventImpl(new class_3002(new class_2960("mlua:boss_event"),
                class_2561.method_43470("Boss")));
    }
}
