// Stand-in for the game's class_2514 (intermediary name); plain state, not the game's code.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number number();

    public long method_10699() { return number().longValue(); }

    public int method_10701() { return number().intValue(); }

    public byte method_10698() { return number().byteValue(); }

    public double method_10697() { return number().doubleValue(); }

    public float method_10700() { return number().floatValue(); }

    @Override
    public class_2520 method_10707() { return this; }

    /**
     * This gives the bare number, so a byte shows as 1 where the game's string form writes 1b.
     */
    @Override
    public String method_10714() { return String.valueOf(number()); }

    @Override
    public String toString() { return method_10714(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((class_2514) o).number().equals(number());
    }

    @Override
    public int hashCode() { return number().hashCode(); }
}
