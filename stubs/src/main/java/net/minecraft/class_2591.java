// Stand-in for the game's class_2591 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

/** A block entity type: how to make one, and the blocks it belongs to. */
public class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, ? extends T> factory;
    private final Set<class_2248> blocks;

    public class_2591(BiFunction<class_2338, class_2680, ? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = Set.copyOf(blocks);
    }

    public T method_11032(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }

    public boolean supports(class_2680 state) { return blocks.contains(state.method_26204()); }

    public Set<class_2248> blocks() { return blocks; }

    /** Builds a type from a factory and its blocks. */
    public static final class class_2592<T extends class_2586> {
        private final BiFunction<class_2338, class_2680, ? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(BiFunction<class_2338, class_2680, ? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends class_2586> class_2592<T> method_20528(BiFunction<class_2338, class_2680, ? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory, new java.util.LinkedHashSet<>(java.util.Arrays.asList(blocks)));
        }

        /** The type; the argument (a data-fixer type in the game) is not used. */
        public class_2591<T> method_11034(Object unused) { return new class_2591<>(factory, blocks); }
    }
}
