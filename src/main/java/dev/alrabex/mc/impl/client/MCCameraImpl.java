/*
 * Wraps a class_4184 to serve MCCamera, forwarding position and both rotation angles from the
 * wrapped object, with position converted through MCVec3Impl.fromReal. The camera type is not read
 * from the wrapped object but from the options of the global class_310 instance, so every wrapper
 * reports the same value.
 */
package dev.alrabex.mc.impl.client;

import dev.alrabex.mc.impl.core.MCVec3Impl;
import dev.alrabex.mcapi.client.MCCamera;
import dev.alrabex.mcapi.core.MCVec3;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5498;

/**
 * MCCamera 的具体实现
 */
public class MCCameraImpl implements MCCamera {
    private final class_4184 inner;

    public MCCameraImpl(class_4184 inner) {
        this.inner = inner;
    }

    public static MCCameraImpl fromReal(class_4184 inner) {
        return inner == null ? null : new MCCameraImpl(inner);
    }

    public class_4184 inner() { return inner; }

    @Override
    public MCVec3 getPosition() {
        return MCVec3Impl.fromReal(inner.method_19326());
    }

    @Override
    public float getXRot() {
        return inner.method_19329();
    }

    @Override
    public float getYRot() {
        return inner.method_19330();
    }

    @Override
    public MCCamera.MCCameraType getCameraType() {
        // Compared by reference against three constants; any other value, including null, falls
        // back to FIRST_PERSON.
        class_5498 type = class_310.method_1551().field_1690.method_31044();
        if (type == class_5498.field_26664) return MCCamera.MCCameraType.FIRST_PERSON;
        if (type == class_5498.field_26665) return MCCamera.MCCameraType.THIRD_PERSON_BACK;
        if (type == class_5498.field_26666) return MCCamera.MCCameraType.THIRD_PERSON_FRONT;
        return MCCamera.MCCameraType.FIRST_PERSON;
    }
}
