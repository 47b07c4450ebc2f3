/*
 * Holds one callback per lifecycle stage and runs it when platform code calls the matching fire
 * method. For the one-shot stages (construct, setup, client setup, server started, load complete),
 * a flag or the stored server records that the stage has passed, so a callback registered later
 * runs at once instead of waiting. Command, tick and render callbacks are only ever run by their
 * fire methods, so registering after an event has fired misses it. Each stage keeps a single
 * callback, and registering again before firing replaces the earlier one.
 */
package dev.alrabex.loader.impl.fabric;

import dev.alrabex.loaderapi.LifecycleBridge;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

public final class FabricLifecycleBridge implements LifecycleBridge {
    private Runnable onConstruct;
    private Runnable onSetup;
    private Runnable onClientSetup;
    private Consumer<Object> onServerStarted;
    private Runnable onLoadComplete;
    private Consumer<Object> onRegisterCommands;
    private Runnable onServerTickEnd;
    private Runnable onClientTickEnd;
    private DoubleConsumer onRenderTickStart;
    private Runnable onRenderTickEnd;

    /**
     * Each flag is set by its fire method before the callback runs and is never reset.
     */
    private boolean constructFired;
    private boolean setupFired;
    private boolean clientSetupFired;
    private boolean loadCompleteFired;
    /**
     * Doubles as the fired flag for server start: after fireServerStarted(null) the field is still
     * null, so a later onServerStarted stores its callback instead of running it.
     */
    private Object startedServer;

    @Override
    public void onConstruct(Runnable callback) {
        if (constructFired) {
            callback.run();
        } else {
            // Overwrites any callback still waiting, so only the last one registered before firing
            // runs.
            this.onConstruct = callback;
        }
    }

    @Override
    public void onSetup(Runnable callback) {
        if (setupFired) {
            callback.run();
        } else {
            this.onSetup = callback;
        }
    }

    @Override
    public void onClientSetup(Runnable callback) {
        if (clientSetupFired) {
            callback.run();
        } else {
            this.onClientSetup = callback;
        }
    }

    @Override
    public void onServerStarted(Consumer<Object> callback) {
        if (startedServer != null) {
            callback.accept(startedServer);
        } else {
            this.onServerStarted = callback;
        }
    }

    @Override
    public void onLoadComplete(Runnable callback) {
        if (loadCompleteFired) {
            callback.run();
        } else {
            this.onLoadComplete = callback;
        }
    }

    @Override
    public void onRegisterCommands(Consumer<Object> callback) {
        // Never run on registration, even if commands were registered earlier; only the next
        // fireRegisterCommands reaches it.
        this.onRegisterCommands = callback;
    }

    @Override
    public void onServerTickEnd(Runnable callback) {
        this.onServerTickEnd = callback;
    }

    @Override
    public void onClientTickEnd(Runnable callback) {
        this.onClientTickEnd = callback;
    }

    @Override
    public void onRenderTickStart(DoubleConsumer callback) {
        this.onRenderTickStart = callback;
    }

    @Override
    public void onRenderTickEnd(Runnable callback) {
        this.onRenderTickEnd = callback;
    }

    public void fireConstruct() {
        // Set before the callback runs, so a construct callback that registers another construct
        // callback has the new one run at once.
        constructFired = true;
        // The flag does not stop repeats: firing twice runs the stored callback twice.
        if (onConstruct != null) onConstruct.run();
    }

    public void fireSetup() {
        setupFired = true;
        if (onSetup != null) onSetup.run();
    }

    public void fireClientSetup() {
        clientSetupFired = true;
        if (onClientSetup != null) onClientSetup.run();
    }

    public void fireServerStarted(Object server) {
        this.startedServer = server;
        if (onServerStarted != null) onServerStarted.accept(server);
    }

    public void fireLoadComplete() {
        loadCompleteFired = true;
        if (onLoadComplete != null) onLoadComplete.run();
    }

    public void fireRegisterCommands(Object dispatcher) {
        if (onRegisterCommands != null) onRegisterCommands.accept(dispatcher);
    }

    public void fireServerTickEnd() {
        if (onServerTickEnd != null) onServerTickEnd.run();
    }

    public void fireClientTickEnd() {
        if (onClientTickEnd != null) onClientTickEnd.run();
    }

    public void fireRenderTickStart(double deltaTime) {
        if (onRenderTickStart != null) onRenderTickStart.accept(deltaTime);
    }

    public void fireRenderTickEnd() {
        if (onRenderTickEnd != null) onRenderTickEnd.run();
    }

    public boolean hasClientLifecycle() {
        // A client setup callback registered after fireClientSetup ran at once and was never
        // stored, so it alone does not make this true.
        return onClientSetup != null || onClientTickEnd != null || onRenderTickStart != null || onRenderTickEnd != null;
    }
}
