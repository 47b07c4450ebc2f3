// Stand-in for the game's class_2246 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The few game blocks the stand-in level needs, registered in the block registry by bootstrap(). */
public final class class_2246 {
    private class_2246() {
    }

    public static final class_2248 AIR = new class_2248(class_4970.class_2251.method_9637().air());
    public static final class_2248 field_10340 = new class_2248(class_4970.class_2251.method_9637()
            .method_9629(1.5f, 6.0f).method_29292().method_9626(class_2498.field_11544).method_31710(class_3620.field_16023));
    public static final class_2323 OAK_DOOR = new class_2323(class_4970.class_2251.method_9637()
            .method_9632(3.0f).method_22488().method_9626(class_2498.field_11547).method_31710(class_3620.field_15996), true);

    private static boolean registered;

    /** Registers air, stone and the oak door, the air item (and the stone break sound) under "minecraft:" ids; call before the block registry is frozen. */
    public static synchronized void bootstrap() {
        if (registered) return;
        registered = true;
        register("air", AIR);
        register("stone", field_10340);
        register("oak_door", OAK_DOOR);
        if (!class_7923.field_41178.method_10250(new class_2960("minecraft", "air"))) {
            class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", "air"), class_1802.field_8162);
        }
        // the game registers a block item for each of its blocks before the mods start, under the block's id
        registerItem("stone", field_10340);
        registerItem("oak_door", OAK_DOOR);
        // the game's own sound events are registered at bootstrap too; the stand-in needs the stone block's one
        class_2960 sound = new class_2960("minecraft", "block.stone.break");
        if (!class_7923.field_41172.method_10250(sound)) class_2378.method_10230(class_7923.field_41172, sound, class_3414.of(sound));
    }

    private static void registerItem(String path, class_2248 block) {
        class_2960 id = new class_2960("minecraft", path);
        if (!class_7923.field_41178.method_10250(id)) {
            class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        }
    }

    private static void register(String path, class_2248 block) {
        class_2960 id = new class_2960("minecraft", path);
        if (!class_7923.field_41175.method_10250(id)) {
            class_2378.method_10230(class_7923.field_41175, id, block);
        }
    }
}
