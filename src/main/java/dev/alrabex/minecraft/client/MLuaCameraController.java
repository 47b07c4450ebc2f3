/*
 * Keeps script camera state in unsynchronised static fields and reads and writes the client's
 * camera, camera subject and perspective option. Setters store a scriptable CFrame, an FOV
 * override and multiplier, a mode and held-item offsets. The `getScriptable*` methods and
 * `applyFovOverride` take the current value and return it unchanged unless an override applies;
 * position, yaw and pitch are overridden only while the mode is exactly "Scriptable" and a CFrame
 * is set. The mode and view-mode setters also switch the perspective option. `reset` clears the
 * CFrame, FOV and mode state and points the subject back at `mc.field_1724`.
 */
package dev.alrabex.minecraft.client;

import dev.alrabex.math.MLuaCFrame;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5498;

import org.joml.Vector3f;

/** Script camera control backed by the Minecraft camera. */
public final class MLuaCameraController {
    /**
     * `setCFrame` stores this regardless of mode, so a CFrame set earlier takes effect once the
     * mode later becomes "Scriptable".
     */
    private static MLuaCFrame scriptableCFrame;
    /**
     * Boxed so that null can mean "no override".
     */
    private static Double fovOverride;
    private static double fovMultiplier = 1.0;
    private static String mode = "Custom";

    private MLuaCameraController() {
    }

    /**
     * Null until set; `reset` does not clear these offsets.
     */
    private static MLuaCFrame heldItemOffset;
    private static MLuaCFrame heldItemLeftOffset;

    public static MLuaCFrame getHeldItemOffset() {
        return heldItemOffset;
    }

    public static void setHeldItemOffset(MLuaCFrame offset) {
        heldItemOffset = offset;
    }

    public static MLuaCFrame getHeldItemLeftOffset() {
        return heldItemLeftOffset;
    }

    public static void setHeldItemLeftOffset(MLuaCFrame offset) {
        heldItemLeftOffset = offset;
    }

    public static MLuaCFrame getCFrame() {
        // Reads the live camera position and look vector rather than `scriptableCFrame`, so it
        // reports what is rendered, not what was set.
        class_310 mc = MLuaMinecraftClient.instance();
        class_4184 camera = mc.field_1773.method_19418();
        class_243 pos = camera.method_19326();
        Vector3f look = camera.method_19335();
        return MLuaCFrame.fromEntity(pos.field_1352, pos.field_1351, pos.field_1350, look.x(), look.y(), look.z());
    }

    public static void setCFrame(MLuaCFrame cframe) {
        scriptableCFrame = cframe;
    }

    public static void setFov(double fov) {
        // Clamped to 1–179: 200 becomes 179 and 0 becomes 1.
        fovOverride = Math.max(1.0, Math.min(179.0, fov));
    }

    public static void setFovMultiplier(double multiplier) {
        // Negative multipliers become 0, which makes `getFov` return 0.
        fovMultiplier = Math.max(0.0, multiplier);
    }

    public static double getFov() {
        // Example: with no override, an option value of 70 and a multiplier of 1.5 this gives 105.
        // The product is not clamped, so an override of 179 with a multiplier of 2 gives 358.
        double fov = fovOverride != null ? fovOverride : MLuaMinecraftClient.instance().field_1690.method_41808().method_41753();
        return fov * fovMultiplier;
    }

    public static double getFovMultiplier() {
        return fovMultiplier;
    }

    public static void setSubject(class_1297 entity) {
        MLuaMinecraftClient.instance().method_1504(entity);
    }

    public static class_1297 getSubject() {
        return MLuaMinecraftClient.instance().method_1560();
    }

    /**
     * An accepted mode is stored as given; an unknown one throws and leaves the mode as it was.
     * Only "scriptable" in any case is normalised to "Scriptable", which the scriptable getters
     * compare against exactly.
     */
    public static void setMode(String newMode) {
        class_310 mc = MLuaMinecraftClient.instance();
        // `Locale.ROOT` keeps lower-casing independent of the default locale, so the aliases match
        // everywhere.
        switch (newMode.toLowerCase(Locale.ROOT)) {
            case "firstperson", "first_person", "first person" -> mc.field_1690.method_31043(class_5498.field_26664);
            case "secondperson", "second_person", "second person" -> mc.field_1690.method_31043(class_5498.field_26666);
            case "thirdperson", "third_person", "third person" -> mc.field_1690.method_31043(class_5498.field_26665);
            // These two modes leave the perspective option as it is.
            case "scriptable", "custom" -> { }
            default -> throw new IllegalArgumentException("[MLua] Unknown CameraMode: " + newMode);
        }
        // Apart from "scriptable", the text is kept exactly as passed, so "CUSTOM" or "first
        // person" is what `getMode` later returns.
        mode = newMode.equalsIgnoreCase("scriptable") ? "Scriptable" : newMode;
    }

    public static String getMode() {
        return mode;
    }

    public static String getViewMode() {
        // The switch covers three perspective constants and has no default branch.
        return switch (MLuaMinecraftClient.instance().field_1690.method_31044()) {
            case field_26664 -> "FirstPerson";
            case field_26666 -> "SecondPerson";
            case field_26665 -> "ThirdPerson";
        };
    }

    /**
     * Accepts the same perspective aliases as `setMode` but leaves the stored mode untouched and
     * rejects "scriptable" and "custom".
     */
    public static void setViewMode(String viewMode) {
        class_310 mc = MLuaMinecraftClient.instance();
        switch (viewMode.toLowerCase(Locale.ROOT)) {
            case "firstperson", "first_person", "first person" -> mc.field_1690.method_31043(class_5498.field_26664);
            case "secondperson", "second_person", "second person" -> mc.field_1690.method_31043(class_5498.field_26666);
            case "thirdperson", "third_person", "third person" -> mc.field_1690.method_31043(class_5498.field_26665);
            default -> throw new IllegalArgumentException("[MLua] Unknown ViewMode: " + viewMode);
        }
    }

    public static void reset() {
        class_310 mc = MLuaMinecraftClient.instance();
        scriptableCFrame = null;
        fovOverride = null;
        fovMultiplier = 1.0;
        mode = "Custom";
        // When `mc.field_1724` is null the current subject is left unchanged.
        if (mc.field_1724 != null) mc.method_1504(mc.field_1724);
    }

    public static class_243 getScriptablePosition() {
        // Null tells the caller that no position override applies.
        return scriptableCFrame != null && "Scriptable".equals(mode)
                ? new class_243(scriptableCFrame.x(), scriptableCFrame.y(), scriptableCFrame.z()) : null;
    }

    public static float getScriptableYaw(float currentYaw) {
        return scriptableCFrame != null && "Scriptable".equals(mode) ? scriptableCFrame.minecraftYaw() : currentYaw;
    }

    public static float getScriptablePitch(float currentPitch) {
        return scriptableCFrame != null && "Scriptable".equals(mode) ? scriptableCFrame.minecraftPitch() : currentPitch;
    }

    public static double applyFovOverride(double currentFov) {
        // With no override and a multiplier of 1 the input returns as is. Otherwise, for example,
        // a current FOV of 80 with a multiplier of 0.5 gives 40, and an override of 90 with a
        // multiplier of 1 gives 90.
        if (fovOverride == null && fovMultiplier == 1.0) return currentFov;
        double fov = fovOverride != null ? fovOverride : currentFov;
        return fov * fovMultiplier;
    }
}
