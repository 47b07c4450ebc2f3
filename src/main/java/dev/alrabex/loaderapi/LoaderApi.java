/*
 * Static access point to the loader-specific bridges. A loader calls install once with its
 * LoaderProvider, and each accessor then delegates to that provider. Mappings fall back to
 * MLuaMappingResolvers.current() when the provider has none. Class lookup defaults to searching
 * the preferred loaders and then the system loader.
 */
package dev.alrabex.loaderapi;

import dev.alrabex.common.mixin.MLuaMappingResolver;
import dev.alrabex.common.mixin.MLuaMappingResolvers;

public final class LoaderApi {
    /**
     * This stays null until install runs, and every accessor dereferences it, so a call made
     * before install throws NullPointerException.
     */
    private static LoaderProvider provider;

    public static void install(LoaderProvider loaderProvider) {
        provider = loaderProvider;
    }

    public static PlatformBridge platform() {
        return provider.platform();
    }

    public static EventBridge events() {
        return provider.events();
    }

    public static RegistryBridge registry() {
        return provider.registry();
    }

    public static NetworkBridge network() {
        return provider.network();
    }

    public static ConfigBridge config() {
        return provider.config();
    }

    public static LifecycleBridge lifecycle() {
        return provider.lifecycle();
    }

    public static ClientBridge client() {
        return provider.client();
    }

    public static MLuaMappingResolver mappings() {
        MLuaMappingResolver resolver = provider.mappings();
        // The default provider returns null, which selects the shared resolver.
        return resolver != null ? resolver : MLuaMappingResolvers.current();
    }

    public static JavaClassBridge javaClasses() {
        return provider.javaClasses();
    }

    /**
     * Accepts dotted names for nested classes. For example, if a.b.C.D is not found, it tries
     * a.b.C$D, then a.b$C$D, then a$b$C$D, and returns null once no dot is left. Passing false
     * means static initializers are not run.
     */
    private static Class<?> loadClass(String canonicalName, ClassLoader loader) {
        String name = canonicalName;
        while (true) {
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException ignored) {
                int dot = name.lastIndexOf('.');
                if (dot < 0) {
                    return null;
                }
                name = name.substring(0, dot) + '$' + name.substring(dot + 1);
            }
        }
    }

    public interface LoaderProvider {
        PlatformBridge platform();
        EventBridge events();
        RegistryBridge registry();
        NetworkBridge network();
        ConfigBridge config();
        LifecycleBridge lifecycle();
        ClientBridge client();

        /**
         * Returning null makes LoaderApi.mappings use the shared resolver.
         */
        default MLuaMappingResolver mappings() {
            return null;
        }

        default JavaClassBridge javaClasses() {
            // Tries the preferred loaders in order and skips null entries. The first match wins,
            // and the system loader is the last resort, which may still return null.
            return (canonicalName, preferredLoaders) -> {
                for (ClassLoader loader : preferredLoaders) {
                    if (loader == null) {
                        continue;
                    }
                    Class<?> found = loadClass(canonicalName, loader);
                    if (found != null) {
                        return found;
                    }
                }
                return loadClass(canonicalName, ClassLoader.getSystemClassLoader());
            };
        }
    }
}
