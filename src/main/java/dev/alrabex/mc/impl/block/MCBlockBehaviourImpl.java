/*
 * Wraps a block behaviour object and turns the API's Properties into a native block settings
 * builder. toForge starts from a fresh builder and always copies destroy time and explosion
 * resistance. It applies every other property only when that property is non-null or true, or when
 * its number differs from 0 (light), 0.6 (friction) or 1.0 (speed and jump factors).
 */
package dev.alrabex.mc.impl.block;

import dev.alrabex.mcapi.block.MCBlockBehaviour;

import net.minecraft.class_4970;

public class MCBlockBehaviourImpl implements MCBlockBehaviour {
    private final class_4970 inner;

    public MCBlockBehaviourImpl(class_4970 inner) {
        this.inner = inner;
    }

    public static MCBlockBehaviourImpl fromReal(class_4970 inner) {
        return inner == null ? null : new MCBlockBehaviourImpl(inner);
    }
    public class_4970 inner() { return inner; }

    @Override
    public Properties getProperties() {
        // 返回默认属性
        return Properties.of();
    }

    /** 将 MCBlockBehaviour.Properties 转换为原版方块属性。 */
    public static class_4970.class_2251 toForge(Properties properties) {
        class_4970.class_2251 bbp = class_4970.class_2251.method_9637();
        bbp.method_36557(properties.destroyTime());
        bbp.method_36558(properties.explosionResistance());
        // Sound and map colour must be MCSoundTypeImpl and MCMapColorImpl instances; any other
        // implementation fails the cast with ClassCastException.
        if (properties.sound() != null) {
            bbp.method_9626(((MCSoundTypeImpl) properties.sound()).inner());
        }
        if (properties.mapColor() != null) {
            bbp.method_31710(((MCMapColorImpl) properties.mapColor()).inner());
        }
        if (properties.isNoOcclusion()) {
            bbp.method_22488();
        }
        if (properties.isInstabreak()) {
            bbp.method_9618();
        }
        if (properties.isRandomTicks()) {
            bbp.method_9640();
        }
        if (properties.isRequiresCorrectToolForDrops()) {
            bbp.method_29292();
        }
        if (properties.isNoCollision()) {
            bbp.method_9634();
        }
        if (properties.lightLevel() > 0) {
            // The lambda ignores its state argument, so every state of the block gets the same
            // light level. A level of 0 or less skips the call.
            bbp.method_9631(state -> properties.lightLevel());
        }
        // These are exact float comparisons: 0.6f skips the call while 0.98f sets it, and the same
        // holds for 1.0f speed and jump factors.
        if (properties.friction() != 0.6f) {
            bbp.method_9628(properties.friction());
        }
        if (properties.speedFactor() != 1.0f) {
            bbp.method_23351(properties.speedFactor());
        }
        if (properties.jumpFactor() != 1.0f) {
            bbp.method_23352(properties.jumpFactor());
        }
        return bbp;
    }
}
