/*
 * Builds the global Enum table each time globals are contributed. Its entries come from three
 * places: the Minecraft enum and key catalog helpers, the project's AnimationPriority, EasingStyle
 * and EasingDirection enums converted through MLuaEnumValue, and plain string tables written here
 * for camera and view modes.
 */
package dev.alrabex.modules.enums;

import dev.alrabex.common.enums.AnimationPriority;
import dev.alrabex.common.enums.EasingDirection;
import dev.alrabex.common.enums.EasingStyle;
import dev.alrabex.minecraft.binding.MLuaKeyCatalog;
import dev.alrabex.minecraft.binding.MLuaMinecraftEnums;
import dev.alrabex.module.MLuaModule;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;

public class EnumsModule implements MLuaModule {
    @Override public String id() { return "enums"; }
    @Override public int priority() { return -100; }

    @Override
    public void contributeGlobals(Globals globals) {
        LuaTable enumTable = new LuaTable();

        enumTable.set("GameMode", MLuaMinecraftEnums.gameModeTable());
        enumTable.set("Difficulty", MLuaMinecraftEnums.difficultyTable());
        enumTable.set("Weather", MLuaMinecraftEnums.weatherTable());
        enumTable.set("Direction", MLuaMinecraftEnums.directionTable());
        enumTable.set("Hand", MLuaMinecraftEnums.handTable());
        enumTable.set("SoundCategory", MLuaMinecraftEnums.soundCategoryTable());
        enumTable.set("EquipmentSlot", MLuaMinecraftEnums.equipmentSlotTable());
        enumTable.set("CoreGuiType", MLuaMinecraftEnums.coreGuiTypeTable());
        enumTable.set("Keys", MLuaKeyCatalog.keysTable());
        // A null filter includes every constant. MLuaEnumValue keys each one by splitting its name
        // on underscores and capitalising each part, so a constant named EASE_IN would appear as
        // EaseIn. The value is the cached table for that constant.
        enumTable.set("AnimationPriority", MLuaEnumValue.enumConstants(AnimationPriority.class, null));
        enumTable.set("EasingStyle", MLuaEnumValue.enumConstants(EasingStyle.class, null));
        enumTable.set("EasingDirection", MLuaEnumValue.enumConstants(EasingDirection.class, null));

        LuaTable cameraMode = new LuaTable();
        // CameraMode values are bare strings equal to their keys, not enum tables, so Lua compares
        // them as strings and MLuaEnumValue.toJava returns null for them.
        cameraMode.set("Custom", "Custom"); cameraMode.set("Scriptable", "Scriptable");
        cameraMode.set("FirstPerson", "FirstPerson"); cameraMode.set("SecondPerson", "SecondPerson");
        cameraMode.set("ThirdPerson", "ThirdPerson");
        enumTable.set("CameraMode", cameraMode);

        LuaTable viewmode = new LuaTable();
        viewmode.set("FirstPerson", "FirstPerson"); viewmode.set("SecondPerson", "SecondPerson");
        viewmode.set("ThirdPerson", "ThirdPerson");
        enumTable.set("Viewmode", viewmode);
        // One table object is stored under both spellings, so either key reads the same values,
        // and a change made through one is seen through the other.
        enumTable.set("ViewMode", viewmode);

        globals.set("Enum", enumTable);
    }
}
