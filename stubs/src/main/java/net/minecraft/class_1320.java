// Stand-in for the game's class_1320 (intermediary name); plain state, not the game's code.
package net.minecraft;

public class class_1320 {
    private final String descriptionId;
    private final double defaultValue;

    public class_1320(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String method_26830() { return descriptionId; }
    public double method_6169() { return defaultValue; }
}
