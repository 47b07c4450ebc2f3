// Stand-in for the game's class_5602 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The model layers the project names. */
public final class class_5602 {
    public static final class_5601 field_27638 = layer("zombie", "main");
    public static final class_5601 field_27642 = layer("zombie", "inner_armor");
    public static final class_5601 field_27643 = layer("zombie", "outer_armor");
    public static final class_5601 field_27599 = layer("skeleton", "main");
    public static final class_5601 field_27658 = layer("spider", "main");
    public static final class_5601 field_27699 = layer("creeper", "main");
    public static final class_5601 field_27675 = layer("villager", "main");
    public static final class_5601 field_27577 = layer("player", "main");
    public static final class_5601 field_27581 = layer("player_slim", "main");

    private class_5602() {
    }

    /**
     * The game's helper also adds each layer to a set of all layers and fails on a duplicate.
     */
    private static class_5601 layer(String model, String layer) {
        return new class_5601(new class_2960("minecraft", model), layer);
    }
}
