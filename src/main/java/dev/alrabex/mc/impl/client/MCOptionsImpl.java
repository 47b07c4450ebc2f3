/*
 * Reads settings from a class_315 for MCOptions: three numeric values come from option objects
 * through method_41753 and are unboxed by cast, and the key list is rebuilt into fresh
 * MCKeyMappingImpl wrappers on every call.
 */
package dev.alrabex.mc.impl.client;

import dev.alrabex.mcapi.client.MCOptions;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_304;
import net.minecraft.class_315;

/**
 * MCOptions 的具体实现
 */
public class MCOptionsImpl implements MCOptions {
    private final class_315 inner;

    public MCOptionsImpl(class_315 inner) {
        this.inner = inner;
    }

    public static MCOptionsImpl fromReal(class_315 inner) {
        return inner == null ? null : new MCOptionsImpl(inner);
    }

    public class_315 inner() { return inner; }

    @Override
    public int guiScale() {
        // The cast expects an Integer; another boxed type throws ClassCastException, and a null
        // value throws NullPointerException on unboxing.
        return (Integer) inner.method_42474().method_41753();
    }

    @Override
    public double getMouseSensitivity() {
        return (Double) inner.method_42495().method_41753();
    }

    @Override
    public int getRenderDistance() {
        return (Integer) inner.method_42503().method_41753();
    }

    @Override
    public Collection<Object> getKeyMappings() {
        // A new ArrayList per call, so changes to it do not reach the options; its order follows
        // iteration over field_1839.
        Collection<Object> result = new ArrayList<>();
        for (class_304 mapping : inner.field_1839) {
            result.add(new MCKeyMappingImpl(mapping));
        }
        return result;
    }
}
