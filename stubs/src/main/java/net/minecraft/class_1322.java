// Stand-in for the game's class_1322 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.UUID;

/**
 * This class has no equals or hashCode, so two modifiers with one id count as different. The
 * game's class compares modifiers by id.
 */
public class class_1322 {
    public enum class_1323 {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        public static class_1323 method_6190(int id) {
            if (id < 0 || id >= values().length) throw new IllegalArgumentException("No operation with id " + id);
            return values()[id];
        }

        public int method_6191() { return ordinal(); }
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final class_1323 operation;

    public class_1322(UUID id, String name, double amount, class_1323 operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public class_1322(String name, double amount, class_1323 operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public UUID method_6189() { return id; }
    public String method_6185() { return name; }
    public double method_6186() { return amount; }
    public class_1323 method_6182() { return operation; }
}
