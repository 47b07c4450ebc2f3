/*
 * Checks that MLuaMixinTargetMapper rewrites class names and method descriptors into the target
 * naming, first by its built-in rules and then through a bundled tiny mappings file. The second
 * test loads a fresh copy of the mapper and resolver classes in an isolated class loader, so the
 * mappings file they read is the one this test writes into a temporary folder.
 */
package dev.alrabex.common.mixin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MLuaMixinTargetMapperTest {

    @Test
    void aSpecificClassTakesItsOwnNameBeforeTheBroaderPackagePrefix() {
        // The package prefix alone would only turn client.renderer into client.render, but this
        // class has a mapping of its own, so the simple name changes as well.
        assertEquals("net.minecraft.client.render.VertexConsumerProvider",
                MLuaMixinTargetMapper.remapClassName("net.minecraft.client.renderer.MultiBufferSource"));
        // Each L...; type inside a descriptor goes through the same class rewrite, here
        // client/player/AbstractClientPlayer to client/network/AbstractClientPlayerEntity.
        assertEquals("(Lnet/minecraft/client/network/AbstractClientPlayerEntity;)V",
                MLuaMixinTargetMapper.remapDescriptor("(Lnet/minecraft/client/player/AbstractClientPlayer;)V"));
    }

    /** A mapper loaded beside a bundled mappings file, which it reads once per class loader. */
    @Test
    void theBundledMappingsFileMapsDescriptorsAndRedirectTargetsAfterThePrefixRewrite(@TempDir Path dir) throws Exception {
        // Written under mlua/ because the temp folder is a classpath root below, so the file is
        // found at mlua/yarn-mappings.tiny.
        Files.createDirectories(dir.resolve("mlua"));
        Files.writeString(dir.resolve("mlua/yarn-mappings.tiny"), String.join("\n",
                "v1\tofficial\tintermediary\tnamed",
                "c\tbfj\tnet/minecraft/class_1297\tnet/minecraft/entity/Entity",
                "c\tbfz\tnet/minecraft/class_1309\tnet/minecraft/entity/LivingEntity"));
        URL classes = MLuaMixinTargetMapper.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform class loader, not the test's own, so the mapper classes load
        // anew from these two roots and the temp folder is searched first.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), classes}, ClassLoader.getPlatformClassLoader())) {
            // Reflection is needed because this Class object is not the MLuaMixinTargetMapper the
            // test itself was compiled against.
            Class<?> mapper = loader.loadClass(MLuaMixinTargetMapper.class.getName());
            // world/entity/LivingEntity is first rewritten to entity/LivingEntity, and the file's
            // named column then maps that to class_1309.
            assertEquals("(Lnet/minecraft/class_1309;)V",
                    mapper.getMethod("remapDescriptor", String.class).invoke(null, "(Lnet/minecraft/world/entity/LivingEntity;)V"));
            Object resolver = loader.loadClass(MLuaMappingResolvers.class.getName()).getMethod("current").invoke(null);
            // The owner and return types both map through the file, while the method name stays as
            // written because the file has no method lines.
            assertEquals("Lnet/minecraft/class_1297;getLastHurtMob()Lnet/minecraft/class_1309;",
                    loader.loadClass(MLuaMappingResolver.class.getName()).getMethod("mapRedirectTarget", String.class)
                            .invoke(resolver, "Lnet/minecraft/world/entity/Entity;getLastHurtMob()Lnet/minecraft/world/entity/LivingEntity;"));
        }
    }
}
