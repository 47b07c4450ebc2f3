/*
 * Turns a property map into a class_4970.class_2251 settings object and wraps it in an
 * MLuaNamedBlock. create calls makeProperties, which starts from copyProperties and then applies
 * each recognised key in a fixed sequence. The sound and mapColor helpers translate names through
 * two lookup switches. Keys are only read, never written. A key whose value has the wrong type is
 * ignored, while an unknown sound or map colour name throws IllegalArgumentException out of
 * create.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.runtime.client.MLuaVisualBlockEntity;

import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class MLuaBlockFactory {
    
    /**
     * create itself never calls the block entity supplier; it passes the supplier on to
     * MLuaNamedBlock as is, together with the registry name.
     */
    public class_2248 create(Map<String, Object> properties, String registryName,
                       Supplier<class_2591<MLuaVisualBlockEntity>> blockEntityType) {
        return new MLuaNamedBlock(makeProperties(properties), registryName, blockEntityType);
    }
    
    /**
     * copyProperties runs first, so every later call acts on the base it returns; a null map
     * throws NullPointerException at the first get.
     */
    public class_4970.class_2251 makeProperties(Map<String, Object> properties) {
        class_4970.class_2251 props = copyProperties(properties);
        
        // Keys are matched exactly and case-sensitively, so "Strength" is not read; Number covers
        // any boxed numeric type, so 3 and 3.5 both pass and floatValue narrows them.
        Object strength = properties.get("strength");
        Object resistance = properties.get("explosionResistance");
        // When both values are numbers they go to method_9629, and a lone strength goes to
        // method_9632; a lone explosionResistance is ignored. Example: strength 2 with resistance
        // "6" (a String) takes the second branch with 2.0f only.
        if (strength instanceof Number strengthNum && resistance instanceof Number resistanceNum) {
            props.method_9629(strengthNum.floatValue(), resistanceNum.floatValue());
        } else if (strength instanceof Number strengthNum) {
            props.method_9632(strengthNum.floatValue());
        }
        
        // Only a Boolean TRUE value counts, so the String "true" or the number 1 leaves
        // method_29292 uncalled; the same test guards noOcclusion and randomTicks.
        if (Boolean.TRUE.equals(properties.get("requiresCorrectTool"))) {
            props.method_29292();
        }
        
        Object collision = properties.get("collision");
        // Either collision false or noCollision true leads to the single call to method_9634.
        // collision true does not cancel noCollision true, so {collision=true, noCollision=true}
        // still calls it.
        if (Boolean.FALSE.equals(collision)) {
            props.method_9634();
        } else if (Boolean.TRUE.equals(properties.get("noCollision"))) {
            props.method_9634();
        }
        
        if (Boolean.TRUE.equals(properties.get("noOcclusion"))) {
            props.method_22488();
        }
        
        if (Boolean.TRUE.equals(properties.get("randomTicks"))) {
            props.method_9640();
        }
        
        Object light = properties.get("lightLevel");
        if (light instanceof Number lightNum) {
            // Clamped to 0..15 after intValue truncation: 7.9 gives 7, 20 gives 15 and -3 gives 0.
            // The lambda ignores its state argument, so every state gets the same level.
            int level = Math.max(0, Math.min(15, lightNum.intValue()));
            props.method_9631(state -> level);
        }
        
        Object friction = properties.get("friction");
        if (friction instanceof Number frictionNum) {
            // friction, speedFactor and jumpFactor are floored at 0 with no upper bound: -0.5
            // becomes 0.0f, while 3.0 stays 3.0f.
            props.method_9628(Math.max(0.0f, frictionNum.floatValue()));
        }
        
        Object speedFactor = properties.get("speedFactor");
        if (speedFactor instanceof Number speedFactorNum) {
            props.method_23351(Math.max(0.0f, speedFactorNum.floatValue()));
        }
        
        Object jumpFactor = properties.get("jumpFactor");
        if (jumpFactor instanceof Number jumpFactorNum) {
            props.method_23352(Math.max(0.0f, jumpFactorNum.floatValue()));
        }
        
        Object sound = properties.get("sound");
        // A non-String value is skipped, but a String that matches no case makes sound throw,
        // which aborts the whole build.
        if (sound instanceof String soundName) {
            props.method_9626(sound(soundName));
        }
        
        Object mapColor = properties.get("mapColor");
        if (mapColor instanceof String mapColorName) {
            props.method_31710(mapColor(mapColorName));
        }
        
        return props;
    }
    
    /**
     * Falls back to class_2246.field_10340 when copy is absent, is not a String, or is not found
     * by method_17966 in class_7923.field_41175. Any exception that MLuaResourceLocations.parse
     * raises is not caught here.
     */
    private class_4970.class_2251 copyProperties(Map<String, Object> properties) {
        Object copy = properties.get("copy");
        if (copy instanceof String id) {
            class_2248 block = class_7923.field_41175.method_17966(MLuaResourceLocations.parse(id)).orElse(null);
            if (block != null) {
                return class_4970.class_2251.method_9630(block);
            }
        }
        return class_4970.class_2251.method_9630(class_2246.field_10340);
    }
    
    private class_2498 sound(String name) {
        // Lower-casing with Locale.ROOT makes matching case-insensitive without locale-dependent
        // rules, so "Wood" and "WOOD" both hit the wood case. Multiword names accept both the
        // underscored and the joined spelling, for example "soul_sand" and "soulsand".
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "wood" -> class_2498.field_11547;
            case "gravel" -> class_2498.field_11529;
            case "grass" -> class_2498.field_11535;
            case "lily_pad", "lilypad" -> class_2498.field_25183;
            case "stone" -> class_2498.field_11544;
            case "metal" -> class_2498.field_11533;
            case "glass" -> class_2498.field_11537;
            case "wool" -> class_2498.field_11543;
            case "sand" -> class_2498.field_11526;
            case "snow" -> class_2498.field_11548;
            case "powder_snow", "powdersnow" -> class_2498.field_27884;
            case "ladder" -> class_2498.field_11532;
            case "anvil" -> class_2498.field_11531;
            case "slime" -> class_2498.field_11545;
            case "honey" -> class_2498.field_21214;
            case "netherite" -> class_2498.field_22150;
            case "bone" -> class_2498.field_22149;
            case "bamboo" -> class_2498.field_11542;
            case "bamboo_sapling", "bamboosapling" -> class_2498.field_11538;
            case "scaffolding" -> class_2498.field_16498;
            case "sweet_berry_bush", "sweetberrybush" -> class_2498.field_17579;
            case "crop" -> class_2498.field_17580;
            case "hard_crop", "hardcrop" -> class_2498.field_18852;
            case "vine" -> class_2498.field_23083;
            case "nether_wart", "netherwart" -> class_2498.field_17581;
            case "lantern" -> class_2498.field_17734;
            case "stem" -> class_2498.field_22152;
            case "nylium" -> class_2498.field_22153;
            case "fungus" -> class_2498.field_22154;
            case "roots" -> class_2498.field_22138;
            case "shroomlight" -> class_2498.field_22139;
            case "weeping_vines", "weepingvines" -> class_2498.field_22140;
            case "twisting_vines", "twistingvines" -> class_2498.field_23082;
            case "soul_sand", "soulsand" -> class_2498.field_22141;
            case "soul_soil", "soulsoil" -> class_2498.field_22142;
            case "basalt" -> class_2498.field_22143;
            case "wart_block", "wartblock" -> class_2498.field_22144;
            case "netherrack" -> class_2498.field_22145;
            case "nether_bricks", "netherbricks" -> class_2498.field_22146;
            case "nether_sprouts", "nethersprouts" -> class_2498.field_22147;
            case "nether_ore", "netherore" -> class_2498.field_22148;
            case "candle" -> class_2498.field_27196;
            case "amethyst" -> class_2498.field_27197;
            case "amethyst_cluster", "amethystcluster" -> class_2498.field_27198;
            case "small_amethyst_bud", "smallamethystbud" -> class_2498.field_27199;
            case "medium_amethyst_bud", "mediumamethystbud" -> class_2498.field_27200;
            case "large_amethyst_bud", "largeamethystbud" -> class_2498.field_27201;
            case "tuff" -> class_2498.field_27202;
            case "calcite" -> class_2498.field_27203;
            case "dripstone" -> class_2498.field_28060;
            case "copper" -> class_2498.field_27204;
            case "cave_vines", "cavevines" -> class_2498.field_28692;
            case "spore_blossom", "sporeblossom" -> class_2498.field_28693;
            case "azalea" -> class_2498.field_28694;
            case "flowering_azalea", "floweringazalea" -> class_2498.field_28695;
            case "moss_carpet", "mosscarpet" -> class_2498.field_28696;
            case "moss" -> class_2498.field_28697;
            case "big_dripleaf", "bigdripleaf" -> class_2498.field_28698;
            case "small_dripleaf", "smalldripleaf" -> class_2498.field_28699;
            case "rooted_dirt", "rooteddirt" -> class_2498.field_28700;
            case "hanging_roots", "hangingroots" -> class_2498.field_28701;
            case "azalea_leaves", "azalealeaves" -> class_2498.field_28702;
            case "sculk_sensor", "sculksensor" -> class_2498.field_28116;
            case "sculk_catalyst", "sculkcatalyst" -> class_2498.field_37643;
            case "sculk" -> class_2498.field_37644;
            case "sculk_vein", "sculkvein" -> class_2498.field_37645;
            case "sculk_shrieker", "sculkshrieker" -> class_2498.field_37646;
            case "mud" -> class_2498.field_37640;
            case "mud_bricks", "mudbricks" -> class_2498.field_37641;
            case "packed_mud", "packedmud" -> class_2498.field_37642;
            case "hanging_sign", "hangingsign" -> class_2498.field_40313;
            case "nether_wood", "netherwood" -> class_2498.field_40315;
            case "bamboo_wood", "bamboowood" -> class_2498.field_40314;
            default -> throw new IllegalArgumentException("[MLua] Unknown block sound: " + name);
        };
    }
    
    private class_3620 mapColor(String name) {
        // Matching works as in sound, case-insensitive under Locale.ROOT, and several aliases map
        // to one constant: "orange" and "color_orange" are the same, and "lime" shares the
        // light-green constant. Some names exist only in underscored form, so "crimsonstem"
        // throws.
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "grass" -> class_3620.field_15999;
            case "sand" -> class_3620.field_15986;
            case "wool" -> class_3620.field_15979;
            case "fire" -> class_3620.field_16002;
            case "ice" -> class_3620.field_16016;
            case "metal" -> class_3620.field_16005;
            case "plant" -> class_3620.field_16004;
            case "snow" -> class_3620.field_16022;
            case "clay" -> class_3620.field_15976;
            case "dirt" -> class_3620.field_16000;
            case "stone" -> class_3620.field_16023;
            case "water" -> class_3620.field_16019;
            case "wood" -> class_3620.field_15996;
            case "quartz" -> class_3620.field_16025;
            case "color_orange", "orange" -> class_3620.field_15987;
            case "color_magenta", "magenta" -> class_3620.field_15998;
            case "color_light_blue", "light_blue", "lightblue" -> class_3620.field_16024;
            case "color_yellow", "yellow" -> class_3620.field_16010;
            case "color_light_green", "light_green", "lightgreen", "lime" -> class_3620.field_15997;
            case "color_pink", "pink" -> class_3620.field_16030;
            case "color_gray", "gray" -> class_3620.field_15978;
            case "color_light_gray", "light_gray", "lightgray" -> class_3620.field_15993;
            case "color_cyan", "cyan" -> class_3620.field_16026;
            case "color_purple", "purple" -> class_3620.field_16014;
            case "color_blue", "blue" -> class_3620.field_15984;
            case "color_brown", "brown" -> class_3620.field_15977;
            case "color_green", "green" -> class_3620.field_15995;
            case "color_red", "red" -> class_3620.field_16020;
            case "color_black", "black" -> class_3620.field_16009;
            case "gold" -> class_3620.field_15994;
            case "diamond" -> class_3620.field_15983;
            case "lapis" -> class_3620.field_15980;
            case "emerald" -> class_3620.field_16001;
            case "podzol" -> class_3620.field_16017;
            case "nether" -> class_3620.field_16012;
            case "terracotta_white", "white_terracotta" -> class_3620.field_16003;
            case "terracotta_orange", "orange_terracotta" -> class_3620.field_15981;
            case "terracotta_magenta", "magenta_terracotta" -> class_3620.field_15985;
            case "terracotta_light_blue", "light_blue_terracotta" -> class_3620.field_15991;
            case "terracotta_yellow", "yellow_terracotta" -> class_3620.field_16013;
            case "terracotta_light_green", "lime_terracotta" -> class_3620.field_16018;
            case "terracotta_pink", "pink_terracotta" -> class_3620.field_15989;
            case "terracotta_gray", "gray_terracotta" -> class_3620.field_16027;
            case "terracotta_light_gray", "light_gray_terracotta" -> class_3620.field_15988;
            case "terracotta_cyan", "cyan_terracotta" -> class_3620.field_15990;
            case "terracotta_purple", "purple_terracotta" -> class_3620.field_16029;
            case "terracotta_blue", "blue_terracotta" -> class_3620.field_16015;
            case "terracotta_brown", "brown_terracotta" -> class_3620.field_15992;
            case "terracotta_green", "green_terracotta" -> class_3620.field_16028;
            case "terracotta_red", "red_terracotta" -> class_3620.field_15982;
            case "terracotta_black", "black_terracotta" -> class_3620.field_16007;
            case "crimson_nylium", "crimson" -> class_3620.field_25702;
            case "crimson_stem" -> class_3620.field_25703;
            case "crimson_hyphae" -> class_3620.field_25704;
            case "warped_nylium", "warped" -> class_3620.field_25705;
            case "warped_stem" -> class_3620.field_25706;
            case "warped_hyphae" -> class_3620.field_25707;
            case "warped_wart_block" -> class_3620.field_25708;
            case "deepslate" -> class_3620.field_33532;
            case "raw_iron" -> class_3620.field_33533;
            case "glow_lichen" -> class_3620.field_33617;
            // This exception passes up through makeProperties and create, so one bad mapColor name
            // keeps the block from being built at all.
            default -> throw new IllegalArgumentException("[MLua] Unknown block mapColor: " + name);
        };
    }
}
