package dev.alrabex.mcapi.core;

/** A component whose literal text can be replaced, mirroring literal {@code MutableComponent}. */
public interface MCMutableComponent extends MCComponent {

    /** Replaces the literal string content. */
    void setString(String text);
}
