// Stand-in for the game's class_3610 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The fluid in a block: a fluid object (as registered in the fluid registry) or none. */
public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610(null, false);

    private final Object fluid;
    private final boolean source;

    public class_3610(Object fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean method_15769() { return fluid == null; }

    public Object method_15772() { return fluid; }

    public boolean isSource() { return source; }
}
