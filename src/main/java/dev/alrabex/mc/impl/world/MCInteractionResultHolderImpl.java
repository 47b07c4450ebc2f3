/*
 * Wraps a game holder that pairs a result kind with a value, exposing the result as
 * MCInteractionResult and the value as is. Unlike the other wrappers here it has no fromReal, so a
 * null holder passed to the constructor surfaces as a NullPointerException on the first getter
 * call.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mcapi.world.MCInteractionResult;
import dev.alrabex.mcapi.world.MCInteractionResultHolder;

import net.minecraft.class_1271;

/**
 * Implementation of {@link MCInteractionResultHolder} wrapping a real
 * {@link net.minecraft.world.InteractionResultHolder}.
 */
public class MCInteractionResultHolderImpl<T> implements MCInteractionResultHolder<T> {

    private final class_1271<T> inner;

    public MCInteractionResultHolderImpl(class_1271<T> inner) {
        this.inner = inner;
    }

    public class_1271<T> inner() {
        return inner;
    }

    @Override
    public MCInteractionResult getResult() {
        // Goes through MCInteractionResultImpl.fromReal, so a null result reads as PASS.
        return MCInteractionResultImpl.fromReal(inner.method_5467());
    }

    @Override
    public T getObject() {
        return inner.method_5466();
    }
}
