// Stand-in for the game's class_1657 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    /** What the player may do: fly, build instantly, take no damage, and the speeds. */
    public static class Abilities {
        public boolean field_7480;
        public boolean field_7479;
        public boolean field_7478;
        public boolean field_7477;
        private float flySpeed = 0.05f;
        private float walkSpeed = 0.1f;

        public float method_7252() { return flySpeed; }
        public void method_7248(float speed) { this.flySpeed = speed; }
        public float method_7253() { return walkSpeed; }
        public void method_7250(float speed) { this.walkSpeed = speed; }
    }

    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1702 foodData = new class_1702();
    private final Abilities abilities = new Abilities();
    private final class_1263 enderChest = new SimpleContainer(27);
    public final class_1703 inventoryMenu;
    public class_1703 field_7512;
    private class_1934 gameMode = class_1934.field_9215;
    private int permissionLevel;
    /** Every message shown to this player, in order. */
    public final List<String> messages = new ArrayList<>();
    public int field_7520;
    public float field_7510;
    public int totalExperience;

    public class_1657(class_1937 level, GameProfile profile) {
        super(class_1299.PLAYER, level);
        this.profile = profile;
        this.inventory = new class_1661(this);
        if (profile.getId() != null) setUUID(profile.getId());
        this.inventoryMenu = class_1703.inventoryMenu(this);
        this.field_7512 = inventoryMenu;
    }

    /** A fixed number of slots, each holding a stack. */
    public static class SimpleContainer implements class_1263 {
        private final class_1799[] items;

        public SimpleContainer(int size) {
            items = new class_1799[size];
            java.util.Arrays.fill(items, class_1799.field_8037);
        }

        @Override public int method_5439() { return items.length; }
        @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < items.length ? items[slot] : class_1799.field_8037; }
        @Override public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < items.length) items[slot] = stack == null ? class_1799.field_8037 : stack; }
        @Override public void method_5448() { java.util.Arrays.fill(items, class_1799.field_8037); }
    }

    public GameProfile method_7334() { return profile; }
    public class_1263 method_7274() { return enderChest; }
    public class_1661 method_31548() { return inventory; }
    public class_1702 method_7344() { return foodData; }
    public Abilities method_31549() { return abilities; }
    /**
     * The body is empty here, so a call changes no state.
     */
    public void method_7355() { }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public class_1934 gameMode() { return gameMode; }

    protected void setGameModeState(class_1934 mode) {
        this.gameMode = mode;
        // For field_9219 the game also sets field_7479 to true. This stub leaves field_7479 as it
        // was.
        abilities.field_7478 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
        abilities.field_7477 = mode == class_1934.field_9220;
        abilities.field_7480 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
        if (!abilities.field_7478) abilities.field_7479 = false;
    }

    public boolean method_7337() { return gameMode == class_1934.field_9220; }
    public boolean method_7325() { return gameMode == class_1934.field_9219; }

    public int permissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public boolean method_5687(int level) { return permissionLevel >= level; }

    /** Shows a message to the player: kept in messages and printed as "[to NAME] text". */
    public void method_7353(class_2561 message, boolean actionBar) {
        String text = (actionBar ? "(action bar) " : "") + message.getString();
        messages.add(text);
        System.out.println("[to " + profile.getName() + "] " + text);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Here only a source whose name is outOfWorld passes the flag. The game lets through any
        // damage type in its bypass tag, and also scales some damage by difficulty.
        if (abilities.field_7480 && !"outOfWorld".equals(source.method_5525())) return false;
        return super.method_5643(source, amount);
    }

    /** Adds experience points, turning them into levels (a level takes 7 + 2 * level points here). */
    public void method_7255(int points) {
        totalExperience += points;
        field_7510 += (float) points / xpNeededForNextLevel();
        while (field_7510 >= 1.0f) {
            field_7510 = (field_7510 - 1.0f) * xpNeededForNextLevel();
            method_7316(1);
            field_7510 /= xpNeededForNextLevel();
        }
        while (field_7510 < 0.0f && field_7520 > 0) {
            field_7510 = field_7510 * xpNeededForNextLevel();
            method_7316(-1);
            field_7510 = 1.0f + field_7510 / xpNeededForNextLevel();
        }
        if (field_7510 < 0.0f) field_7510 = 0.0f;
    }

    public void method_7316(int levels) {
        field_7520 = Math.max(0, field_7520 + levels);
    }

    /**
     * From level 15 the game needs more: 37 + 5 * (level - 15) points, and from level 30, 112 + 9
     * * (level - 30). At level 20 this stub needs 47 points where the game needs 62.
     */
    public int xpNeededForNextLevel() { return 7 + 2 * field_7520; }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.selected();
            case field_6171 -> inventory.field_7544.get(0);
            case field_6166 -> inventory.field_7548.get(0);
            case field_6172 -> inventory.field_7548.get(1);
            case field_6174 -> inventory.field_7548.get(2);
            case field_6169 -> inventory.field_7548.get(3);
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (stack == null) stack = class_1799.field_8037;
        switch (slot) {
            case field_6173 -> inventory.main.set(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            case field_6166 -> inventory.field_7548.set(0, stack);
            case field_6172 -> inventory.field_7548.set(1, stack);
            case field_6174 -> inventory.field_7548.set(2, stack);
            case field_6169 -> inventory.field_7548.set(3, stack);
        }
    }

    /** Each tick also ticks the held stacks' items. */
    @Override
    public void method_5773() {
        super.method_5773();
        for (int i = 0; i < inventory.main.size(); i++) {
            inventory.main.get(i).inventoryTick(method_37908(), this, i, i == inventory.field_7545);
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        // Inventory and ender chest stacks are not saved here, unlike the game, so they come back
        // empty after a save and load.
        super.method_5652(tag);
        tag.method_10569("XpLevel", field_7520);
        tag.method_10548("XpP", field_7510);
        tag.method_10569("XpTotal", totalExperience);
        tag.method_10569("foodLevel", foodData.method_7586());
        tag.method_10569("SelectedItemSlot", inventory.field_7545);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        field_7520 = tag.method_10550("XpLevel");
        field_7510 = tag.method_10583("XpP");
        totalExperience = tag.method_10550("XpTotal");
        if (tag.method_10545("foodLevel")) foodData.method_7580(tag.method_10550("foodLevel"));
        inventory.field_7545 = tag.method_10550("SelectedItemSlot");
    }
}
