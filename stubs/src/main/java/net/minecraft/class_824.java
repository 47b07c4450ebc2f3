// Stand-in for the game's class_824 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Block-entity render dispatcher: holds the client it renders for. */
public class class_824 {
    private final class_310 client;

    public class_824(class_310 client) {
        this.client = client;
    }

    public class_310 client() { return client; }
}
