/*
 * Adapts a class_2818 instance to the MCChunk interface by forwarding each call to the wrapped
 * object. Coordinates, whether given as three ints or as an MCBlockPos, are turned into a new
 * class_2338 per call. Results are wrapped through MCBlockStateImpl.fromReal or MCLevelImpl,
 * except the biome lookup, which hands back the raw object. setBlockState unwraps its state by
 * cast, so it only accepts MCBlockStateImpl instances.
 */
package dev.alrabex.mc.impl.chunk;

import dev.alrabex.mc.impl.block.MCBlockStateImpl;
import dev.alrabex.mc.impl.world.MCLevelImpl;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.chunk.MCChunk;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.world.MCLevel;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2818;

/**
 * MCChunk 的具体实现
 */
public class MCChunkImpl implements MCChunk {
    private final class_2818 inner;

    public MCChunkImpl(class_2818 inner) {
        this.inner = inner;
    }

    /**
     * A null argument yields null rather than a wrapper around null, so a possibly absent chunk
     * can be passed straight through.
     */
    public static MCChunkImpl fromReal(class_2818 inner) {
        return inner == null ? null : new MCChunkImpl(inner);
    }

    public class_2818 inner() { return inner; }

    @Override
    public MCBlockState getBlockState(int x, int y, int z) {
        return MCBlockStateImpl.fromReal(inner.method_8320(new class_2338(x, y, z)));
    }

    @Override
    public MCBlockState getBlockState(MCBlockPos pos) {
        return MCBlockStateImpl.fromReal(inner.method_8320(new class_2338(pos.getX(), pos.getY(), pos.getZ())));
    }

    @Override
    public int getX() {
        return inner.method_12004().field_9181;
    }

    @Override
    public int getZ() {
        return inner.method_12004().field_9180;
    }

    @Override
    public MCLevel getLevel() {
        // A null level gives null instead of an MCLevelImpl holding null.
        class_1937 level = inner.method_12200();
        return level == null ? null : new MCLevelImpl(level);
    }

    @Override
    public Object getBiome(int x, int y, int z) {
        // Each coordinate is shifted right by 2, which divides by 4 rounding toward negative
        // infinity: x = 13 becomes 3, x = -1 becomes -1, x = -5 becomes -2.
        return inner.method_16359(x >> 2, y >> 2, z >> 2);
    }

    @Override
    public void setBlockState(MCBlockPos pos, MCBlockState state, boolean applyPhysics) {
        // state must be an MCBlockStateImpl, otherwise the cast throws ClassCastException;
        // applyPhysics is forwarded unchanged as the last argument.
        inner.method_12010(
            new class_2338(pos.getX(), pos.getY(), pos.getZ()),
            ((MCBlockStateImpl) state).inner(),
            applyPhysics
        );
    }
}
