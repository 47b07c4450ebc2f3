/*
 * A player adapter that extends the living-entity wrapper with inventory, food, experience,
 * game-mode and messaging operations, all delegating to the wrapped class_1657. Inventory and food
 * data are returned as anonymous views over objects fetched at call time, so reads and writes
 * through them act on the player's live state. Operations that need a class_3222 check the type at
 * run time and do nothing, or return null, for other players.
 */
package dev.alrabex.mc.impl.entity;

import dev.alrabex.mc.impl.item.MCItemStackImpl;
import dev.alrabex.mcapi.entity.MCPlayer;
import dev.alrabex.mcapi.item.MCItemStack;

/**
 * {@link MCPlayer} 的实现，包装 Minecraft 的 Player。
 */
public class MCPlayerImpl extends MCLivingEntityImpl implements MCPlayer {

    /**
     * This player-typed field shadows the superclass fields. Subclasses cast this field, not the
     * one in MCEntityImpl, to reach their own types.
     */
    protected final net.minecraft.class_1657 inner;

    public MCPlayerImpl(net.minecraft.class_1657 inner) {
        super(inner);
        this.inner = inner;
    }

    public static MCPlayerImpl fromReal(net.minecraft.class_1657 inner) {
        return inner == null ? null
                : new MCPlayerImpl(inner);
    }

    @Override
    public MCInventory getInventory() {
        net.minecraft.class_1661 inv = inner.method_31548();
        // The view captures inv once and keeps using that object, rather than fetching the
        // inventory again on each call.
        return new MCInventory() {
            @Override public int getContainerSize() { return inv.method_5439(); }
            @Override public MCItemStack getItem(int slot) { return MCItemStackImpl.fromReal(inv.method_5438(slot)); }
            // The stack must be an MCItemStackImpl; any other MCItemStack implementation throws
            // ClassCastException.
            @Override public void setItem(int slot, MCItemStack stack) { inv.method_5447(slot, ((MCItemStackImpl) stack).inner()); }
            @Override public void clearContent() { inv.method_5448(); }
            @Override public int getSelected() { return inv.field_7545; }
            // Writes field_7545 directly with no range check, so the caller must pass a valid slot
            // index.
            @Override public void setSelected(int slot) { inv.field_7545 = slot; }
            @Override public MCItemStack getArmor(int index) { return MCItemStackImpl.fromReal(inv.method_7372(index)); }
            // Reads element 0 of field_7544, so that list must hold at least one entry.
            @Override public MCItemStack getOffhand() { return MCItemStackImpl.fromReal(inv.field_7544.get(0)); }
        };
    }

    @Override
    public MCFoodData getFoodData() {
        net.minecraft.class_1702 fd = inner.method_7344();
        // Like the inventory view, this view captures the food data object fetched at call time.
        return new MCFoodData() {
            @Override public int getFoodLevel() { return fd.method_7586(); }
            @Override public void setFoodLevel(int level) { fd.method_7580(level); }
            @Override public float getSaturationLevel() { return fd.method_7589(); }
            @Override public void setSaturation(float saturation) { fd.method_7581(saturation); }
        };
    }

    @Override
    public Object getConnection() {
        // Only a class_3222 has field_13987 to return; every other player type yields null.
        if (inner instanceof net.minecraft.class_3222 sp) {
            return sp.field_13987;
        }
        return null;
    }

    @Override
    public int experienceLevel() { return inner.field_7520; }

    /**
     * Assigns the level field directly, without going through a player method as
     * giveExperienceLevels does.
     */
    @Override
    public void setExperienceLevel(int level) { inner.field_7520 = level; }

    @Override
    public float experienceProgress() { return inner.field_7510; }

    @Override
    public void setExperienceProgress(float progress) { inner.field_7510 = progress; }

    @Override
    public boolean addItem(MCItemStack stack) {
        // Returns the result of method_7394 on the current inventory; the stack must be an
        // MCItemStackImpl.
        return inner.method_31548().method_7394(((MCItemStackImpl) stack).inner());
    }

    @Override
    public void giveExperiencePoints(int points) { inner.method_7255(points); }

    @Override
    public void giveExperienceLevels(int levels) { inner.method_7316(levels); }

    @Override
    public boolean isCreative() { return inner.method_7337(); }

    @Override
    public boolean isSpectator() { return inner.method_7325(); }

    @Override
    public boolean isSleeping() { return inner.method_6113(); }

    @Override
    public boolean isCrouching() { return inner.method_18276(); }

    @Override
    public boolean isSprinting() { return inner.method_5624(); }

    @Override
    public boolean isSwimming() { return inner.method_5681(); }

    @Override
    public void teleportTo(double x, double y, double z) {
        inner.method_5859(x, y, z);
    }

    @Override
    public void setGameMode(dev.alrabex.mcapi.world.MCGameType gameMode) {
        // For any player that is not a class_3222, the call is silently ignored.
        if (inner instanceof net.minecraft.class_3222 sp) {
            sp.method_7336(dev.alrabex.mc.impl.world.MCGameTypeImpl.toReal(gameMode));
        }
    }

    @Override
    public boolean hasPermissions(int level) {
        return inner.method_5687(level);
    }

    @Override
    public dev.alrabex.mcapi.server.MCMinecraftServer getServer() {
        return null;
    }

    @Override
    public dev.alrabex.mcapi.nbt.MCCompoundTag getPersistentData() {
        return null;
    }

    @Override
    public void displayClientMessage(Object message, boolean actionBar) {
        // Only class_2561 messages are sent on. Any other object, including null, is dropped
        // without error.
        if (message instanceof net.minecraft.class_2561 c) {
            inner.method_7353(c, actionBar);
        }
    }

    @Override
    public void playNotifySound(dev.alrabex.mcapi.sound.MCSoundEvent sound, dev.alrabex.mcapi.sound.MCSoundSource source, float volume, float pitch) {
    }

    @Override
    public boolean isHurtMarked() { return inner.field_6037; }

    @Override
    public void setHurtMarked(boolean hurtMarked) { inner.field_6037 = hurtMarked; }
}
