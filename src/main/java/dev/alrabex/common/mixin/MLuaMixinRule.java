package dev.alrabex.common.mixin;

import dev.alrabex.common.enums.InjectionPoint;
import dev.alrabex.common.enums.MixinType;

/**
 * One mixin injection rule.
 *
 * @param targetClassName  name of the class to transform
 * @param methodName       target method name
 * @param methodDescriptor JVM descriptor of the target method
 * @param type             rule type
 * @param at               injection point
 * @param redirectTarget   target of a redirect or modification
 * @param modifyIndex      argument or local variable index to modify
 * @param callbackId       ID used to look up the Lua callback at runtime
 */
public record MLuaMixinRule(
        String       targetClassName,
        String       methodName,
        String       methodDescriptor,
        MixinType    type,
        InjectionPoint at,
        String       redirectTarget,
        int          modifyIndex,
        String       callbackId
) {}
