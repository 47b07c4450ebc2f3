/*
 * A named modifier with an ID, amount and operation code, built through two static factories.
 */
package dev.alrabex.mcapi.entity.attributes;

import java.util.UUID;

public interface MCAttributeModifier {

    UUID getId();
    String getName();
    double getAmount();
    int getOperation();

    /**
     * These are the operation codes that getOperation returns; create stores any int it is given.
     */
    int ADDITION = 0;
    int MULTIPLY_BASE = 1;
    int MULTIPLY_TOTAL = 2;

    static MCAttributeModifier create(String name, double amount, int operation, UUID id) {
        return new MCAttributeModifier() {
            @Override public UUID getId() { return id; }
            @Override public String getName() { return name; }
            @Override public double getAmount() { return amount; }
            @Override public int getOperation() { return operation; }
        };
    }

    /**
     * Derives the ID from the name bytes, so two modifiers created with the same name share an ID.
     */
    static MCAttributeModifier create(String name, double amount, int operation) {
        return create(name, amount, operation, UUID.nameUUIDFromBytes(name.getBytes()));
    }
}
