/*
 * Translates class names, descriptors, method references and redirect targets from one naming
 * scheme into runtime names when Fabric's loader class is on the classpath, and leaves them as
 * given otherwise. The public statics delegate to whichever resolver
 * MLuaMappingResolvers.current() returns, and legacyResolver() supplies one backed by the private
 * logic here. That logic first rewrites package and class prefixes through a fixed ordered table.
 * It then looks the result up in a tiny mapping file bundled as a resource, which is parsed once
 * and cached. For methods with no bundled file, it falls back to Fabric's own mapping resolver
 * through reflection. Names with no mapping keep their spelling, and failures in the reflective
 * path return the method reference as given.
 */
package dev.alrabex.common.mixin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class MLuaMixinTargetMapper {
    /**
     * Ordered prefix table in dotted form: remapClassNameInternal takes the first key the name
     * starts with, so whole-class entries sit above the package prefixes that would also match
     * them. For example net.minecraft.client.renderer.entity.player.PlayerRenderer hits its own
     * entry and becomes net.minecraft.client.render.entity.PlayerEntityRenderer, whereas the
     * general renderer. entry would only swap the package and give
     * net.minecraft.client.render.entity.player.PlayerRenderer.
     */
    private static final Map<String, String> FABRIC_CLASS_PREFIXES = new LinkedHashMap<>();
    /**
     * Same table with '.' turned into '/', filled by the static block below, for rewriting
     * internal names inside descriptors.
     */
    private static final Map<String, String> FABRIC_INTERNAL_PREFIXES = new LinkedHashMap<>();
    /**
     * Holds the parsed tiny file once loaded; stays null while no resource has been found and
     * parsed.
     */
    private static final AtomicReference<TinyMappings> TINY_MAPPINGS = new AtomicReference<>();

    static {
        FABRIC_CLASS_PREFIXES.put("net.minecraft.client.renderer.MultiBufferSource", "net.minecraft.client.render.VertexConsumerProvider");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.client.renderer.entity.player.PlayerRenderer", "net.minecraft.client.render.entity.PlayerEntityRenderer");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.client.player.AbstractClientPlayer", "net.minecraft.client.network.AbstractClientPlayerEntity");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.client.renderer.", "net.minecraft.client.render.");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.client.player.", "net.minecraft.client.network.");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.world.entity.", "net.minecraft.entity.");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.world.damagesource.", "net.minecraft.entity.damage.");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.world.phys.", "net.minecraft.util.hit.");
        FABRIC_CLASS_PREFIXES.put("net.minecraft.server.level.", "net.minecraft.server.world.");
        FABRIC_CLASS_PREFIXES.put("com.mojang.blaze3d.vertex.PoseStack", "net.minecraft.client.util.math.MatrixStack");
        // Runs after every dotted entry is in place, and the LinkedHashMap keeps the slash table
        // in the same order.
        for (Map.Entry<String, String> entry : FABRIC_CLASS_PREFIXES.entrySet()) {
            FABRIC_INTERNAL_PREFIXES.put(entry.getKey().replace('.', '/'), entry.getValue().replace('.', '/'));
        }
    }

    private MLuaMixinTargetMapper() {
    }

    public static MLuaMixinRule remapRule(MLuaMixinRule rule) {
        return MLuaMappingResolvers.current().remapRule(rule);
    }

    /**
     * @deprecated Use {@code MLuaMappingResolvers.current()} instead.
     */
    @Deprecated
    public static String remapClassName(String className) {
        return MLuaMappingResolvers.current().mapClassName(className);
    }

    /**
     * @deprecated Use {@code MLuaMappingResolvers.current()} instead.
     */
    @Deprecated
    public static String remapDescriptor(String descriptor) {
        return MLuaMappingResolvers.current().mapDescriptor(descriptor);
    }

    /**
     * Each method checks for the Fabric loader on every call rather than once, so its answer
     * follows whatever is on the classpath at call time.
     */
    static MLuaMappingResolver legacyResolver() {
        return new MLuaMappingResolver() {
            @Override
            public String loaderId() {
                return isFabricEnvironment() ? "fabric" : "identity";
            }

            @Override
            public String mapClassName(String className) {
                return legacyRemapClassName(className);
            }

            @Override
            public String mapDescriptor(String descriptor) {
                return legacyRemapDescriptor(descriptor);
            }

            @Override
            public MLuaMappingResolver.ResolvedMethod mapMethod(String owner, String method, String descriptor) {
                // Owner and descriptor go through the prefix table only under Fabric. Elsewhere
                // legacyRemapMethod returns them unchanged.
                boolean fabric = isFabricEnvironment();
                // The owner looked up in the tiny file or Fabric's resolver is the
                // prefix-rewritten one, so net.minecraft.world.entity.Entity is queried as
                // net.minecraft.entity.Entity.
                MLuaMixinTargetMapper.ResolvedMethod resolved = legacyRemapMethod(
                        fabric ? remapClassNameInternal(owner) : owner,
                        method,
                        fabric ? remapDescriptorInternal(descriptor) : descriptor
                );
                // Copies the private record into the resolver interface's own ResolvedMethod type,
                // field for field.
                return new MLuaMappingResolver.ResolvedMethod(
                        resolved.ownerClassName,
                        resolved.methodName,
                        resolved.descriptor
                );
            }

            @Override
            public String mapRedirectTarget(String target) {
                return legacyRemapRedirectTarget(target);
            }
        };
    }

    private static String legacyRemapClassName(String className) {
        // Null, empty and non-Fabric inputs come back as given. Otherwise the prefix table runs
        // first and the tiny file, if bundled, maps the rewritten name; with no file the
        // prefix-rewritten name itself is returned.
        if (className == null || className.isEmpty() || !isFabricEnvironment()) {
            return className;
        }
        return mapClassNameToRuntime(remapClassNameInternal(className));
    }

    /**
     * Returns the first matching key's replacement joined to the rest of the name, or the name
     * unchanged when no key matches. Expects a non-null name.
     */
    private static String remapClassNameInternal(String className) {
        for (Map.Entry<String, String> entry : FABRIC_CLASS_PREFIXES.entrySet()) {
            if (className.startsWith(entry.getKey())) {
                return entry.getValue() + className.substring(entry.getKey().length());
            }
        }
        return className;
    }

    private static String legacyRemapDescriptor(String descriptor) {
        if (descriptor == null || descriptor.isEmpty() || !isFabricEnvironment()) {
            return descriptor;
        }
        return mapDescriptorToRuntime(descriptor);
    }

    private static String remapDescriptorInternal(String descriptor) {
        if (descriptor == null || descriptor.isEmpty()) {
            return descriptor;
        }
        String remapped = descriptor;
        // Unlike the class-name path, each entry replaces every occurrence anywhere in the string
        // and entries apply one after another, so
        // (Lnet/minecraft/world/entity/Entity;Lnet/minecraft/server/level/ServerLevel;)V has both
        // references rewritten. Text rewritten by an earlier entry is what later keys are matched
        // against.
        for (Map.Entry<String, String> entry : FABRIC_INTERNAL_PREFIXES.entrySet()) {
            remapped = remapped.replace(entry.getKey(), entry.getValue());
        }
        return remapped;
    }

    /**
     * Outside Fabric the triple passes straight through. With a bundled tiny file the answer comes
     * from that file alone; otherwise Fabric's MappingResolver is reached by reflection using the
     * named namespace, and any throwable there yields the input triple.
     */
    private static ResolvedMethod legacyRemapMethod(String className, String methodName, String descriptor) {
        if (!isFabricEnvironment()) {
            return new ResolvedMethod(className, methodName, descriptor);
        }
        TinyMappings tinyMappings = loadTinyMappings();
        if (tinyMappings != null) {
            String runtimeClassName = tinyMappings.mapClassName(className);
            String runtimeDescriptor = descriptor == null ? null : tinyMappings.mapDescriptor(descriptor);
            // Without a descriptor the overload is unknown, so the method is looked up by owner
            // and name; only a single candidate supplies its runtime name and descriptor, and
            // otherwise the given name and descriptor are kept.
            if (runtimeDescriptor == null || runtimeDescriptor.isEmpty()) {
                String inferredMethod = tinyMappings.inferMethodName(className, methodName);
                String inferredDescriptor = tinyMappings.inferDescriptor(className, methodName);
                return new ResolvedMethod(
                        runtimeClassName,
                        inferredMethod != null ? inferredMethod : methodName,
                        inferredDescriptor != null ? inferredDescriptor : descriptor
                );
            }
            // The exact lookup keys on the descriptor as passed, not the mapped one, because
            // methodsBySignature was built from named descriptors.
            String runtimeMethodName = tinyMappings.mapMethod(className, methodName, descriptor);
            return new ResolvedMethod(
                    runtimeClassName,
                    runtimeMethodName != null ? runtimeMethodName : methodName,
                    runtimeDescriptor
            );
        }
        try {
            // Loading with initialize false only checks that the loader API is reachable; every
            // call after it goes through reflection by method name.
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader", false, MLuaMixinTargetMapper.class.getClassLoader());
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object resolver = loaderClass.getMethod("getMappingResolver").invoke(loader);
            String runtimeClassName = (String) resolver.getClass()
                    .getMethod("mapClassName", String.class, String.class)
                    .invoke(resolver, "named", className);
            String runtimeDescriptor = mapDescriptorToRuntime(resolver, descriptor);
            // As on the tiny path, no descriptor means guessing by name. The guess reads resolver
            // internals and may throw; that failure is swallowed here so the method still returns
            // the mapped owner with the original name.
            if (runtimeDescriptor == null || runtimeDescriptor.isEmpty()) {
                try {
                    ResolvedMethod inferred = inferMethodWithoutDescriptor(resolver, className, runtimeClassName, methodName);
                    if (inferred != null) {
                        return inferred;
                    }
                } catch (Throwable ignored) {
                }
                return new ResolvedMethod(runtimeClassName, methodName, descriptor);
            }
            String runtimeMethodName = (String) resolver.getClass()
                    .getMethod("mapMethodName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", className, methodName, descriptor);
            return new ResolvedMethod(runtimeClassName, runtimeMethodName, runtimeDescriptor);
        } catch (Throwable ignored) {
            return new ResolvedMethod(className, methodName, descriptor);
        }
    }

    private static String mapDescriptorToRuntime(Object resolver, String descriptor) throws Exception {
        if (descriptor == null || descriptor.isEmpty()) {
            return descriptor;
        }
        StringBuilder out = new StringBuilder(descriptor.length());
        for (int i = 0; i < descriptor.length(); i++) {
            char ch = descriptor.charAt(i);
            if (ch != 'L') {
                out.append(ch);
                continue;
            }
            int end = descriptor.indexOf(';', i);
            if (end < 0) {
                return descriptor;
            }
            String internalName = descriptor.substring(i + 1, end);
            String dotName = internalName.replace('/', '.');
            String mappedDot = (String) resolver.getClass()
                    .getMethod("mapClassName", String.class, String.class)
                    .invoke(resolver, "named", dotName);
            out.append('L').append(mappedDot.replace('.', '/')).append(';');
            i = end;
        }
        return out.toString();
    }

    private static String mapClassNameToRuntime(String className) {
        TinyMappings tinyMappings = loadTinyMappings();
        if (tinyMappings != null) {
            return tinyMappings.mapClassName(className);
        }
        return className;
    }

    /**
     * Descriptors get the prefix rewrite, then the tiny file's class mapping if one is bundled.
     */
    private static String mapDescriptorToRuntime(String descriptor) {
        TinyMappings tinyMappings = loadTinyMappings();
        if (tinyMappings != null) {
            return tinyMappings.mapDescriptor(remapDescriptorInternal(descriptor));
        }
        return remapDescriptorInternal(descriptor);
    }

    /**
     * Reads the resolver's non-public mappings field and calls getNamespaceId, getClass,
     * getMethods, getName and getDesc on the mapping objects by name; if any of them is absent the
     * exception goes to the caller. Returns null when the class is unknown, when no method has
     * that name, or when two or more share it.
     */
    private static ResolvedMethod inferMethodWithoutDescriptor(Object resolver, String namedClassName,
                                                               String runtimeClassName,
                                                               String methodName) throws Exception {
        java.lang.reflect.Field mappingsField = resolver.getClass().getDeclaredField("mappings");
        mappingsField.setAccessible(true);
        Object mappings = mappingsField.get(resolver);
        java.lang.reflect.Method getNamespaceId = mappings.getClass().getMethod("getNamespaceId", String.class);
        // Namespace ids select which spelling getName and getDesc return; named is the source
        // side, and the runtime namespace is whatever the resolver reports as current.
        int namedNamespaceId = (Integer) getNamespaceId.invoke(mappings, "named");
        String runtimeNamespace = (String) resolver.getClass().getMethod("getCurrentRuntimeNamespace").invoke(resolver);
        int runtimeNamespaceId = (Integer) getNamespaceId.invoke(mappings, runtimeNamespace);

        java.lang.reflect.Method getClass = mappings.getClass().getMethod("getClass", String.class, int.class);
        Object classMapping = getClass.invoke(mappings, namedClassName.replace('.', '/'), namedNamespaceId);
        if (classMapping == null) {
            return null;
        }

        Collection<Object> methods = (Collection<Object>) classMapping.getClass().getMethod("getMethods").invoke(classMapping);
        Object match = null;
        for (Object candidate : methods) {
            String candidateName = (String) candidate.getClass().getMethod("getName", int.class)
                    .invoke(candidate, namedNamespaceId);
            if (!methodName.equals(candidateName)) {
                continue;
            }
            // A second method with the same name means overloads, so the guess is abandoned rather
            // than picking one of them.
            if (match != null) {
                return null;
            }
            match = candidate;
        }
        if (match == null) {
            return null;
        }

        String runtimeMethodName = (String) match.getClass().getMethod("getName", int.class)
                .invoke(match, runtimeNamespaceId);
        String namedDescriptor = (String) match.getClass().getMethod("getDesc", int.class)
                .invoke(match, namedNamespaceId);
        // The named descriptor goes through the same class mapping as caller-supplied ones, so the
        // result is entirely in runtime names.
        String runtimeDescriptor = mapDescriptorToRuntime(resolver, namedDescriptor);
        return new ResolvedMethod(runtimeClassName, runtimeMethodName, runtimeDescriptor);
    }

    /**
     * Expects the form "Lowner;rest", for example "Lnet/minecraft/world/entity/Entity;tick()V".
     * The owner gets the full class mapping, a method name is kept, and everything from its '('
     * (or, without one, from the ';') onward goes through descriptor mapping. Input that does not
     * start with "L" or has no ';' is returned unchanged.
     */
    private static String legacyRemapRedirectTarget(String target) {
        if (target == null || target.isEmpty() || !isFabricEnvironment()) {
            return target;
        }
        int semi = target.indexOf(';');
        if (!target.startsWith("L") || semi < 0) {
            return target;
        }
        String owner = target.substring(1, semi).replace('/', '.');
        // The owner takes the full class path, prefix table then tiny file, after switching to
        // dotted form and back.
        String remappedOwner = legacyRemapClassName(owner).replace('.', '/');
        int paren = target.indexOf('(', semi);
        // The ';' ending the owner is carried in name or in remainder, never dropped:
        // Lnet/minecraft/world/entity/Entity;tick()V splits into name ;tick and remainder ()V,
        // while Lpkg/Foo; with no '(' gives an empty name and remainder ;. The remainder also gets
        // the prefix rewrite.
        String name = paren < 0 ? "" : target.substring(semi, paren);
        String remainder = paren < 0 ? target.substring(semi) : target.substring(paren);
        return "L" + remappedOwner + name + mapDescriptorToRuntime(remainder);
    }

    /**
     * Loading with initialize false checks visibility to this class's loader without running
     * static initialization; any throwable, not only ClassNotFoundException, counts as absent. The
     * result is not cached.
     */
    public static boolean isFabricEnvironment() {
        try {
            Class.forName("net.fabricmc.loader.api.FabricLoader", false, MLuaMixinTargetMapper.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private record ResolvedMethod(String ownerClassName, String methodName, String descriptor) {
    }

    private static TinyMappings loadTinyMappings() {
        // Parsed lazily on first use. If two threads parse at once, compareAndSet keeps the first
        // stored result and both return that same instance. A missing resource or a read or parse
        // exception returns null and caches nothing, so later calls try again.
        TinyMappings cached = TINY_MAPPINGS.get();
        if (cached != null) {
            return cached;
        }
        try (InputStream stream = MLuaMixinTargetMapper.class.getClassLoader().getResourceAsStream("mlua/yarn-mappings.tiny")) {
            if (stream == null) {
                return null;
            }
            TinyMappings parsed = TinyMappings.parse(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            TINY_MAPPINGS.compareAndSet(null, parsed);
            return TINY_MAPPINGS.get();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lookup tables built from a tiny file whose columns run official, intermediary, named. Maps
     * keyed by named class name use dotted form, those keyed by official name keep '/' form, and
     * method keys start with the dotted named owner.
     */
    private static final class TinyMappings {
        private final Map<String, String> namedToIntermediaryClass;
        private final Map<String, String> officialToNamedClass;
        private final Map<String, String> officialToIntermediaryClass;
        private final Map<String, MethodEntry> methodsBySignature;
        private final Map<String, List<MethodEntry>> methodsByOwnerAndName;

        private TinyMappings(Map<String, String> namedToIntermediaryClass,
                             Map<String, String> officialToNamedClass,
                             Map<String, String> officialToIntermediaryClass,
                             Map<String, MethodEntry> methodsBySignature,
                             Map<String, List<MethodEntry>> methodsByOwnerAndName) {
            this.namedToIntermediaryClass = namedToIntermediaryClass;
            this.officialToNamedClass = officialToNamedClass;
            this.officialToIntermediaryClass = officialToIntermediaryClass;
            this.methodsBySignature = methodsBySignature;
            this.methodsByOwnerAndName = methodsByOwnerAndName;
        }

        /**
         * The first pass collects class rows and pairs each method row with the official name of
         * the class row above it; the second builds method entries only once every class is known,
         * so descriptors can name classes that appear later in the file. Blank lines, lines
         * starting with '#', other row kinds and method rows before any class row are skipped.
         */
        static TinyMappings parse(String text) {
            Map<String, String> namedToIntermediaryClass = new HashMap<>();
            Map<String, String> officialToNamedClass = new HashMap<>();
            Map<String, String> officialToIntermediaryClass = new HashMap<>();
            List<String[]> classRows = new ArrayList<>();
            List<String[]> methodRows = new ArrayList<>();
            List<String> methodOwners = new ArrayList<>();

            String currentOfficialOwner = null;
            String currentNamedOwner = null;
            String currentIntermediaryOwner = null;
            for (String line : text.split("\\R")) {
                if (line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }
                String[] parts = line.split("\t");
                if (parts.length == 0) {
                    continue;
                }
                // Class rows read c, official, intermediary, named. A later row with the same
                // official or named name overwrites the earlier entry.
                if ("c".equals(parts[0]) && parts.length >= 4) {
                    classRows.add(parts);
                    currentOfficialOwner = parts[1];
                    currentIntermediaryOwner = parts[2];
                    currentNamedOwner = parts[3];
                    officialToIntermediaryClass.put(currentOfficialOwner, currentIntermediaryOwner);
                    officialToNamedClass.put(currentOfficialOwner, currentNamedOwner);
                    namedToIntermediaryClass.put(currentNamedOwner.replace('/', '.'), currentIntermediaryOwner.replace('/', '.'));
                    continue;
                }
                // Method rows are indented under their class (a leading tab leaves parts[0] empty)
                // or unindented; the minimum lengths ensure every column read in the second pass
                // exists.
                boolean indentedMethod = parts.length >= 6 && parts[0].isEmpty() && "m".equals(parts[1]);
                boolean rootMethod = parts.length >= 5 && "m".equals(parts[0]);
                if (!indentedMethod && !rootMethod) {
                    continue;
                }
                if (currentOfficialOwner == null || currentNamedOwner == null || currentIntermediaryOwner == null) {
                    continue;
                }
                methodRows.add(parts);
                methodOwners.add(currentOfficialOwner);
            }

            Map<String, MethodEntry> methodsBySignature = new HashMap<>();
            Map<String, List<MethodEntry>> methodsByOwnerAndName = new HashMap<>();
            for (int i = 0; i < methodRows.size(); i++) {
                String[] parts = methodRows.get(i);
                String officialOwner = methodOwners.get(i);
                // offset skips the empty first field of indented rows: for an indented row the
                // descriptor is parts[2], the intermediary name parts[4] and the named name
                // parts[5], and unindented rows read one column earlier.
                int offset = parts[0].isEmpty() ? 1 : 0;
                String officialDescriptor = parts[offset + 1];
                String intermediaryName = parts[offset + 3];
                String namedName = parts[offset + 4];
                // get cannot return null here, because a method row is kept only after its class
                // row has put the owner into both official maps.
                String namedOwner = officialToNamedClass.get(officialOwner).replace('/', '.');
                String intermediaryOwner = officialToIntermediaryClass.get(officialOwner).replace('/', '.');
                String namedDescriptor = mapOfficialDescriptor(officialDescriptor, officialToNamedClass);
                String intermediaryDescriptor = mapOfficialDescriptor(officialDescriptor, officialToIntermediaryClass);
                MethodEntry entry = new MethodEntry(namedName, namedDescriptor, intermediaryName, intermediaryDescriptor);
                // An exact key such as pkg.Foo#tick()V keeps only the last row with that
                // signature, while the owner-and-name list gathers every overload for the
                // uniqueness check in the infer methods.
                methodsBySignature.put(signatureKey(namedOwner, namedName, namedDescriptor), entry);
                methodsByOwnerAndName.computeIfAbsent(ownerNameKey(namedOwner, namedName), ignored -> new ArrayList<>()).add(entry);
            }
            return new TinyMappings(namedToIntermediaryClass, officialToNamedClass, officialToIntermediaryClass, methodsBySignature, methodsByOwnerAndName);
        }

        /**
         * Expects a dotted named name; names not in the file come back unchanged.
         */
        String mapClassName(String namedClassName) {
            return namedToIntermediaryClass.getOrDefault(namedClassName, namedClassName);
        }

        String mapDescriptor(String namedDescriptor) {
            if (namedDescriptor == null) {
                return null;
            }
            StringBuilder out = new StringBuilder(namedDescriptor.length());
            for (int i = 0; i < namedDescriptor.length(); i++) {
                char ch = namedDescriptor.charAt(i);
                if (ch != 'L') {
                    out.append(ch);
                    continue;
                }
                // Same scan as the reflective descriptor mapper but against the parsed class
                // table: unknown classes keep their name, and an unterminated reference returns
                // the whole input.
                int end = namedDescriptor.indexOf(';', i);
                if (end < 0) {
                    return namedDescriptor;
                }
                String internalName = namedDescriptor.substring(i + 1, end);
                String mapped = namedToIntermediaryClass.getOrDefault(internalName.replace('/', '.'), internalName.replace('/', '.'));
                out.append('L').append(mapped.replace('.', '/')).append(';');
                i = end;
            }
            return out.toString();
        }

        String mapMethod(String namedOwner, String namedMethod, String namedDescriptor) {
            MethodEntry entry = methodsBySignature.get(signatureKey(namedOwner, namedMethod, namedDescriptor));
            return entry != null ? entry.intermediaryName() : null;
        }

        /**
         * Both infer methods answer only when exactly one method of that name exists on the owner,
         * so overloads or unknown names give null and callers keep their own values.
         */
        String inferMethodName(String namedOwner, String namedMethod) {
            List<MethodEntry> matches = methodsByOwnerAndName.get(ownerNameKey(namedOwner, namedMethod));
            return matches != null && matches.size() == 1 ? matches.get(0).intermediaryName() : null;
        }

        String inferDescriptor(String namedOwner, String namedMethod) {
            List<MethodEntry> matches = methodsByOwnerAndName.get(ownerNameKey(namedOwner, namedMethod));
            return matches != null && matches.size() == 1 ? matches.get(0).intermediaryDescriptor() : null;
        }

        /**
         * Replaces each class reference in an official descriptor through the given slash-keyed
         * map, keeping names the map lacks as written; an unterminated reference returns the
         * input.
         */
        private static String mapOfficialDescriptor(String officialDescriptor, Map<String, String> officialClassMap) {
            StringBuilder out = new StringBuilder(officialDescriptor.length());
            for (int i = 0; i < officialDescriptor.length(); i++) {
                char ch = officialDescriptor.charAt(i);
                if (ch != 'L') {
                    out.append(ch);
                    continue;
                }
                int end = officialDescriptor.indexOf(';', i);
                if (end < 0) {
                    return officialDescriptor;
                }
                String internalName = officialDescriptor.substring(i + 1, end);
                out.append('L').append(officialClassMap.getOrDefault(internalName, internalName)).append(';');
                i = end;
            }
            return out.toString();
        }

        private static String signatureKey(String owner, String method, String descriptor) {
            // The descriptor follows the name with no separator, for example pkg.Foo#tick()V.
            return owner + "#" + method + descriptor;
        }

        private static String ownerNameKey(String owner, String method) {
            return owner + "#" + method;
        }
    }

    private record MethodEntry(String namedName, String namedDescriptor, String intermediaryName, String intermediaryDescriptor) {
    }
}
