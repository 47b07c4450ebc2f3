/*
 * Exposes a class_310 as MCMinecraft, reading its public fields and getters and wrapping each
 * result in the matching Impl class. Player, level, camera entity and game mode may be absent, and
 * those getters then return null instead of a wrapper. Several accessors return raw game objects
 * typed as Object for callers to cast themselves, and setScreen accepts such a raw object back.
 */
package dev.alrabex.mc.impl.client;

import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mc.impl.entity.MCLocalPlayerImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.client.MCMinecraft;
import dev.alrabex.mcapi.client.MCMouseHandler;
import dev.alrabex.mcapi.client.MCOptions;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCLocalPlayer;
import dev.alrabex.mc.impl.world.MCGameTypeImpl;
import dev.alrabex.mcapi.world.MCGameType;
import dev.alrabex.mcapi.world.MCLevel;

import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * MCMinecraft 的具体实现
 */
public class MCMinecraftImpl implements MCMinecraft {
    private final class_310 inner;

    public MCMinecraftImpl(class_310 inner) {
        this.inner = inner;
    }

    public static MCMinecraftImpl fromReal(class_310 inner) {
        return inner == null ? null : new MCMinecraftImpl(inner);
    }

    public class_310 inner() { return inner; }

    @Override
    public MCLocalPlayer getPlayer() {
        class_746 player = inner.field_1724;
        return player != null ? MCLocalPlayerImpl.fromReal(player) : null;
    }

    @Override
    public MCLevel getLevel() {
        class_638 level = inner.field_1687;
        // A new wrapper is built on each call, so results of two calls are never the same instance
        // and cannot be compared by identity.
        return level != null ? new MCLevelImpl(level) : null;
    }

    @Override
    public MCOptions getOptions() {
        return MCOptionsImpl.fromReal(inner.field_1690);
    }

    @Override
    public MCMouseHandler getMouseHandler() {
        return MCMouseHandlerImpl.fromReal(inner.field_1729);
    }

    @Override
    public MCEntity getCameraEntity() {
        class_1297 entity = inner.method_1560();
        return entity != null ? new MCEntityImpl(entity) : null;
    }

    @Override
    public MCGameType getGameMode() {
        // The game mode is read through field_1761; when that is null the method returns null,
        // otherwise MCGameTypeImpl.fromReal converts the value.
        if (inner.field_1761 != null) {
            class_1934 realGameType = inner.field_1761.method_2920();
            return MCGameTypeImpl.fromReal(realGameType);
        }
        return null;
    }

    @Override
    public Object getPacketListener() {
        if (inner.method_1562() != null) {
            return inner.method_1562();
        }
        return null;
    }

    @Override
    public void setScreen(Object screen) {
        // Anything that is not a class_437, including null, is ignored, so the current screen
        // stays as it was.
        if (screen instanceof class_437 realScreen) {
            inner.method_1507(realScreen);
        }
    }

    @Override
    public Object getTextureManager() {
        return inner.method_1531();
    }

    @Override
    public Object getResourceManager() {
        return inner.method_1478();
    }

    @Override
    public Object getFont() {
        return inner.field_1772;
    }

    @Override
    public int getFps() {
        // Returns the constant -1 whatever the state of the wrapped instance.
        return -1;
    }
}
