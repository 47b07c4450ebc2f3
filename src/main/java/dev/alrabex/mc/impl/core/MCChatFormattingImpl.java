/*
 * Maps each class_124 constant to a single MCChatFormattingImpl, so wrappers can be compared by
 * identity. Each named constant's constructor registers itself in CACHE during class
 * initialization, and fromReal looks in that cache, creating and registering a wrapper for any
 * constant not declared here. getChar, getName and toString forward to the wrapped constant.
 */
package dev.alrabex.mc.impl.core;

import dev.alrabex.mcapi.core.MCChatFormatting;

import net.minecraft.class_124;

public final class MCChatFormattingImpl implements MCChatFormatting {
    /**
     * CACHE must stay declared before the constants: static initializers run in textual order and
     * each constructor below writes into CACHE, so moving this line after them would make those
     * puts hit a null map.
     */
    private static final java.util.EnumMap<class_124, MCChatFormattingImpl> CACHE = new java.util.EnumMap<>(class_124.class);

    /**
     * Building each constant also registers it in CACHE through the constructor.
     */
    public static final MCChatFormattingImpl BLACK = new MCChatFormattingImpl(class_124.field_1074);
    public static final MCChatFormattingImpl DARK_BLUE = new MCChatFormattingImpl(class_124.field_1058);
    public static final MCChatFormattingImpl DARK_GREEN = new MCChatFormattingImpl(class_124.field_1077);
    public static final MCChatFormattingImpl DARK_AQUA = new MCChatFormattingImpl(class_124.field_1062);
    public static final MCChatFormattingImpl DARK_RED = new MCChatFormattingImpl(class_124.field_1079);
    public static final MCChatFormattingImpl DARK_PURPLE = new MCChatFormattingImpl(class_124.field_1064);
    public static final MCChatFormattingImpl GOLD = new MCChatFormattingImpl(class_124.field_1065);
    public static final MCChatFormattingImpl GRAY = new MCChatFormattingImpl(class_124.field_1080);
    public static final MCChatFormattingImpl DARK_GRAY = new MCChatFormattingImpl(class_124.field_1063);
    public static final MCChatFormattingImpl BLUE = new MCChatFormattingImpl(class_124.field_1078);
    public static final MCChatFormattingImpl GREEN = new MCChatFormattingImpl(class_124.field_1060);
    public static final MCChatFormattingImpl AQUA = new MCChatFormattingImpl(class_124.field_1075);
    public static final MCChatFormattingImpl RED = new MCChatFormattingImpl(class_124.field_1061);
    public static final MCChatFormattingImpl LIGHT_PURPLE = new MCChatFormattingImpl(class_124.field_1076);
    public static final MCChatFormattingImpl YELLOW = new MCChatFormattingImpl(class_124.field_1054);
    public static final MCChatFormattingImpl WHITE = new MCChatFormattingImpl(class_124.field_1068);
    public static final MCChatFormattingImpl OBFUSCATED = new MCChatFormattingImpl(class_124.field_1051);
    public static final MCChatFormattingImpl BOLD = new MCChatFormattingImpl(class_124.field_1067);
    public static final MCChatFormattingImpl STRIKETHROUGH = new MCChatFormattingImpl(class_124.field_1055);
    public static final MCChatFormattingImpl UNDERLINE = new MCChatFormattingImpl(class_124.field_1073);
    public static final MCChatFormattingImpl ITALIC = new MCChatFormattingImpl(class_124.field_1056);
    public static final MCChatFormattingImpl RESET = new MCChatFormattingImpl(class_124.field_1070);

    private final class_124 inner;
    /**
     * Registering here is what lets fromReal return these exact instances instead of new ones.
     */
    private MCChatFormattingImpl(class_124 inner) { this.inner = inner; CACHE.put(inner, this); }
    public static MCChatFormattingImpl fromReal(class_124 inner) {
        if (inner == null) return null;
        // The constructor also puts the new wrapper into CACHE; EnumMap uses the default
        // computeIfAbsent, whose own put then stores the same instance again, so one entry
        // remains.
        return CACHE.computeIfAbsent(inner, MCChatFormattingImpl::new);
    }
    @Override public char getChar() { return inner.method_36145(); }
    @Override public String getName() { return inner.method_537(); }
    /**
     * The name is upper-cased after the prefix; for example, a name such as "bold" would print as
     * "MCChatFormatting.BOLD".
     */
    @Override public String toString() { return "MCChatFormatting." + inner.method_537().toUpperCase(); }
}
