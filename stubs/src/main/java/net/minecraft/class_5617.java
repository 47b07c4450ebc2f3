// Stand-in for the game's class_5617 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Entity renderer provider: builds a renderer from a context (the project gives lambdas). */
@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built from: the client's model set, its block-entity dispatcher and the camera. */
    final class class_5618 {
        private final class_310 client;

        public class_5618(class_310 client) {
            this.client = client;
        }

        public class_630 method_32167(class_5601 layer) {
            return client.method_31974().method_32072(layer);
        }

        public class_310 client() { return client; }
    }
}
