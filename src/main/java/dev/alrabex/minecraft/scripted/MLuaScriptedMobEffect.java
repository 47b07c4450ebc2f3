/*
 * Defines a mob effect whose lifecycle is forwarded to Lua callbacks from MLuaBehaviorRegistry,
 * keyed by behaviorKey: onApplied, onTick and onEnding. Each callback hook runs only when
 * field_9236 of the entity's level is false. It builds an effectContext table and hands it to
 * invoke, which skips nil callbacks and logs exceptions. When Forge's client extension interface
 * is on the classpath, initializeClient builds a reflective proxy of it that reports visibility
 * and draws the 18x18 icon texture.
 */
package dev.alrabex.minecraft.scripted;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.modules.players.Class.MLuaEntityWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import net.minecraft.class_1291;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4081;
import net.minecraft.class_5131;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class MLuaScriptedMobEffect extends class_1291 {

    private final String behaviorKey;
    private final String descriptionId;
    private final class_2960 iconTexture;
    private final boolean visibleInInventory;
    private final boolean visibleInGui;
    private final boolean instant;
    /**
     * Clamped to at least 1 in the constructor, which keeps the modulo in method_5552 from
     * dividing by zero; for example, 0 or -5 becomes 1, so every positive duration qualifies.
     */
    private final int tickInterval;

    public MLuaScriptedMobEffect(class_4081 category,
            int color,
            String behaviorKey,
            String descriptionId,
            class_2960 iconTexture,
            boolean visibleInInventory,
            boolean visibleInGui,
            boolean instant,
            int tickInterval) {
        super(category, color);
        this.behaviorKey = behaviorKey;
        this.descriptionId = descriptionId;
        this.iconTexture = iconTexture;
        this.visibleInInventory = visibleInInventory;
        this.visibleInGui = visibleInGui;
        this.instant = instant;
        this.tickInterval = Math.max(1, tickInterval);
    }

    @Override
    public String method_5567() {
        // A null or whitespace-only id falls back to super's description id.
        return descriptionId == null || descriptionId.isBlank() ? super.method_5567() : descriptionId;
    }

    @Override
    public boolean method_5561() {
        return instant;
    }

    public void method_5572(class_1309 entity, int amplifier) {
        if (!entity.method_37908().field_9236) {
            invoke("onTick", MLuaBehaviorRegistry.getEffectOnTick(behaviorKey), effectContext(entity, amplifier));
        }
    }

    /**
     * onApplied and onEnding get the same table, marked Instant true, in that order, so anything
     * onApplied writes into the table is visible to onEnding. Each callback is skipped on its own
     * when nil.
     */
    public void method_5564(class_1297 source, class_1297 indirectSource, class_1309 entity, int amplifier, double health) {
        if (!entity.method_37908().field_9236) {
            LuaTable ctx = effectContext(entity, amplifier);
            ctx.set("Instant", LuaValue.TRUE);
            invoke("onApplied", MLuaBehaviorRegistry.getEffectOnApplied(behaviorKey), ctx);
            invoke("onEnding", MLuaBehaviorRegistry.getEffectOnEnding(behaviorKey), ctx);
        }
    }

    /** Ticks only when an onTick callback exists, once every tickInterval ticks. */
    public boolean method_5552(int duration, int amplifier) {
        return !MLuaBehaviorRegistry.getEffectOnTick(behaviorKey).isnil() && duration > 0 && duration % tickInterval == 0;
    }

    @Override
    public void method_5555(class_1309 entity, class_5131 attributes, int amplifier) {
        // Super runs before onApplied here, while in method_5562 super runs after onEnding, so the
        // callbacks always see the entity from the same side of super's work.
        super.method_5555(entity, attributes, amplifier);
        if (!entity.method_37908().field_9236) {
            invoke("onApplied", MLuaBehaviorRegistry.getEffectOnApplied(behaviorKey), effectContext(entity, amplifier));
        }
    }

    @Override
    public void method_5562(class_1309 entity, class_5131 attributes, int amplifier) {
        if (!entity.method_37908().field_9236) {
            invoke("onEnding", MLuaBehaviorRegistry.getEffectOnEnding(behaviorKey), effectContext(entity, amplifier));
        }
        super.method_5562(entity, attributes, amplifier);
    }

    public class_2960 getIconTexture() {
        return iconTexture;
    }

    public void initializeClient(Consumer consumer) {
        try {
            // Loaded by name, so a missing Forge client interface gives a ClassNotFoundException
            // and the consumer is never called.
            Class<?> extensionsClass = Class.forName("net.minecraftforge.client.extensions.common.IClientMobEffectExtensions");
            class_2960 texture = this.iconTexture;
            boolean inventoryVisible = this.visibleInInventory;
            boolean guiVisible = this.visibleInGui;
            Object proxy = Proxy.newProxyInstance(MLuaScriptedMobEffect.class.getClassLoader(), new Class[]{extensionsClass}, (instance, method, args) -> {
                // Object methods get identity behavior: a fixed toString, an identity hashCode and
                // a reference-equality equals.
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "toString" -> "MLuaMobEffectExtensions";
                        case "hashCode" -> System.identityHashCode(instance);
                        case "equals" -> instance == (args == null || args.length == 0 ? null : args[0]);
                        default -> method.invoke(instance, args);
                    };
                }
                return switch (method.getName()) {
                    case "isVisibleInInventory" -> inventoryVisible;
                    case "isVisibleInGui" -> guiVisible;
                    // Icon hooks return false without drawing when no texture was given. Otherwise
                    // the icon is drawn offset by (6, 7) in the inventory and (3, 3) in the GUI;
                    // for example, inventory x=100, y=40 draws at (106, 47). Arguments 2 to 5 are
                    // the graphics object, x, y and a final int or float that becomes blitOffset.
                    case "renderInventoryIcon" -> texture != null && blitIcon((class_332) args[2], texture, (Integer) args[3] + 6, (Integer) args[4] + 7, (Integer) args[5]);
                    case "renderGuiIcon" -> texture != null && blitIcon((class_332) args[2], texture, (Integer) args[3] + 3, (Integer) args[4] + 3, ((Float) args[5]).intValue());
                    // Unlisted interface methods run their default body when they have one;
                    // abstract ones return null.
                    default -> method.isDefault() ? InvocationHandler.invokeDefault(instance, method, args) : null;
                };
            });
            consumer.accept(proxy);
        } catch (ClassNotFoundException ignored) {
            // Without Forge's client extensions there is no renderer bridge to register.
        }
    }

    private static boolean blitIcon(class_332 graphics, class_2960 texture, int x, int y, int blitOffset) {
        // Blending keeps the icon's transparent pixels transparent.
        RenderSystem.enableBlend();
        graphics.method_25291(texture, x, y, blitOffset, 0.0F, 0.0F, 18, 18, 18, 18);
        // Always true, which is what the icon hooks return once a texture exists.
        return true;
    }

    /**
     * The hook name is used only in the failure log; a callback exception is logged and never
     * propagates to the effect hook.
     */
    private void invoke(String hook, LuaValue callback, LuaTable context) {
        if (callback.isnil()) {
            return;
        }
        try {
            callback.invoke(context);
        } catch (Exception exception) {
            MLuaLogger.LOGGER.error("MLua mob effect {} callback failed for '{}': {}", hook, behaviorKey, exception.getMessage());
        }
    }

    /**
     * Effect carries behaviorKey, and Icon is added only when an icon texture exists, as its
     * string form.
     */
    private LuaTable effectContext(class_1309 entity, int amplifier) {
        LuaTable ctx = new LuaTable();
        ctx.set("Entity", MLuaEntityWrapper.entityTable(entity));
        ctx.set("Amplifier", LuaValue.valueOf(amplifier));
        ctx.set("Effect", LuaValue.valueOf(behaviorKey));
        if (iconTexture != null) {
            ctx.set("Icon", LuaValue.valueOf(iconTexture.toString()));
        }
        return ctx;
    }
}
