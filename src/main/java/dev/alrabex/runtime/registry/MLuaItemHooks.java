/*
 * Static helpers for custom items. itemName builds literal text from the registry name, and
 * appendDescriptionTooltip adds stored description lines to a tooltip. initializeClient hands the
 * consumer a reflective proxy of a client item extensions interface, whose getCustomRenderer
 * returns MLuaVisualItemRenderer.instance().
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.runtime.client.MLuaVisualItemRenderer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MLuaItemHooks {
    private MLuaItemHooks() {
    }

    public static class_2561 itemName(String registryName) {
        return class_2561.method_43470(MLuaRegistryNameHelper.displayName(registryName));
    }

    public static void appendDescriptionTooltip(class_1792 item, class_1799 stack, @Nullable class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        // The item's id from class_7923.field_41178 is split with method_12836 and method_12832 to
        // look up the description. When there is no id or no stored list, nothing is added.
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id != null) {
            java.util.List<String> desc = MLuaLoaderRegistry.getItemDescription(id.method_12836(), id.method_12832());
            if (desc != null) {
                for (String line : desc) {
                    // Each line becomes its own literal text entry, styled by the same lambda and
                    // added in list order.
                    tooltip.add(class_2561.method_43470(line).method_27694(style -> style.method_10978(true).method_36139(0x808080)));
                }
            }
        }
    }

    public static void initializeClient(Consumer consumer) {
        try {
            // Loading the interface by name lets this run where it is absent:
            // ClassNotFoundException is swallowed and the consumer is never called.
            Class<?> extensionsClass = Class.forName("net.minecraftforge.client.extensions.common.IClientItemExtensions");
            // Proxy supplies the custom renderer and zero/null defaults for every other method
            Object proxy = Proxy.newProxyInstance(
                MLuaItemHooks.class.getClassLoader(),
                new Class<?>[] { extensionsClass },
                (instance, method, args) -> {
                    // toString, hashCode and equals get identity-based answers here instead of
                    // falling through to the zero defaults below.
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "toString" -> "MLuaItemExtensions";
                            case "hashCode" -> System.identityHashCode(instance);
                            case "equals" -> instance == (args != null && args.length > 0 ? args[0] : null);
                            default -> method.invoke(instance, args);
                        };
                    }
                    if ("getCustomRenderer".equals(method.getName())) {
                        return MLuaVisualItemRenderer.instance();
                    }
                    // Primitive return types need a boxed zero, because an invocation handler that
                    // returns null for a primitive makes the proxy call throw
                    // NullPointerException.
                    Class<?> returnType = method.getReturnType();
                    if (returnType == boolean.class) {
                        return false;
                    }
                    if (returnType == byte.class) {
                        return (byte) 0;
                    }
                    if (returnType == short.class) {
                        return (short) 0;
                    }
                    if (returnType == int.class) {
                        return 0;
                    }
                    if (returnType == long.class) {
                        return 0L;
                    }
                    if (returnType == float.class) {
                        return 0.0F;
                    }
                    if (returnType == double.class) {
                        return 0.0D;
                    }
                    if (returnType == char.class) {
                        return (char) 0;
                    }
                    return null;
                }
            );
            consumer.accept(proxy);
        } catch (ClassNotFoundException ignored) {
        }
    }
}
