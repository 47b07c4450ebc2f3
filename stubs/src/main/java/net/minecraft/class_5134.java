// Stand-in for the game's class_5134 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_5134 {
    /**
     * The game registers each attribute in its registry as it creates it; here none are
     * registered, and BY_ID only maps ids to them.
     */
    public static final class_1320 field_23716 = new class_1320("attribute.name.generic.max_health", 20.0);
    public static final class_1320 field_23717 = new class_1320("attribute.name.generic.follow_range", 32.0);
    public static final class_1320 field_23718 = new class_1320("attribute.name.generic.knockback_resistance", 0.0);
    public static final class_1320 field_23719 = new class_1320("attribute.name.generic.movement_speed", 0.7);
    public static final class_1320 field_23721 = new class_1320("attribute.name.generic.attack_damage", 2.0);
    public static final class_1320 field_23723 = new class_1320("attribute.name.generic.attack_speed", 4.0);
    public static final class_1320 field_23724 = new class_1320("attribute.name.generic.armor", 0.0);
    public static final class_1320 field_23725 = new class_1320("attribute.name.generic.armor_toughness", 0.0);

    /** Every constant above with its id, for whoever fills the attribute registry. */
    public static final java.util.Map<String, class_1320> BY_ID = new java.util.LinkedHashMap<>();
    static {
        BY_ID.put("generic.max_health", field_23716);
        BY_ID.put("generic.follow_range", field_23717);
        BY_ID.put("generic.knockback_resistance", field_23718);
        BY_ID.put("generic.movement_speed", field_23719);
        BY_ID.put("generic.attack_damage", field_23721);
        BY_ID.put("generic.attack_speed", field_23723);
        BY_ID.put("generic.armor", field_23724);
        BY_ID.put("generic.armor_toughness", field_23725);
    }
}
