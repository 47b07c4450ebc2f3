/*
 * Builds the scripted projectile's entity type through reflection and holds the registry handle
 * that later supplies it. `createType` drives a builder step by step: factory, category
 * `field_17715`, a 0.25 by 0.25 size, tracking range 10, update interval 2, then `build` with the
 * id "mlua:scripted_projectile". Each step lists alternative method names and uses the first one
 * the builder class exposes with the given parameter types. `get` returns null until
 * `setRegistryHandle` is called.
 */
package dev.alrabex.minecraft.scripted;

import dev.alrabex.loaderapi.RegistryHandle;

import java.lang.reflect.Method;

import net.minecraft.class_1299;
import net.minecraft.class_1311;

/**
 * Registers the MLua scripted projectile entity type.
 */
public final class MLuaScriptedProjectileType
{
    public static final String MOD_ID = "mlua";
    public static final String ENTITY_NAME = "scripted_projectile";

    /**
     * Mutable static that stays null until `setRegistryHandle` supplies it.
     */
    private static RegistryHandle<class_1299<MLuaScriptedProjectile>> PROJECTILE_REGISTRY_OBJECT;

    private MLuaScriptedProjectileType()
    {
    }

    public static class_1299<MLuaScriptedProjectile> createType()
    {
        try
        {
            Class<?> builderClass = class_1299.class_1300.class;
            // The constructor reference serves as the factory, so every instance starts with the
            // constructor defaults until `init` runs.
            class_1299.class_4049<MLuaScriptedProjectile> factory = MLuaScriptedProjectile::new;
            Object builder = invokeStatic(builderClass,
                    new String[]{"of", "create", "m_20704_", "method_5903"},
                    new Class<?>[]{class_1299.class_4049.class, class_1311.class},
                    factory,
                    class_1311.field_17715);
            builder = invoke(builder,
                    new String[]{"sized", "m_20699_", "method_17687"},
                    new Class<?>[]{float.class, float.class},
                    0.25f, 0.25f);
            builder = invoke(builder,
                    new String[]{"clientTrackingRange", "m_20702_", "maxTrackingRange", "method_27299"},
                    new Class<?>[]{int.class},
                    10);
            builder = invoke(builder,
                    new String[]{"updateInterval", "m_20717_", "trackingTickInterval", "method_27300"},
                    new Class<?>[]{int.class},
                    2);
            // Any `ReflectiveOperationException` thrown along the way, including a missing method
            // name, ends up wrapped in an `IllegalStateException`.
            return (class_1299<MLuaScriptedProjectile>) invoke(builder,
                    new String[]{"build", "m_20712_", "method_5905"},
                    new Class<?>[]{String.class},
                    MOD_ID + ":" + ENTITY_NAME);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Unable to create MLua scripted projectile type", e);
        }
    }

    public static void setRegistryHandle(RegistryHandle<class_1299<MLuaScriptedProjectile>> obj)
    {
        PROJECTILE_REGISTRY_OBJECT = obj;
    }

    public static class_1299<MLuaScriptedProjectile> get()
    {
        return PROJECTILE_REGISTRY_OBJECT != null ? PROJECTILE_REGISTRY_OBJECT.get() : null;
    }

    private static Object invokeStatic(Class<?> owner,
                                       String[] names,
                                       Class<?>[] parameterTypes,
                                       Object... args) throws ReflectiveOperationException
    {
        Method method = findMethod(owner, names, parameterTypes);
        // A null receiver works because the method found is static.
        return method.invoke(null, args);
    }

    private static Object invoke(Object target,
                                 String[] names,
                                 Class<?>[] parameterTypes,
                                 Object... args) throws ReflectiveOperationException
    {
        // The lookup uses the target's runtime class, so each builder step searches whatever class
        // the previous step returned.
        Method method = findMethod(target.getClass(), names, parameterTypes);
        return method.invoke(target, args);
    }

    private static Method findMethod(Class<?> owner,
                                     String[] names,
                                     Class<?>[] parameterTypes) throws NoSuchMethodException
    {
        for (String name : names)
        {
            try
            {
                // `getMethod` sees only public methods, inherited ones included. Parameter types
                // must match exactly, so `int.class` is not matched by `Integer.class`.
                Method method = owner.getMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            }
            catch (NoSuchMethodException ignored)
            {
            }
        }
        // The message joins every tried name with "/" after the owner class name.
        throw new NoSuchMethodException(owner.getName() + "#" + String.join("/", names));
    }
}
