// Stand-in for the game's class_2498 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A block's sounds (break, step, place, hit, fall) with their volume and pitch. */
public class class_2498 {
    /**
     * Every group here is built by named with volume 1, pitch 1 and five sounds taken from its own
     * name. In the game several groups differ: for example, the anvil group plays at volume 0.3,
     * and the crop group uses grass sounds for its step, hit and fall.
     */
    public static final class_2498 field_11547 = named("wood");
    public static final class_2498 field_11529 = named("gravel");
    public static final class_2498 field_11535 = named("grass");
    public static final class_2498 field_25183 = named("lily_pad");
    public static final class_2498 field_11544 = named("stone");
    public static final class_2498 field_11533 = named("metal");
    public static final class_2498 field_11537 = named("glass");
    public static final class_2498 field_11543 = named("wool");
    public static final class_2498 field_11526 = named("sand");
    public static final class_2498 field_11548 = named("snow");
    public static final class_2498 field_27884 = named("powder_snow");
    public static final class_2498 field_11532 = named("ladder");
    public static final class_2498 field_11531 = named("anvil");
    public static final class_2498 field_11545 = named("slime");
    public static final class_2498 field_21214 = named("honey");
    public static final class_2498 field_22150 = named("netherite");
    public static final class_2498 field_22149 = named("bone");
    public static final class_2498 field_11542 = named("bamboo");
    public static final class_2498 field_11538 = named("bamboo_sapling");
    public static final class_2498 field_16498 = named("scaffolding");
    public static final class_2498 field_17579 = named("sweet_berry_bush");
    public static final class_2498 field_17580 = named("crop");
    public static final class_2498 field_18852 = named("hard_crop");
    public static final class_2498 field_23083 = named("vine");
    public static final class_2498 field_17581 = named("nether_wart");
    public static final class_2498 field_17734 = named("lantern");
    public static final class_2498 field_22152 = named("stem");
    public static final class_2498 field_22153 = named("nylium");
    public static final class_2498 field_22154 = named("fungus");
    public static final class_2498 field_22138 = named("roots");
    public static final class_2498 field_22139 = named("shroomlight");
    public static final class_2498 field_22140 = named("weeping_vines");
    public static final class_2498 field_23082 = named("twisting_vines");
    public static final class_2498 field_22141 = named("soul_sand");
    public static final class_2498 field_22142 = named("soul_soil");
    public static final class_2498 field_22143 = named("basalt");
    public static final class_2498 field_22144 = named("wart_block");
    public static final class_2498 field_22145 = named("netherrack");
    public static final class_2498 field_22146 = named("nether_bricks");
    public static final class_2498 field_22147 = named("nether_sprouts");
    public static final class_2498 field_22148 = named("nether_ore");
    public static final class_2498 field_27196 = named("candle");
    public static final class_2498 field_27197 = named("amethyst");
    public static final class_2498 field_27198 = named("amethyst_cluster");
    public static final class_2498 field_27199 = named("small_amethyst_bud");
    public static final class_2498 field_27200 = named("medium_amethyst_bud");
    public static final class_2498 field_27201 = named("large_amethyst_bud");
    public static final class_2498 field_27202 = named("tuff");
    public static final class_2498 field_27203 = named("calcite");
    public static final class_2498 field_28060 = named("dripstone");
    public static final class_2498 field_27204 = named("copper");
    public static final class_2498 field_28692 = named("cave_vines");
    public static final class_2498 field_28693 = named("spore_blossom");
    public static final class_2498 field_28694 = named("azalea");
    public static final class_2498 field_28695 = named("flowering_azalea");
    public static final class_2498 field_28696 = named("moss_carpet");
    public static final class_2498 field_28697 = named("moss");
    public static final class_2498 field_28698 = named("big_dripleaf");
    public static final class_2498 field_28699 = named("small_dripleaf");
    public static final class_2498 field_28700 = named("rooted_dirt");
    public static final class_2498 field_28701 = named("hanging_roots");
    public static final class_2498 field_28702 = named("azalea_leaves");
    public static final class_2498 field_28116 = named("sculk_sensor");
    public static final class_2498 field_37643 = named("sculk_catalyst");
    public static final class_2498 field_37644 = named("sculk");
    public static final class_2498 field_37645 = named("sculk_vein");
    public static final class_2498 field_37646 = named("sculk_shrieker");
    public static final class_2498 field_37640 = named("mud");
    public static final class_2498 field_37641 = named("mud_bricks");
    public static final class_2498 field_37642 = named("packed_mud");
    public static final class_2498 field_40313 = named("hanging_sign");
    public static final class_2498 field_40315 = named("nether_wood");
    public static final class_2498 field_40314 = named("bamboo_wood");

    private final float volume;
    private final float pitch;
    private final class_3414 breakSound;
    private final class_3414 stepSound;
    private final class_3414 placeSound;
    private final class_3414 hitSound;
    private final class_3414 fallSound;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound,
            class_3414 hitSound, class_3414 fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /** A group whose five sounds are "minecraft:block.NAME.break" and so on. */
    private static class_2498 named(String name) {
        return new class_2498(1.0f, 1.0f, sound(name, "break"), sound(name, "step"), sound(name, "place"),
                sound(name, "hit"), sound(name, "fall"));
    }

    private static class_3414 sound(String name, String action) {
        return class_3414.of(new class_2960("minecraft", "block." + name + "." + action));
    }

    public float method_10597() { return volume; }
    public float method_10599() { return pitch; }
    public class_3414 method_10595() { return breakSound; }
    public class_3414 method_10594() { return stepSound; }
    public class_3414 method_10598() { return placeSound; }
    public class_3414 method_10596() { return hitSound; }
    public class_3414 method_10593() { return fallSound; }
}
