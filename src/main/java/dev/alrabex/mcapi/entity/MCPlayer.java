/*
 * Player contract on top of a living entity: inventory and food data as nested interfaces, plus
 * experience, game mode, permissions, teleporting, messages, sounds and persistent data. The
 * connection and chat packet are typed as plain Object, so callers must cast them to whatever the
 * backing implementation supplies.
 */
package dev.alrabex.mcapi.entity;

import dev.alrabex.mcapi.core.MCVec3;
import dev.alrabex.mcapi.item.MCItemStack;
import dev.alrabex.mcapi.nbt.MCCompoundTag;
import dev.alrabex.mcapi.server.MCMinecraftServer;
import dev.alrabex.mcapi.sound.MCSoundEvent;
import dev.alrabex.mcapi.sound.MCSoundSource;
import dev.alrabex.mcapi.world.MCGameType;

public interface MCPlayer extends MCLivingEntity {

    MCInventory getInventory();
    MCFoodData getFoodData();

    Object getConnection();

    int experienceLevel();
    void setExperienceLevel(int level);
    float experienceProgress();
    void setExperienceProgress(float progress);

    boolean addItem(MCItemStack stack);
    void giveExperiencePoints(int amount);
    void giveExperienceLevels(int levels);

    boolean isCreative();
    boolean isSpectator();
    boolean isSleeping();
    boolean isCrouching();
    boolean isSprinting();
    boolean isSwimming();

    void teleportTo(double x, double y, double z);
    void setGameMode(MCGameType gameType);

    boolean hasPermissions(int level);

    MCMinecraftServer getServer();
    MCCompoundTag getPersistentData();

    void displayClientMessage(Object chatPacket, boolean actionBar);
    void playNotifySound(MCSoundEvent sound, MCSoundSource source, float volume, float pitch);

    boolean isHurtMarked();
    void setHurtMarked(boolean hurtMarked);

    /**
     * Redeclared from MCEntity with the same signature, so the contract is unchanged.
     */
    @Override
    void setDeltaMovement(MCVec3 vec);

    /**
     * Indexed view of the player's items, with the selected index held apart from the armour and
     * offhand getters.
     */
    interface MCInventory {
        int getContainerSize();
        MCItemStack getItem(int index);
        void setItem(int index, MCItemStack stack);
        void clearContent();

        int getSelected();
        void setSelected(int index);

        MCItemStack getArmor(int index);
        MCItemStack getOffhand();
    }

    /**
     * Food level is an int and saturation is a float, and each is read and written separately.
     */
    interface MCFoodData {
        int getFoodLevel();
        void setFoodLevel(int level);
        float getSaturationLevel();
        void setSaturation(float saturation);
    }
}
