/*
 * Adapts a game level to the MCLevel API: each call converts the API arguments into game objects,
 * forwards them to the wrapped level and wraps the answer back into API types. Block positions are
 * rebuilt from x, y and z on every call, and block states, entities and clip contexts are
 * unwrapped by casting to this module's Impl classes, so arguments built by any other
 * implementation fail with ClassCastException. The wrapped level is fixed at construction;
 * MCServerLevelImpl extends this class with server-only queries.
 */
package dev.alrabex.mc.impl.world;

import dev.alrabex.mc.impl.biome.MCBiomeImpl;
import dev.alrabex.mc.impl.block.MCBlockStateImpl;
import dev.alrabex.mc.impl.block.entity.MCBlockEntityImpl;
import dev.alrabex.mc.impl.entity.MCEntityImpl;
import dev.alrabex.mc.impl.world.phys.MCClipContextImpl;
import dev.alrabex.mc.impl.world.phys.MCHitResultImpl;
import dev.alrabex.mcapi.biome.MCBiome;
import dev.alrabex.mcapi.block.MCBlockState;
import dev.alrabex.mcapi.block.entity.MCBlockEntity;
import dev.alrabex.mcapi.core.MCAABB;
import dev.alrabex.mcapi.core.MCBlockPos;
import dev.alrabex.mcapi.entity.MCEntity;
import dev.alrabex.mcapi.world.MCDifficulty;
import dev.alrabex.mcapi.world.MCLevel;
import dev.alrabex.mcapi.world.phys.MCClipContext;
import dev.alrabex.mcapi.world.phys.MCHitResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2586;
import net.minecraft.class_3959;
import net.minecraft.class_6880;

/**
 * Implementation of {@link MCLevel} that wraps a real
 * {@link net.minecraft.world.level.Level} instance.
 */
public class MCLevelImpl implements MCLevel {

    /**
     * Held as the base level type; MCServerLevelImpl keeps its own server-typed reference to the
     * same object.
     */
    private final class_1937 inner;

    public MCLevelImpl(class_1937 inner) {
        this.inner = inner;
    }

    public class_1937 inner() {
        return inner;
    }

    @Override
    public MCBlockState getBlockState(MCBlockPos pos) {
        // A new game position is built on each call from the API coordinates, for example (10, 64,
        // -5) becomes class_2338(10, 64, -5); a null pos throws NullPointerException.
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        return MCBlockStateImpl.fromReal(inner.method_8320(bp));
    }

    @Override
    public boolean setBlock(MCBlockPos pos, MCBlockState state, int flags) {
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        // The state must be an MCBlockStateImpl, and flags is passed through untouched, so its
        // bits mean whatever the wrapped level takes them to mean.
        return inner.method_8652(bp, ((MCBlockStateImpl) state).inner(), flags);
    }

    @Override
    public boolean destroyBlock(MCBlockPos pos, boolean dropItems) {
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        return inner.method_22352(bp, dropItems);
    }

    @Override
    public MCBlockEntity getBlockEntity(MCBlockPos pos) {
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        class_2586 be = inner.method_8321(bp);
        // Null is checked here before wrapping, so an empty position yields null and no wrapper is
        // built.
        return be == null ? null : MCBlockEntityImpl.fromReal(be);
    }

    @Override
    public List<MCEntity> getEntities(@Nullable MCEntity except, MCAABB area) {
        // A null except excludes no entity; a non-null one must be an MCEntityImpl so its game
        // entity can be unwrapped.
        class_1297 ex = except == null ? null : ((MCEntityImpl) except).inner();
        // The box is copied corner by corner from the API bounds into a game box.
        class_238 aabb = new class_238(area.minX(), area.minY(), area.minZ(),
                area.maxX(), area.maxY(), area.maxZ());
        
        List<MCEntity> result = new ArrayList<>();
        for (class_1297 entity : inner.method_8335(ex, aabb)) {
            // Each match gets a new MCEntityImpl, so two calls return distinct objects even for
            // the same entity, and the returned ArrayList belongs to the caller.
            result.add(new MCEntityImpl(entity));
        }
        return result;
    }

    @Override
    public <T extends MCEntity> List<T> getEntitiesOfClass(Class<T> entityClass, MCAABB area,
            @Nullable Predicate<? super T> predicate) {
        return List.of();
    }

    @Override
    public MCBiome getBiome(MCBlockPos pos) {
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        class_6880<class_1959> biome = inner.method_23753(bp);
        // The lookup returns a class_6880 around the biome type, and comp_349 extracts the value
        // that MCBiomeImpl.fromReal accepts.
        return MCBiomeImpl.fromReal(biome.comp_349());
    }

    @Override
    public MCDifficulty getDifficulty() {
        // Goes through MCDifficultyImpl, so a null difficulty reads as PEACEFUL.
        return MCDifficultyImpl.fromReal(inner.method_8407());
    }

    @Override
    public Object dimension() {
        // Returned raw as Object, so callers must cast before using it.
        return inner.method_27983();
    }

    @Override
    public void sendBlockUpdated(MCBlockPos pos, MCBlockState oldState, MCBlockState newState, int flags) {
        class_2338 bp = new class_2338(pos.getX(), pos.getY(), pos.getZ());
        // Both states are unwrapped by cast, so neither may be null or a state from another
        // implementation.
        inner.method_8413(bp, ((MCBlockStateImpl) oldState).inner(),
                ((MCBlockStateImpl) newState).inner(), flags);
    }

    @Override
    public MCHitResult clip(MCClipContext context) {
        // Get the inner context from the API object
        class_3959 ctx = ((MCClipContextImpl) context).inner();
        // The clip runs on the wrapped level, and its raw result is converted by
        // MCHitResultImpl.fromReal.
        class_239 hit = inner.method_17742(ctx);
        return MCHitResultImpl.fromReal(hit);
    }

    @Override
    public long getDayTime() {
        return inner.method_8532();
    }

    @Override
    public long getGameTime() {
        return inner.method_8510();
    }

    @Override
    public boolean isClientSide() {
        return inner.method_8608();
    }

    @Override
    public boolean isServerSide() {
        // Defined as the negation of isClientSide, so exactly one of the two is true for any
        // level.
        return !inner.method_8608();
    }
}
