package dev.alrabex.mcapi.nbt;

/**
 * Abstract NBT double tag.
 */
public interface MCDoubleTag extends MCNumericTag {

    /**
     * In-memory double tag. getAsInt and getAsLong narrow the stored value as Java casts do, so
     * 2.9 reads as 2.
     */
    static MCDoubleTag valueOf(double value) {
        return new MCDoubleTag() {
            @Override public double getAsDouble() { return value; }
            @Override public int getAsInt() { return (int) value; }
            @Override public long getAsLong() { return (long) value; }
            @Override public String getAsString() { return Double.toString(value); }
        };
    }
}
