/*
 * Translates mixin target names for the active mod loader. Every default is the identity, so an
 * implementation overrides only the parts it needs to remap.
 */
package dev.alrabex.common.mixin;

public interface MLuaMappingResolver {
    String loaderId();

    /**
     * Owner, name and descriptor come from mapMethod, and the redirect target goes through
     * mapRedirectTarget. Type, injection point, index and callback id are copied as they are, so
     * callback ids still match.
     */
    default MLuaMixinRule remapRule(MLuaMixinRule rule) {
        ResolvedMethod method = mapMethod(rule.targetClassName(), rule.methodName(), rule.methodDescriptor());
        return new MLuaMixinRule(
            method.owner(),
            method.name(),
            method.descriptor(),
            rule.type(),
            rule.at(),
            mapRedirectTarget(rule.redirectTarget()),
            rule.modifyIndex(),
            rule.callbackId()
        );
    }

    default String mapClassName(String className) {
        return className;
    }

    default String mapDescriptor(String descriptor) {
        return descriptor;
    }

    /**
     * By default the owner and descriptor are mapped but the method name never is.
     */
    default ResolvedMethod mapMethod(String owner, String method, String descriptor) {
        return new ResolvedMethod(mapClassName(owner), method, mapDescriptor(descriptor));
    }

    default String mapRedirectTarget(String target) {
        return target;
    }

    record ResolvedMethod(String owner, String name, String descriptor) {}
}
