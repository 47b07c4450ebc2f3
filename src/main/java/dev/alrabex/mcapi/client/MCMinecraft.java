/*
 * Acts as the client-wide entry point. It returns the local player, level, options, mouse handler,
 * camera entity and game mode, gives untyped handles to the packet listener, textures, resources
 * and font, sets the current screen and reports frames per second.
 */
package dev.alrabex.mcapi.client;

import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.entity.MCLocalPlayer;
import dev.alrabex.mcapi.world.MCGameType;
import dev.alrabex.mcapi.world.MCLevel;

public interface MCMinecraft {
    MCLocalPlayer getPlayer();
    MCLevel getLevel();
    MCOptions getOptions();
    MCMouseHandler getMouseHandler();
    MCEntity getCameraEntity();
    MCGameType getGameMode();
    Object getPacketListener();

    void setScreen(Object screen);
    Object getTextureManager();
    Object getResourceManager();
    Object getFont();
    int getFps();
}
