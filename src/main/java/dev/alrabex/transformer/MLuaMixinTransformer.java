/*
 * Registers one shared ClassFileTransformer that rewrites the bytecode of classes named as targets
 * by the rule engine's mixin rules. Each matching class goes to MLuaMixinClassWriter together with
 * the name mapping loaded once at construction. The Instrumentation handle comes from the bridge
 * holder or, failing that, from the agent class found by reflection. installIntoInstrumentation
 * registers the instance as retransform-capable. applyRetransform, which the constructor hands to
 * the rule engine, pushes already-loaded target classes back through transform; once registered,
 * classes loaded later reach transform directly.
 */
package dev.alrabex.transformer;

import dev.alrabex.common.mixin.MLuaMixinRule;
import dev.alrabex.common.mixin.MixinRuleEngine;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassFileTransformer that intercepts class loading and applies MLua bytecode rewrites.
 *
 * <p>Can be registered with a live {@link Instrumentation} instance via
 * {@link #installIntoInstrumentation()}.
 */
public final class MLuaMixinTransformer implements ClassFileTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaTransformer");
    private static final MLuaMixinTransformer INSTANCE = new MLuaMixinTransformer();
    /**
     * Set only after addTransformer succeeds, so a failed registration can be retried by a later
     * call.
     */
    private static volatile boolean installedIntoInstrumentation = false;

    private final Map<String, Map<String, String>> nameMapping;
    /**
     * Set on the first call to applyRetransform before anything is checked, so later calls do
     * nothing even if the first found no rules or no Instrumentation.
     */
    private boolean retransformAttempted = false;

    private MLuaMixinTransformer() {
        this.nameMapping = MLuaTransformer.loadNameMapping();
        // Gives the rule engine a callback to applyRetransform, so the engine, not this
        // constructor, decides when already-loaded targets are retransformed.
        MixinRuleEngine.setRetransformTask(this::applyRetransform);
    }

    public static MLuaMixinTransformer get() {
        return INSTANCE;
    }

    @Override
    public byte[] transform(
            ClassLoader loader,
            String className,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classfileBuffer)
            throws IllegalClassFormatException {
        // A null name cannot match any rule; returning null tells the JVM to keep the class bytes
        // unchanged.
        if (className == null) return null;

        // className is the internal name with slashes, e.g. net/minecraft/world/block/Block
        // Convert to dot-separated for matching against rules
        String binaryName = className.replace('/', '.');

        // Find rules that target this class
        List<MLuaMixinRule> matchingRules = MixinRuleEngine.get().getRules().stream()
                .filter(rule -> rule.targetClassName().equals(binaryName))
                .toList();

        // Matching is exact string equality, so a nested class needs its rule written as
        // a.b.Outer$Inner; classes with no rule keep their bytes because null is returned.
        if (matchingRules.isEmpty()) return null;

        LOGGER.info(
                "[MLua] Transforming class '{}' with {} mixin rules",
                binaryName,
                matchingRules.size());

        // Apply bytecode transformation
        byte[] modified =
                MLuaMixinClassWriter.apply(classfileBuffer, binaryName, matchingRules, nameMapping);

        // A null from the class writer is passed back as is, which the JVM treats as no change.
        if (modified != null) {
            LOGGER.info("[MLua] Class '{}' transformed successfully", binaryName);
        }

        return modified;
    }

    /**
     * Tries each source in turn: the bridge holder, then the agent class through this class's
     * loader, then through the system loader, then through the loader of the boot-layer module
     * named mlua. The first agent lookup that does not throw is returned even if it yields null,
     * and null is returned when all fail.
     */
    public static Instrumentation resolveInstrumentation() {
        Instrumentation bridgeInst = MLuaInstrumentationBridge.getInstrumentation();
        if (bridgeInst != null) {
            return bridgeInst;
        }

        try {
            // Try to call the static getInstrumentation() method directly
            // If the agent isn't loaded, this throws ClassNotFoundException
            // If the agent IS loaded, returns null or the instance
            Class<?> agentClass = Class.forName("dev.alrabex.agent.MLuaMixinAgent");
            return (Instrumentation) agentClass.getMethod("getInstrumentation").invoke(null);
        } catch (Exception e) {
            // Try with explicit system classloader
            try {
                Class<?> agentClass =
                        Class.forName(
                                "dev.alrabex.agent.MLuaMixinAgent",
                                false,
                                ClassLoader.getSystemClassLoader());
                return (Instrumentation) agentClass.getMethod("getInstrumentation").invoke(null);
            } catch (Exception e2) {
                // Try module layer approach (standard Java 9+ module loading)
                try {
                    // findLoader throws IllegalArgumentException when the boot layer has no such
                    // module, and the Throwable catch absorbs it.
                    ClassLoader loader = ModuleLayer.boot().findLoader("mlua");
                    Class<?> agentClass =
                            Class.forName("dev.alrabex.agent.MLuaMixinAgent", false, loader);
                    return (Instrumentation) agentClass.getMethod("getInstrumentation").invoke(null);
                } catch (Throwable ignored) {
                    // Agent not available — this is OK for non-agent deployments
                }
            }
        }

        return null;
    }

    public static synchronized boolean installIntoInstrumentation() {
        if (installedIntoInstrumentation) return true;

        Instrumentation inst = resolveInstrumentation();
        if (inst == null) {
            return false;
        }

        try {
            // The true flag makes this transformer retransform-capable; without it,
            // retransformClasses in applyRetransform would not send classes through transform.
            inst.addTransformer(INSTANCE, true);
            installedIntoInstrumentation = true;
            LOGGER.info("[MLua] Registered MLua runtime transformer with live Instrumentation");
            return true;
        } catch (Exception e) {
            LOGGER.error(
                    "[MLua] Failed to register runtime transformer with Instrumentation: {}",
                    e.getMessage());
            return false;
        }
    }

    public synchronized void applyRetransform() {
        if (retransformAttempted) return;
        retransformAttempted = true;

        // Names are made distinct so a class targeted by several rules is retransformed once, and
        // transform then applies all of its rules in one pass.
        List<String> targets =
                MixinRuleEngine.get().getRules().stream()
                        .map(MLuaMixinRule::targetClassName)
                        .distinct()
                        .collect(Collectors.toList());

        if (targets.isEmpty()) {
            LOGGER.info("[MLua] No mixin rules to retransform");
            return;
        }

        Instrumentation inst = resolveInstrumentation();

        // Without Instrumentation, only classes loaded from now on can be transformed
        if (inst == null) {
            LOGGER.warn(
                    "[MLua] No Instrumentation available — mixins apply only to classes loaded after this point");
            LOGGER.info(
                    "[MLua] Registered {} mixin rules across {} unique classes",
                    MixinRuleEngine.get().getRules().size(),
                    targets.size());
            return;
        }

        // Retransform loaded classes
        for (String target : targets) {
            // Each target gets its own try, so a failure on one class is logged and the remaining
            // targets are still attempted.
            try {
                Class<?> clazz = findLoadedClass(inst, target);
                if (clazz == null) {
                    LOGGER.info(
                            "[MLua] Class '{}' not loaded yet — will transform on first load",
                            target);
                    continue;
                }
                // Arrays, primitives and some core classes report false here, and
                // retransformClasses would throw for them.
                if (inst.isModifiableClass(clazz)) {
                    inst.retransformClasses(clazz);
                    LOGGER.info("[MLua] Retransformed class '{}'", target);
                } else {
                    LOGGER.info(
                            "[MLua] Class '{}' is not loaded yet or not modifiable — will transform on first load",
                            target);
                }
            } catch (Exception e) {
                LOGGER.error("[MLua] Failed to retransform class '{}': {}", target, e.getMessage());
            }
        }
    }

    /**
     * Linear scan of every loaded class by binary name; if several loaders hold classes with the
     * same name, only the first one the JVM lists is returned.
     */
    private Class<?> findLoadedClass(Instrumentation inst, String targetClassName) {
        for (Class<?> loadedClass : inst.getAllLoadedClasses()) {
            if (targetClassName.equals(loadedClass.getName())) {
                return loadedClass;
            }
        }
        return null;
    }
}
