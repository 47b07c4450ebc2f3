/*
 * Block entity whose type is read from a static supplier each time one is constructed, so
 * bindTypeSupplier has to run before any instance is made.
 */
package dev.alrabex.runtime.client;

import java.util.function.Supplier;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public final class MLuaVisualBlockEntity extends class_2586 {
    private static Supplier<class_2591<?>> TYPE_SUPPLIER = () -> null;

    public static void bindTypeSupplier(Supplier<class_2591<?>> supplier) {
        TYPE_SUPPLIER = supplier;
    }

    public MLuaVisualBlockEntity(class_2338 pos, class_2680 state) {
        // Until a supplier is bound, the default one passes null to the super constructor as the
        // type.
        super(TYPE_SUPPLIER.get(), pos, state);
    }
}
