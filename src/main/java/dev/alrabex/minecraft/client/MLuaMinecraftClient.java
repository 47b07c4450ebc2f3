/*
 * Gets a class_310 object by reflection and reads a class_746 value from it. A public static
 * no-argument method of class_310 that returns class_310 is looked up once, when the class loads,
 * and cached in GET_INSTANCE. instance() invokes that method on every call. localPlayer() and
 * showActionBar() both start from instance(), so each throws IllegalStateException when no method
 * was found or the call fails.
 */
package dev.alrabex.minecraft.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class MLuaMinecraftClient {
    /**
     * Set once during class initialization. It is null when no method matches, and then every
     * instance() call throws.
     */
    private static final Method GET_INSTANCE = findInstanceMethod();

    private MLuaMinecraftClient() {
    }

    public static class_310 instance() {
        if (GET_INSTANCE != null) {
            try {
                // The receiver is null because the method is static. Any exception, including a
                // failed cast, falls through to the throw below.
                return (class_310) GET_INSTANCE.invoke(null);
            } catch (Exception ignored) {
            }
        }
        throw new IllegalStateException("[MLua] Failed to resolve Minecraft client instance.");
    }

    public static class_746 localPlayer() {
        class_310 client = instance();
        // A name is used only if the field exists and its type can be assigned to class_746. A
        // missing field or a failed read moves on to the next name.
        for (String fieldName : new String[]{"player", "player"}) {
            try {
                Field field = class_310.class.getDeclaredField(fieldName);
                if (class_746.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (class_746) field.get(client);
                }
            } catch (Exception ignored) {
            }
        }
        // Fall back to the first instance field holding a local player
        Field[] fields = class_310.class.getDeclaredFields();
        for (Field field : fields) {
            // Static fields are skipped, so only values that belong to the client object are read.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (class_746.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    return (class_746) field.get(client);
                } catch (Exception ignored) {
                }
            }
        }
        // Null when no field yields a value, so callers must handle that case.
        return null;
    }

    public static void showActionBar(class_2561 message) {
        class_310 client = instance();
        // When field_1705 is null, nothing is shown and no error is raised.
        if (client.field_1705 != null) {
            client.field_1705.method_1758(message, false);
        }
    }

    private static Method findInstanceMethod() {
        for (String name : new String[]{"getInstance", "getInstance"}) {
            try {
                Method method = class_310.class.getMethod(name);
                // getMethod sees only public methods, inherited ones included. A match must be
                // static and must return exactly class_310, not a subtype.
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == class_310.class) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }

        // Fall back to any static no-arg method returning the client
        for (Method method : class_310.class.getMethods()) {
            // The first public static no-argument method returning exactly class_310 wins. The
            // getMethods order is not specified by the JVM.
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                continue;
            }
            if (method.getReturnType() == class_310.class) {
                method.setAccessible(true);
                return method;
            }
        }
        // Returning null leaves GET_INSTANCE empty.
        return null;

    }
}
