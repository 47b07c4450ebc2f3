// Stand-in for the game's class_3620 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A colour blocks show on maps: a small id and an RGB value. */
public class class_3620 {
    public static final class_3620 NONE = new class_3620(0, 0);
    /**
     * Some RGB values here differ from the game's table, where for example grass is 0x7FB238, so
     * colours read from this stub need not match the game.
     */
    public static final class_3620 field_15999 = new class_3620(1, 0x6a9e3c); // grass
    public static final class_3620 field_15986 = new class_3620(2, 0xe0d5a0); // sand
    public static final class_3620 field_15979 = new class_3620(3, 0xc8c8c8); // wool
    public static final class_3620 field_16002 = new class_3620(4, 0xff3000); // fire
    public static final class_3620 field_16016 = new class_3620(5, 0xa0a0ff); // ice
    public static final class_3620 field_16005 = new class_3620(6, 0xa0a0a0); // metal
    public static final class_3620 field_16004 = new class_3620(7, 0x007c00); // plant
    public static final class_3620 field_16022 = new class_3620(8, 0xffffff); // snow
    public static final class_3620 field_15976 = new class_3620(9, 0xa0a4b0); // clay
    public static final class_3620 field_16000 = new class_3620(10, 0x966c4a); // dirt
    public static final class_3620 field_16023 = new class_3620(11, 0x707070); // stone
    public static final class_3620 field_16019 = new class_3620(12, 0x4040ff); // water
    public static final class_3620 field_15996 = new class_3620(13, 0x8f7748); // wood
    public static final class_3620 field_16025 = new class_3620(14, 0xfffcf5); // quartz
    public static final class_3620 field_15987 = new class_3620(15, 0xd87f33); // color_orange
    public static final class_3620 field_15998 = new class_3620(16, 0xb24cd8); // color_magenta
    public static final class_3620 field_16024 = new class_3620(17, 0x6699d8); // color_light_blue
    public static final class_3620 field_16010 = new class_3620(18, 0xe5e533); // color_yellow
    public static final class_3620 field_15997 = new class_3620(19, 0x7fcc19); // color_light_green
    public static final class_3620 field_16030 = new class_3620(20, 0xf27fa5); // color_pink
    public static final class_3620 field_15978 = new class_3620(21, 0x4c4c4c); // color_gray
    public static final class_3620 field_15993 = new class_3620(22, 0x999999); // color_light_gray
    public static final class_3620 field_16026 = new class_3620(23, 0x4c7f99); // color_cyan
    public static final class_3620 field_16014 = new class_3620(24, 0x7f3fb2); // color_purple
    public static final class_3620 field_15984 = new class_3620(25, 0x334cb2); // color_blue
    public static final class_3620 field_15977 = new class_3620(26, 0x664c33); // color_brown
    public static final class_3620 field_15995 = new class_3620(27, 0x667f33); // color_green
    public static final class_3620 field_16020 = new class_3620(28, 0x993333); // color_red
    public static final class_3620 field_16009 = new class_3620(29, 0x191919); // color_black
    public static final class_3620 field_15994 = new class_3620(30, 0xfad64a); // gold
    public static final class_3620 field_15983 = new class_3620(31, 0x5cdbd5); // diamond
    public static final class_3620 field_15980 = new class_3620(32, 0x4a80ff); // lapis
    public static final class_3620 field_16001 = new class_3620(33, 0x00d93a); // emerald
    public static final class_3620 field_16017 = new class_3620(34, 0x815631); // podzol
    public static final class_3620 field_16012 = new class_3620(35, 0x700200); // nether
    /**
     * The game gives this entry and those with ids 52 to 61 distinct colours; in this stub they
     * all share 0x555555, so they cannot be told apart by RGB.
     */
    public static final class_3620 field_16003 = new class_3620(36, 0x555555); // terracotta_white
    public static final class_3620 field_15981 = new class_3620(37, 0x905422); // terracotta_orange
    public static final class_3620 field_15985 = new class_3620(38, 0x763290); // terracotta_magenta
    public static final class_3620 field_15991 = new class_3620(39, 0x446690); // terracotta_light_blue
    public static final class_3620 field_16013 = new class_3620(40, 0x989822); // terracotta_yellow
    public static final class_3620 field_16018 = new class_3620(41, 0x548810); // terracotta_light_green
    public static final class_3620 field_15989 = new class_3620(42, 0xa1546e); // terracotta_pink
    public static final class_3620 field_16027 = new class_3620(43, 0x323232); // terracotta_gray
    public static final class_3620 field_15988 = new class_3620(44, 0x666666); // terracotta_light_gray
    public static final class_3620 field_15990 = new class_3620(45, 0x325466); // terracotta_cyan
    public static final class_3620 field_16029 = new class_3620(46, 0x542a76); // terracotta_purple
    public static final class_3620 field_16015 = new class_3620(47, 0x223276); // terracotta_blue
    public static final class_3620 field_15992 = new class_3620(48, 0x443222); // terracotta_brown
    public static final class_3620 field_16028 = new class_3620(49, 0x445422); // terracotta_green
    public static final class_3620 field_15982 = new class_3620(50, 0x662222); // terracotta_red
    public static final class_3620 field_16007 = new class_3620(51, 0x101010); // terracotta_black
    public static final class_3620 field_25702 = new class_3620(52, 0x555555); // crimson_nylium
    public static final class_3620 field_25703 = new class_3620(53, 0x555555); // crimson_stem
    public static final class_3620 field_25704 = new class_3620(54, 0x555555); // crimson_hyphae
    public static final class_3620 field_25705 = new class_3620(55, 0x555555); // warped_nylium
    public static final class_3620 field_25706 = new class_3620(56, 0x555555); // warped_stem
    public static final class_3620 field_25707 = new class_3620(57, 0x555555); // warped_hyphae
    public static final class_3620 field_25708 = new class_3620(58, 0x555555); // warped_wart_block
    public static final class_3620 field_33532 = new class_3620(59, 0x555555); // deepslate
    public static final class_3620 field_33533 = new class_3620(60, 0x555555); // raw_iron
    public static final class_3620 field_33617 = new class_3620(61, 0x555555); // glow_lichen

    public final int field_16021;
    public final int field_16011;

    public class_3620(int id, int rgb) {
        this.field_16021 = id;
        this.field_16011 = rgb;
    }
}
