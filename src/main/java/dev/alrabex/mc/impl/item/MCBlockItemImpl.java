/*
 * Wraps a class_1747 as an MCBlockItem, adding getBlock to the item behaviour it inherits from
 * MCItemImpl.
 */
package dev.alrabex.mc.impl.item;

import dev.alrabex.mc.impl.block.MCBlockImpl;
import dev.alrabex.mcapi.block.MCBlock;
import dev.alrabex.mcapi.item.MCBlockItem;

import net.minecraft.class_1747;

public class MCBlockItemImpl extends MCItemImpl implements MCBlockItem {
    /**
     * Kept typed as class_1747 so getBlock can call method_7711 without a cast.
     */
    private final class_1747 inner;

    public MCBlockItemImpl(class_1747 inner) {
        super(inner);
        this.inner = inner;
    }

    @Override
    public MCBlock getBlock() {
        return MCBlockImpl.fromReal(inner.method_7711());
    }
}
