/*
 * Four rarity levels, each with a display name and an AWT colour.
 */
package dev.alrabex.mcapi.item;

import java.awt.Color;

public enum MCRarity {

    /**
     * Colours are fixed RGB triples; for example, UNCOMMON is red 85, green 255, blue 85.
     */
    COMMON("Common", new Color(255, 255, 255)),
    UNCOMMON("Uncommon", new Color(85, 255, 85)),
    RARE("Rare", new Color(85, 255, 255)),
    EPIC("Epic", new Color(255, 85, 255));

    private final String name;
    private final Color color;

    MCRarity(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public String getName() { return name; }
    public Color getColor() { return color; }
}
