// Stand-in for the game's class_5601 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Objects;

/** Model layer location: a model id and a layer name. */
public final class class_5601 {
    private final class_2960 model;
    private final String layer;

    public class_5601(class_2960 model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    public class_2960 method_35743() { return model; }

    public String method_35744() { return layer; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5601 other && model.equals(other.model) && layer.equals(other.layer);
    }

    @Override
    public int hashCode() { return Objects.hash(model, layer); }

    @Override
    public String toString() { return model + "#" + layer; }
}
