/*
 * Base block for the runtime's blocks: it returns one fixed render type for every state and a
 * placeholder name that MLuaNamedBlock replaces.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.runtime.client.MLuaVisualBlockEntity;

import java.util.function.Supplier;

import net.minecraft.class_2248;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_4970;
import net.minecraft.class_5250;

public class MLuaRenderableBlock extends class_2248 {
    public MLuaRenderableBlock(class_4970.class_2251 properties, Supplier<class_2591<MLuaVisualBlockEntity>> beTypeSupplier) {
        super(properties);
    }

    public class_2464 method_9604(class_2680 state) {
        // The same constant is returned whatever the state.
        return class_2464.field_11458;
    }

    public class_5250 method_9518() {
        // Placeholder name shown for blocks that do not override it.
        return class_2561.method_43470("MLua Block");
    }
}
