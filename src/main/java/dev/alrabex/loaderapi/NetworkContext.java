/*
 * Per-message context: queues work, marks the packet handled, and reports the sender's UUID and
 * side.
 */
package dev.alrabex.loaderapi;

public interface NetworkContext {
    void enqueueWork(Runnable task);
    void setPacketHandled(boolean handled);
    String getSenderUuid();
    boolean isClientSide();
}
