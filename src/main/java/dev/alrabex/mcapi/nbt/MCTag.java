/*
 * Root of the NBT tag types, requiring every tag to render itself as text through getAsString.
 */
package dev.alrabex.mcapi.nbt;

public interface MCTag {
    String getAsString();
}
