/*
 * Registers listeners for loader lifecycle stages: construction, setup, client setup, server
 * start, load completion, command registration, and the ends of server, client and render ticks.
 */
package dev.alrabex.loaderapi;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

public interface LifecycleBridge {
    void onConstruct(Runnable listener);
    void onSetup(Runnable listener);
    void onClientSetup(Runnable listener);
    void onServerStarted(Consumer<Object> listener);
    void onLoadComplete(Runnable listener);
    void onRegisterCommands(Consumer<Object> listener);
    void onServerTickEnd(Runnable listener);
    void onClientTickEnd(Runnable listener);
    /**
     * Render tick start is the only stage that passes its listener a value, a primitive double.
     */
    void onRenderTickStart(DoubleConsumer listener);
    void onRenderTickEnd(Runnable listener);
}
