package dev.alrabex.core.signal;

public final class MLuaConnection {
    private final Runnable disconnect;
    private boolean connected = true;

    /**
     * @param disconnect action run once, on the first call to {@link #disconnect()}
     */
    MLuaConnection(Runnable disconnect) {
        this.disconnect = disconnect;
    }

    public boolean connected() {
        return connected;
    }

    public void disconnect() {
        if (connected) {
            // The flag is cleared before the action runs, so a disconnect() reached from inside it
            // returns at once.
            connected = false;
            disconnect.run();
        }
    }
}
