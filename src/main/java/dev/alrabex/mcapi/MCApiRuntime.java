/*
 * Reaches game and loader classes only by name through reflection and hands back wrapped server,
 * level and potion objects. getServer and getCurrentLevel probe the Forge lifecycle hooks first
 * and then the client singleton, passing what they find to wrapServer or wrapLevel, which load the
 * Impl classes by name. lookupPotion builds a ResourceLocation and queries two registries in turn.
 * The helpers turn reflection failures into IllegalStateException, while the try variants turn
 * them into null so that an absent class counts as an absent source.
 */
package dev.alrabex.mcapi;

import dev.alrabex.mcapi.server.MCMinecraftServer;
import dev.alrabex.mcapi.world.MCLevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

public final class MCApiRuntime {
    private MCApiRuntime() {
    }

    /**
     * getMethod finds only public methods, so a non-public target ends in the wrapped exception.
     */
    public static Object invokeStaticNoArgs(String className, String methodName) {
        try {
            Class<?> type = Class.forName(className);
            Method method = type.getMethod(methodName);
            return method.invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke " + className + "#" + methodName, exception);
        }
    }

    /**
     * Takes the first public static method with this name and one parameter; getMethods gives no
     * defined order, so with several one-argument overloads the one called is not fixed, and an
     * argument of the wrong type fails inside invoke.
     */
    public static Object invokeStaticSingleArg(String className, String methodName, Object arg) {
        try {
            Class<?> type = Class.forName(className);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                    return method.invoke(null, arg);
                }
            }
            throw new NoSuchMethodException(methodName);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke " + className + "#" + methodName, exception);
        }
    }

    /**
     * Returns null when neither source yields a server; a client without Forge hooks still reaches
     * the integrated server lookup.
     */
    public static MCMinecraftServer getServer() {
        Object server = tryGetForgeServer();
        if (server == null) {
            server = tryGetClientIntegratedServer();
        }
        return wrapServer(server);
    }

    /**
     * Uses the server's overworld, or else the first entry of getAllLevels, before trying the
     * client's level field. If the server lacks either method, the IllegalStateException from
     * invokeNoArg propagates rather than falling back to the client.
     */
    public static MCLevel getCurrentLevel() {
        Object server = tryGetForgeServer();
        if (server != null) {
            Object level = invokeNoArg(server, "overworld");
            if (level == null) {
                level = firstIterable(invokeNoArg(server, "getAllLevels"));
            }
            MCLevel wrapped = wrapLevel(level);
            if (wrapped != null) {
                return wrapped;
            }
        }

        // Fall back to the client's current level
        Object minecraft = tryInvokeStaticNoArgs("net.minecraft.client.Minecraft", "getInstance");
        if (minecraft != null) {
            Object level = readField(minecraft, "level");
            MCLevel wrapped = wrapLevel(level);
            if (wrapped != null) {
                return wrapped;
            }
        }
        throw new IllegalStateException("No active Minecraft level is available.");
    }

    public static Object lookupPotion(String name) {
        // A bare name gets the minecraft namespace, so "healing" becomes "minecraft:healing",
        // while "mod:x" stays as it is.
        String resolved = name.contains(":") ? name : "minecraft:" + name;
        Object resourceLocation = construct("net.minecraft.resources.ResourceLocation", new Class<?>[]{String.class}, resolved);
        // Try the Forge registry first, then the vanilla built-in registry
        Object potion = tryLookupRegistryValue("net.minecraftforge.registries.ForgeRegistries", "POTIONS", resourceLocation);
        if (potion == null) {
            potion = tryLookupRegistryValue("net.minecraft.core.registries.BuiltInRegistries", "POTION", resourceLocation);
        }
        if (potion == null) {
            throw new IllegalArgumentException("Unknown potion: " + resolved);
        }
        return potion;
    }

    /**
     * getConstructor needs exact public parameter types, which is why callers pass the declared
     * class, not the argument's runtime class.
     */
    public static Object construct(String className, Class<?>[] parameterTypes, Object... args) {
        try {
            Class<?> type = Class.forName(className);
            Constructor<?> ctor = type.getConstructor(parameterTypes);
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct " + className, exception);
        }
    }

    /**
     * Only IllegalStateException becomes null, which covers every reflection failure that
     * invokeStaticNoArgs wraps; other runtime exceptions still propagate.
     */
    public static Object tryInvokeStaticNoArgs(String className, String methodName) {
        try {
            return invokeStaticNoArgs(className, methodName);
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    public static MCMinecraftServer wrapServer(Object server) {
        if (server == null) {
            return null;
        }
        try {
            Class<?> impl = Class.forName("dev.alrabex.mc.impl.server.MCMinecraftServerImpl");
            // The fromReal overload is selected by its exact MinecraftServer parameter type.
            Method fromReal = impl.getMethod("fromReal", Class.forName("net.minecraft.server.MinecraftServer"));
            return (MCMinecraftServer) fromReal.invoke(null, server);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to wrap MinecraftServer.", exception);
        }
    }

    public static MCLevel wrapLevel(Object level) {
        if (level == null) {
            return null;
        }
        try {
            Class<?> serverLevelClass = Class.forName("net.minecraft.server.level.ServerLevel");
            // The ServerLevel check must come first, since a ServerLevel is also a Level and would
            // otherwise get the plain wrapper.
            if (serverLevelClass.isInstance(level)) {
                return (MCLevel) construct("dev.alrabex.mc.impl.world.MCServerLevelImpl", new Class<?>[]{serverLevelClass}, level);
            }
            return (MCLevel) construct("dev.alrabex.mc.impl.world.MCLevelImpl", new Class<?>[]{Class.forName("net.minecraft.world.level.Level")}, level);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to wrap level.", exception);
        }
    }

    public static Object wrapPotion(Object potion) {
        if (potion == null) {
            return null;
        }
        try {
            Class<?> potionClass = Class.forName("net.minecraft.world.item.alchemy.Potion");
            return construct("dev.alrabex.mc.impl.item.alchemy.MCPotionImpl", new Class<?>[]{potionClass}, potion);
        } catch (ReflectiveOperationException | IllegalStateException exception) {
            throw new IllegalStateException("Failed to wrap potion.", exception);
        }
    }

    private static Object tryGetForgeServer() {
        return tryInvokeStaticNoArgs("net.minecraftforge.server.ServerLifecycleHooks", "getCurrentServer");
    }

    private static Object tryGetClientIntegratedServer() {
        Object minecraft = tryInvokeStaticNoArgs("net.minecraft.client.Minecraft", "getInstance");
        // A failure inside getSingleplayerServer is not converted to null, so it surfaces from
        // getServer as IllegalStateException.
        return minecraft == null ? null : invokeNoArg(minecraft, "getSingleplayerServer");
    }

    private static Object tryLookupRegistryValue(String ownerClassName, String fieldName, Object resourceLocation) {
        try {
            Class<?> owner = Class.forName(ownerClassName);
            Field field = owner.getField(fieldName);
            Object registry = field.get(null);
            // A null static field counts as an absent registry; if no getValue overload accepts
            // the key, invokeSingleArg also yields null.
            return registry == null ? null : invokeSingleArg(registry, "getValue", resourceLocation);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static Object readField(Object target, String fieldName) {
        try {
            // getField reaches only public fields, including inherited ones, looked up on the
            // runtime class of target.
            Field field = target.getClass().getField(fieldName);
            return field.get(target);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to read field " + fieldName + " from " + target.getClass().getName(), exception);
        }
    }

    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke " + methodName + " on " + target.getClass().getName(), exception);
        }
    }

    private static Object invokeSingleArg(Object target, String methodName, Object arg) {
        try {
            for (Method method : target.getClass().getMethods()) {
                // The argument must be an instance of the parameter type, so overloads taking
                // other key types are skipped; a null argument matches the first one-parameter
                // method found, and no match gives null rather than an exception.
                if (method.getName().equals(methodName) && method.getParameterCount() == 1
                        && (arg == null || method.getParameterTypes()[0].isInstance(arg))) {
                    return method.invoke(target, arg);
                }
            }
            return null;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to invoke " + methodName + " on " + target.getClass().getName(), exception);
        }
    }

    private static Object firstIterable(Object value) {
        // Anything that is not an Iterable, including null, or an empty one, yields null.
        if (value instanceof Iterable<?> iterable) {
            Iterator<?> iterator = iterable.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }
}
