/*
 * Wraps a class_312 for MCMouseHandler, forwarding both cursor coordinates and the left-button
 * state from the wrapped object on each call, with no conversion or caching.
 */
package dev.alrabex.mc.impl.client;

import dev.alrabex.mcapi.client.MCMouseHandler;

import net.minecraft.class_312;

/**
 * MCMouseHandler 的具体实现
 */
public class MCMouseHandlerImpl implements MCMouseHandler {
    private final class_312 inner;

    public MCMouseHandlerImpl(class_312 inner) {
        this.inner = inner;
    }

    public static MCMouseHandlerImpl fromReal(class_312 inner) {
        return inner == null ? null : new MCMouseHandlerImpl(inner);
    }

    public class_312 inner() { return inner; }

    @Override
    public double xpos() {
        return inner.method_1603();
    }

    @Override
    public double ypos() {
        return inner.method_1604();
    }

    @Override
    public boolean isLeftPressed() {
        return inner.method_1608();
    }
}
