/*
 * Block whose name is a literal text built once from its registry name, replacing the fixed "MLua
 * Block" name of MLuaRenderableBlock.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.runtime.client.MLuaVisualBlockEntity;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_4970;
import net.minecraft.class_5250;

public class MLuaNamedBlock extends MLuaRenderableBlock {
    private final String displayName;

    public MLuaNamedBlock(class_4970.class_2251 properties, String registryName, Supplier<class_2591<MLuaVisualBlockEntity>> beTypeSupplier) {
        super(properties, beTypeSupplier);
        // Computed once at construction; for example "mymod:red_brick" becomes "Red Brick".
        this.displayName = MLuaRegistryNameHelper.displayName(registryName);
    }

    @Override
    public class_5250 method_9518() {
        return class_2561.method_43470(this.displayName);
    }
}
