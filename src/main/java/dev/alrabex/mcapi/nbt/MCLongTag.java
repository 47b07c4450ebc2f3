package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT long tag.
 */
public interface MCLongTag extends MCNumericTag {

    /**
     * In-memory long tag. getAsInt and getAsDouble narrow or widen the stored value as Java casts
     * do.
     */
    static MCLongTag valueOf(long value) {
        return new MCLongTag() {
            @Override public double getAsDouble() { return value; }
            @Override public int getAsInt() { return (int) value; }
            @Override public long getAsLong() { return value; }
            @Override public String getAsString() { return Long.toString(value); }
        };
    }
}
